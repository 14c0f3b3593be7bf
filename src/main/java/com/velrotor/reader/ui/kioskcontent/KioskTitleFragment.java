/*
 * Kiosk tab that lists titles instead of issues, reusing the grid fragment's adapter setup.
 * onCreate picks the grid span count and turns off the archive row. onCreateView inflates the
 * grid, prepares its views and scroll listener, and then starts the titles fetch. The fetch runs
 * on an io thread and delivers on the main thread, keeps each title's provisional item, orders the
 * items, replaces mProvisionals and rebuilds the adapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;
import com.velrotor.reader.base.model.TitlesKt;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.utilities.android.VolatileResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KioskTitleFragment extends KioskGridFragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = KioskTitleFragment.class.getSimpleName();
    private VolatileResources mResources;

    public static KioskTitleFragment newInstance(Bundle arg) {
        KioskTitleFragment titleFragment = new KioskTitleFragment();
        titleFragment.setArguments(arg);
        return titleFragment;
    }

    protected void executeFetchingTitlesRx() {
        // bindToLifecycle ends the subscription with the fragment's lifecycle, so no result
        // reaches a fragment that is gone.
        kioskRepository.getTitles(Arrays.asList(mTitles))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((TitlesKt titlesKt) -> {
                    List<ProvisionalKt.ProvisionalItem> provisionalItems = new ArrayList<>();
                    // Titles without a provisional are dropped, so the grid can hold fewer cards
                    // than titles requested.
                    for (TitleItem titleItem : titlesKt.getTitles()) {
                        // make sure the provisional data model is populated before trying to access it
                        if (titleItem.getProvisional() == null) {
                            continue;
                        }
                        provisionalItems.add(titleItem.getProvisional());
                    }

                    // The config flag wins when present, and the boolean resource is only its
                    // default; mResources is set in onCreate, which runs before onCreateView
                    // starts this fetch.
                    if (mConfig.optBoolean("title_sort_newest_first", mResources.getBoolean(R.bool.title_sort_newest_first))) {
                        // Comparing p2 to p1 gives descending order, so the newest publication
                        // comes first.
                        Collections.sort(provisionalItems, (p1, p2) -> p2.getPublicationDate().compareTo(p1.getPublicationDate()));
                    } else {
                        // Falls back to the first kiosk's titles when mTitles is null or empty.
                        String[] titles = mTitles == null || mTitles.length == 0 ? UserConfig.getTitlesFromFirstKiosk() : mTitles;
                        final List<String> titleList = Arrays.asList(titles);
                        // Items are ordered by where their customer/folderId key appears in the
                        // title list; a key not in the list gets indexOf -1 and so sorts before
                        // every listed one, e.g. with titles a/1 and b/2, an item c/3 comes first.
                        Collections.sort(provisionalItems, (p1, p2) -> titleList.indexOf(p1.getCustomer() + "/" + p1.getFolderId()) -
                                titleList.indexOf(p2.getCustomer() + "/" + p2.getFolderId()));
                    }

                    // Cleared and refilled in place rather than replaced, so anything holding the
                    // same list sees the new contents.
                    mProvisionals.clear();
                    mProvisionals.addAll(provisionalItems);
                    setupAdapter();
                }, e -> {
                    // Any error, not only IO, is logged here and the grid is left as it was.
                    L.e(TAG, "IOException: " + e.getMessage(), e);
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = Application.getVR();
        if (Screen.isBigScreen()) {
            // Four integer resources give the span count for tablet or phone in landscape or
            // portrait.
            mAmountOfGridSpans = Screen.isInLandscape() ? mResources.getInteger(R.integer.title_grid_span_tablet_landscape) : mResources.getInteger(R.integer.title_grid_span_tablet_portrait);
        } else {
            mAmountOfGridSpans = Screen.isInLandscape() ? mResources.getInteger(R.integer.title_grid_span_phone_landscape) : mResources.getInteger(R.integer.title_grid_span_phone_portrait);
        }
        // Title grids never show the archive loading row.
        mArchiveEnable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);
        initiateVariables(view);
        setupOnScrollListener();
        executeFetchingTitlesRx();
        return view;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
