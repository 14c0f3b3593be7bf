/*
 * Hosts the region picker list: a RecyclerView with a RegionAdapter, a linear layout and a
 * divider. The host activity has to implement RegionPickerCallBack; that reference is taken on
 * attach and passed to the adapter in onCreateView. After the first layout pass, and again when
 * the fragment becomes visible to the user, the list scrolls to the position the adapter reports
 * for the selected region.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;
import com.velrotor.reader.view.DividerItemDecoration;

/** 
 * Displays the different available regions for changing region
 */

public class RegionPickerFragment extends Fragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = RegionPickerFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RegionAdapter mAdapter;

    private RegionPickerCallBack mCallBack;

    /**
     * Implemented by the host activity; RegionAdapter calls one of the two methods when a region
     * row is tapped.
     */
    public interface RegionPickerCallBack {
        void newRegionSelected(int regionId, String regionTitle);
        void sameRegionSelected();
    }

    public static RegionPickerFragment newInstance() {
        RegionPickerFragment fragment = new RegionPickerFragment();
        return fragment;
    }

    @Override
    public String getTitle() {
        return Application.getVR().getString(R.string.toregion);
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the callback, so the
     * adapter never gets a host without one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RegionPickerCallBack");
        }
    }

    /**
     * @param activity The Activity that is attaching this Fragment
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegionPickerCallBack) {
            mCallBack = (RegionPickerCallBack)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement RegionPickerCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.regionpicker_fragment, container, false);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.regionpicker_recyclerview);

        // Fixed size increases performance
        mRecyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        // Adds a DividerItemDecoration between the rows.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), 1));

        // The adapter is built here with the callback from onAttach, so attachment must come
        // before view creation.
        mAdapter = new RegionAdapter(mCallBack);
        mRecyclerView.setAdapter(mAdapter);

        // Need only to scroll if not showing recent used regions
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the scroll happen only once, on the first
                // pre-draw after layout; returning true lets that frame draw.
                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                mRecyclerView.smoothScrollToPosition(mAdapter.getScrollPositionOfSelectedRegion());
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the fragment's reference; the adapter keeps the reference it was given.
        mCallBack = null;
    }

    /**
     * Scroll to selected region
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can be called before onCreateView, hence the null checks.
        if (isVisibleToUser && mRecyclerView != null && mAdapter != null) {
            mRecyclerView.smoothScrollToPosition(mAdapter.getScrollPositionOfSelectedRegion());
        }
    }

    @Override
    public void notifyKioskFragmentSelected() {

    }

    @Override
    public void notifyKioskFragmentReset() {

    }
}
