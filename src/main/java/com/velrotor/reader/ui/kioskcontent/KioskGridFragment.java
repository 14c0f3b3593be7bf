/*
 * Shows a grid of publication items in a RecyclerView, filled from saved state, from a list in the
 * arguments, or from a repository request for the latest or related items. When archive mode is
 * on, it first fetches the earliest available date for the titles. It then installs an
 * endless-scroll listener that pages in more items toward the past or future, and a floating
 * button that opens a date or year picker. A picked date triggers a fetch around that day and a
 * scroll to the closest match. The shared list mProvisionals feeds the adapter, the scroll
 * listener and the date search, and pager visibility drives the button and the host's cover photo.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements KioskFragment and NotifyKioskContent so the host can ask for the title, reset the
 * grid to the top and signal tab selection; the host context must also implement
 * OnScrolledListener.
 */
public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {
    /**
     * Argument keys read in onCreate; INITIAL_PROVISIONAL_COUNT sets how many items the first
     * non-related fetch asks for, defaulting to 4 on big or landscape screens and 2 otherwise.
     */
    public static final String INITIAL_PROVISIONAL_COUNT = "com.velrotor.areader.initial_provisional_count";
    private static final String TAG = KioskGridFragment.class.getSimpleName();
    public static final String SECTIONS_UNDER_COVER_CARD = "com.velrotor.areader.sections_under_cover_card";
    public static final String SHOW_RELATED_PUBLICATIONS = "com.velrotor.areader.show_related";
    public static final String RELATED_TAGS = "related_tags";
    public static final String RELATED_MATCH_TAGS = "related_match_tags";
    public static final String RELATED_TAGS_MODE = "related_tags_mode";
    public static final String RELATED_LIMIT = "related_limit";
    /**
     * Serialized list of items removed from each fetched batch and from the argument list, matched
     * by the items' equals.
     */
    public static final String PROVISIONALS_TO_EXCLUDE = "com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals";
    public static final String ENABLE_ARCHIVE = "com.velrotor.areader.enable_archive";
    public static final String KIOSK_DEMO_PROVISONAL = "com.velrotor.areader.kiosk_demo_provisional";
    public static final String TITLES = "com.velrotor.areader.titles_in_grid_kiosk_fragment";
    public static final String TOOLBAR_TOP_PADDING = "com.velrotor.areader.toolbar_top_padding";
    public static final String POSITION = "extra_position";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    /**
     * Optional starting list passed in the arguments; when present and there is no saved state,
     * the grid is built from it without a first fetch.
     */
    public static final String PROVISIONAL_LIST_KEY = "com.velrotor.reader.archive_kiosk_fragment_provisional_list";
    /**
     * Key for the list saved in onSaveInstanceState; on recreation that list replaces
     * mProvisionals as it was saved, without filtering exclusions again.
     */
    private final String RESTORE_PROVISIONAL_LIST_KEY = "com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment";

    private boolean mLoadCoverImageOnTabSelection;
    protected JSONObject mConfig;
    /**
     * Backing list shared with the adapter (which gets copies on inserts), the endless scroll
     * listener and the date search; future pages go to the front and past pages to the end.
     */
    protected ArrayList<ProvisionalItem> mProvisionals = new ArrayList<>();
    protected ArrayList<ProvisionalItem> mExcludes = new ArrayList<>();
    protected KioskGridAdapter mAdapter;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mLayoutManager;
    protected OnScrolledListener mOnScrolledListener;
    protected ProgressBar mProgressBar;
    /**
     * Two columns on big screens or in landscape, otherwise one; full-row items take all of them
     * through the span lookup in setupAdapter.
     */
    protected int mAmountOfGridSpans = (Screen.isBigScreen() || Screen.isInLandscape()) ? 2 : 1;
    protected boolean mVisible;
    protected BaseActivity mActivity;
    protected boolean mIsSectionsUnderCoverCard;
    protected int mPosition;
    protected String[] mTitles;
    /**
     * Counts the one-day steps taken by checkForProvisionalOnSelectedDate; it must be reset to 0
     * before each new search, as findProvisionalOnTheSelectedDate does.
     */
    private int maxAmountOfDaysToSearchInfuture = 0;
    /**
     * Archive range bounds passed to the pickers and the endless scroll listener; mMaxDate is set
     * in onCreate, and mMinDate only once the date-interval task finishes.
     */
    private Date mMaxDate;
    private Date mMinDate;
    private FloatingActionButton mArchiveFab;
    private ArchiveSearchActivity.GetDatesFromTitles mLoadDateIntervalTask;
    private EndlessScrollListener mEndlessScrollListenerWithItemCount;
    private View mWaterMarkOverlay;
    /**
     * Set when the date search had to step past the picked day; it tells the fetch callback to
     * show a Snackbar and is cleared afterwards.
     */
    private boolean mShowErrorMessage;
    /**
     * Calendar in the Europe/Copenhagen zone created in onCreate; it supplies the default max
     * date, the fallback min date and the date quoted in the not-found messages.
     */
    public Calendar mCalender;
    public boolean mArchiveEnable;
    private boolean mUseToolbarTopPadding;
    private String mTitle = Application.getVR().getString(R.string.archive_title);
    private int mCount;
    public KioskRepository kioskRepository;
    private boolean mIsShowRelatedPublications;
    private String mRelatedTags;
    private String mRelatedMatchTags;
    private String mRelatedTagsMode;
    private int mRelatedLimit;
    private VolatileResources mResources;

    /**
     * Used to find a provisional on the selected date in the calendar.
     * If none is found, the search moves forward one day at a time until a provisional is found
     * or until maxAmountOfDaysToSearchInfuture passes its limit.
     * @param cal the date to be searched
     * @return the position of the provisional in the provisional list or -1 if none are found
     */
    private int checkForProvisionalOnSelectedDate(Calendar cal) {
        int position = -1;
        for (int i = 0; i < mProvisionals.size(); i++) {
            // Compares each item's publication date string with the yyyy-MM-dd form of cal; the
            // first match wins.
            if (mProvisionals.get(i).getPublicationDate().equals(createDateString(cal))) {
                position = i;
                break;
            }
        }
        // With no match, cal moves forward one day and the search recurses. The counter starts at
        // 0, so at most 367 days are tried before -1 is returned. An empty list returns -1 at once
        // without setting the message flag. cal is changed in place, so the caller's calendar ends
        // on the last day tried.
        if (position == -1 && maxAmountOfDaysToSearchInfuture <= 365 && mProvisionals.size() > 0) {
            maxAmountOfDaysToSearchInfuture++;
            mShowErrorMessage = true;
            cal.add(Calendar.DAY_OF_MONTH, 1);
            position = checkForProvisionalOnSelectedDate(cal);
        }

        return position;
    }

    private String createDateString(Calendar cal) {
        // The day boundary is the Copenhagen one, not the device's: a time of 23:30 UTC on the 1st
        // of a winter month formats as the 2nd.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return dateFormatter.format(cal.getTime());
    }

    /**
     * Only attaches the bundle; every key is read later in onCreate, which expects the arguments
     * to be non-null.
     */
    public static KioskGridFragment newInstance(Bundle arguments) {
        KioskGridFragment fragment = new KioskGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setFabVisibility() {
        // Acts only when the button exists and archive mode is on; the button shows only while the
        // tab is visible and the list has items.
        if (mArchiveFab != null && mArchiveEnable) {
            // The translation is reset first, so any earlier vertical offset is cleared before the
            // button is shown or hidden.
            mArchiveFab.setTranslationY(0);
            if (mVisible && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    /**
     * Requires mMinDate and mMaxDate to be set. Both bounds are formatted in Copenhagen time and
     * passed with the shared list and this tab's position to the listener.
     */
    private void setupEndlessScroll() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        String formatedMinDate = dateFormatter.format(mMinDate);
        String formatedMaxDate = dateFormatter.format(mMaxDate);

        mEndlessScrollListenerWithItemCount = new EndlessScrollListener(mLayoutManager, mProvisionals, formatedMinDate, formatedMaxDate, mPosition) {
            public AsyncTask<Void, Void, List<Provisional>> mLoadTask;
            private boolean mLoadingMore;

            @Override
            public void onLoadMore(String requestedDate, final ApiDateDirections direction, int dateInterval) {
                // Skips the request while one is in flight, so repeated scroll callbacks near the
                // edge don't start duplicate fetches.
                if(!isLoading()) {
                    L.d(TAG, "onLoadMore " + requestedDate);
                    mLoadingMore = true;
                    mAdapter.setLoading(true);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Asks for 14 items from requestedDate in the given direction within
                    // dateInterval; the result is tied to the fragment lifecycle and handled on
                    // the main thread.
                    kioskRepository
                            .getProvisionals(mTitles, requestedDate, 14, direction.getDirection(), dateInterval)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<ProvisionalKt>() {
                                @Override
                                public void accept(ProvisionalKt provisional) {
                                    // The loading flags are cleared before inserting so the
                                    // listener can ask for the next page; it then receives the
                                    // grown list.
                                    mLoadingMore = false;
                                    mAdapter.setLoading(false);
                                    mProgressBar.setVisibility(View.GONE);
                                    insertProvisionals(provisional.getProvisionalItems(), direction);
                                    mEndlessScrollListenerWithItemCount.updateProvisionalList(mProvisionals);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // On failure only the flags and the progress bar are reset;
                                    // the list is unchanged, so a later scroll can ask again.
                                    mLoadingMore = false;
                                    mAdapter.setLoading(false);
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                }
            }

            @Override
            public void allItemIsInTheList() {}

            @Override
            public boolean isLoading() {
                // Also counts as loading while mLoadTask exists, has not finished and is not
                // cancelled.
                return mLoadingMore || (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED && !mLoadTask.isCancelled());
            }
        };
        mRecyclerView.setOnScrollListener(mEndlessScrollListenerWithItemCount);
        mEndlessScrollListenerWithItemCount.setOnScrolledListener(mOnScrolledListener);
    }

    private void setupFab() {
        if (mArchiveFab != null) {
            // The archive_year_picker boolean resource decides which picker the button opens.
            if (mResources.getBoolean(R.bool.archive_year_picker)) {
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYearPicker();
                    }
                });
            } else { //Date picker is shown by default
                mArchiveFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
            }

            // Unlike setFabVisibility, this also requires mMinDate to be known before the button
            // is shown.
            if (mVisible && mMinDate != null && mProvisionals.size() > 0) {
                mArchiveFab.show();
            } else {
                mArchiveFab.hide();
            }
        }
    }

    protected void executeFetchingArchiveDateInterval() {
        // Starts a task only if none exists or the last one finished, so repeated tab selections
        // don't stack requests.
        if (mLoadDateIntervalTask == null || mLoadDateIntervalTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadDateIntervalTask = new ArchiveSearchActivity.GetDatesFromTitles(mTitles) {
                @Override
                protected void onPostExecute(Pair<String, String> dateInterval) {
                    super.onPostExecute(dateInterval);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date min;
                    try {
                        // Any failure, including a null pair, falls back to the current time from
                        // mCalender, so the archive range then begins now.
                        min = dateFormatter.parse(dateInterval.first);
                    } catch (Exception e) {
                        L.w(TAG, e.getMessage(), e);
                        min = mCalender.getTime();
                    }
                    // Once mMinDate is known, the endless scroll listener and the button are
                    // rebuilt, replacing any plain scroll listener.
                    mMinDate = min;
                    setupEndlessScroll();
                    setupFab();
                }
            };
            // Runs on the thread pool executor so it doesn't queue behind other AsyncTasks on the
            // default serial executor.
            mLoadDateIntervalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Chooses between related items (using the argument tags, mode and limit, with an empty second
     * array) and the latest mCount items from "tomorrow". Success replaces the whole list after
     * exclusions and rebuilds the adapter. Failure still builds an adapter on the current list, so
     * the empty-state watermark can appear.
     */
    protected void executeFetchingProvisionals() {
        (mIsShowRelatedPublications
                ? kioskRepository.getRelated(mTitles, new String[]{}, mRelatedTags, mRelatedMatchTags, mRelatedTagsMode, mRelatedLimit)
                : kioskRepository.getProvisionals(mTitles, "tomorrow", mCount))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProvisionalKt>() {
                    @Override
                    public void accept(ProvisionalKt provisionalKt) {
                        List<ProvisionalItem> items = provisionalKt.getProvisionalItems();
                        // Remove provisionals that should be excluded from the fetched items
                        if (mExcludes != null) {
                            items.removeAll(mExcludes);
                        }
                        // Clearing and refilling keeps the same list object that the adapter and
                        // the scroll listener were given.
                        mProvisionals.clear();
                        mProvisionals.addAll(items);
                        setupAdapter();
                        mProgressBar.setVisibility(View.GONE);
                        setFabVisibility();
                        // The cover photo is pushed only while this tab is visible, so hidden tabs
                        // don't replace the host's top image.
                        if (mVisible) {
                            loadTopPhoto();
                        }
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                L.w(TAG, throwable.getMessage(), throwable);
                                mProgressBar.setVisibility(View.GONE);
                                setupAdapter();
                                setFabVisibility();
                            }
                        }
                );
    }

    /**
     * Loads 6 items for the picked day and replaces the list when any come back, adding them as a
     * past page. It then finds the picked day, or the next day that has an item, and scrolls
     * there. The flag decides whether a match on a later day is reported with that day's date.
     */
    public void findProvisionalOnTheSelectedDate(Calendar dateFromPicker, boolean checkForOldCalenderDateProvisional) {
        // Copies the picked moment into a Copenhagen calendar; the search changes this copy, not
        // the picker's calendar.
        final Calendar localCalender = Calendar.getInstance();
        localCalender.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        localCalender.setTimeInMillis(dateFromPicker.getTimeInMillis());

        // The activity spinner is turned off again on both success and failure.
        mActivity.setSpinnerState(true);

        kioskRepository
                .getProvisionals(mTitles, createDateString(localCalender), 6)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProvisionalKt>() {
                    @Override
                    public void accept(ProvisionalKt provisionalResponse) {
                        List<ProvisionalItem> fetchedProvisionals = provisionalResponse.getProvisionalItems();
                        // An empty response keeps the old items, and the search below runs against
                        // them.
                        if (!fetchedProvisionals.isEmpty()) {
                                mProvisionals.clear();
                        }
                        insertProvisionals(fetchedProvisionals, ApiDateDirections.PAST.INSTANCE);

                        // notifyDataSetChanged follows the range insert because the list may have
                        // been cleared first, which the range notification alone doesn't describe.
                        mEndlessScrollListenerWithItemCount.updateProvisionalList(mProvisionals);
                        mAdapter.notifyDataSetChanged();

                        maxAmountOfDaysToSearchInfuture = 0;
                        int position = checkForProvisionalOnSelectedDate(localCalender);
                        if (position > -1) {
                            mRecyclerView.smoothScrollToPosition(position);
                        }
                        mActivity.setSpinnerState(false);

                        if (mShowErrorMessage) {
                            String errorMessage = null;
                            // The message text uses the date from mCalender, formatted with the
                            // archive_kiosk_date pattern.
                            String dateToFindProvisional = DateHelper.convertYYYYMMDD2Format(createDateString(mCalender), mResources.getString(R.string.archive_kiosk_date));

                            // A position of -1 means no item on the picked day or the next 366
                            // days. Otherwise, when the flag is set, the message names the later
                            // day found. For example, if the picked day is empty and an item
                            // exists two days later, that item's date is quoted.
                            if (position < 0 || position >= mProvisionals.size()) {
                                errorMessage = mResources.getString(R.string.publication_not_found, dateToFindProvisional);
                            } else if (checkForOldCalenderDateProvisional) {
                                String dateOfClosestProvisional = DateHelper.convertYYYYMMDD2Format(
                                        mProvisionals.get(position).getPublicationDate(),
                                        mResources.getString(R.string.archive_kiosk_date));
                                errorMessage = mResources.getString(R.string.selected_provisional_not_found, dateToFindProvisional, dateOfClosestProvisional);
                            }

                            View root = getView();
                            // getView is null once the view is gone; then no Snackbar shows, but
                            // the flag is still cleared.
                            if (errorMessage != null && root != null) {

                                Snackbar.make(root, errorMessage, Snackbar.LENGTH_LONG).show();
                            }
                            mShowErrorMessage = false;
                        }
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                L.w(TAG, throwable.getMessage(), throwable);
                                mActivity.setSpinnerState(false);
                            }
                        }
                );
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Must run after onCreate has read the arguments, since the button state and top padding
     * depend on them. On a fresh fragment mMinDate is still null here, so the button starts
     * invisible until the interval task finishes.
     */
    protected void initiateVariables(View v) {
        mLayoutManager = new GridLayoutManager(Application.getAppContext(), mAmountOfGridSpans);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.archive_recycler_view);
        mArchiveFab = (FloatingActionButton) v.findViewById(R.id.archive_fab);
        if (mArchiveEnable && mMinDate != null) {
             mArchiveFab.setVisibility(View.VISIBLE);

        } else {
            mArchiveFab.setVisibility(View.INVISIBLE);
        }
        setupEmptyStateWaterMark(v);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (mUseToolbarTopPadding) {
            // Adds the action bar height as top padding so the first row starts below that height.
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), ResourcesUtilities.getActionBarHeight(), mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        }
    }

    @Override
    public void injectDaggerComponent() {
        // Fills injected fields such as kioskRepository; getActivity must be non-null when this
        // runs.
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    /**
     * Filters exclusions in place on the caller's list, then puts FUTURE pages at the front and
     * PAST pages at the end. The adapter gets a fresh copy and a range notification: with 10 items
     * and a 4-item past page, it is told of 4 inserted at position 10. Any other direction type
     * adds nothing.
     */
    public void insertProvisionals(List<ProvisionalItem> fetchedProvisionals, ApiDateDirections direction) {
        // Remove provisionals that should be excluded from the fetched items
        if (mExcludes != null) {
            fetchedProvisionals.removeAll(mExcludes);
        }

        // A batch that is empty after filtering changes nothing.
        if (fetchedProvisionals.size() > 0) {
            final int currentProvisionalCount = mProvisionals.size();
            if (direction instanceof ApiDateDirections.FUTURE) {
                mProvisionals.addAll(0, fetchedProvisionals);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(0, fetchedProvisionals.size());
                }
                L.d(TAG, "Provisional count inserted at the top: " + fetchedProvisionals.size());
            } else if (direction instanceof ApiDateDirections.PAST) {
                mProvisionals.addAll(fetchedProvisionals);
                if (mAdapter != null) {
                    mAdapter.mListOfProvisionals = new ArrayList<>(mProvisionals);
                    mAdapter.notifyItemRangeInserted(currentProvisionalCount, fetchedProvisionals.size());
                }
                L.d(TAG, "Provisional count inserted at the bottom: " + fetchedProvisionals.size());
            }
        }
    }

    protected void loadTopPhoto() {
        // Runs only when cover loading on tab selection is enabled and the list has items.
        if (mLoadCoverImageOnTabSelection && mProvisionals != null && !mProvisionals.isEmpty()) {
            String imageUrl = mResources.getString(R.string.top_photo_static_image);

            // A configured static image URL wins; otherwise the cover of the item at index 0 is
            // used.
            if (TextUtils.isEmpty(imageUrl)) {
                ArrayList<ProvisionalItem> list = mProvisionals;
                imageUrl = list.get(0).getCoverImageUrl();
            }
            // Only a KioskActivity host receives the image.
            if (mActivity instanceof KioskActivity) {
                ((KioskActivity) mActivity).loadTopPhoto(imageUrl);
            }
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    @Override
    public void notifyKioskFragmentSelected() {
        // Archive mode fetches the date interval again, which also rebuilds the endless scroll;
        // otherwise the plain scroll forwarder is installed again.
        if (mArchiveEnable) {
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }
        scrollToTop();
        loadTopPhoto();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast failure is thrown again with a message naming the missing interface.
            mOnScrolledListener = (OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment should be created through
        // newInstance.
        mActivity = (BaseActivity) getActivity();
        mResources = Application.getVR();
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        mCalender = Calendar.getInstance();
        mCalender.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        mPosition = getArguments().getInt(POSITION, -1);
        if (getArguments().containsKey(TITLES)) {
            mTitles = getArguments().getStringArray(TITLES);
        }
        // When the argument is absent, archive mode falls back to the archive boolean resource.
        mArchiveEnable = getArguments().getBoolean(ENABLE_ARCHIVE, mResources.getBoolean(R.bool.archive));
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION, false);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD, false);
        mIsShowRelatedPublications = getArguments().getBoolean(SHOW_RELATED_PUBLICATIONS, false);
        mRelatedTags = getArguments().getString(RELATED_TAGS, "");
        mRelatedMatchTags = getArguments().getString(RELATED_MATCH_TAGS, "");
        mRelatedTagsMode = getArguments().getString(RELATED_TAGS_MODE, "");
        mRelatedLimit = getArguments().getInt(RELATED_LIMIT, 30);
        mCount = getArguments().getInt(INITIAL_PROVISIONAL_COUNT, (Screen.isBigScreen() || Screen.isInLandscape()) ? 4 : 2);
        mExcludes = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONALS_TO_EXCLUDE);
        mUseToolbarTopPadding = getArguments().getBoolean(TOOLBAR_TOP_PADDING, false);

        // The demo item is taken only while the demo catalog preference is false; otherwise it
        // stays null.
        if(!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded")) {
            mDemoProvisional = (ProvisionalItem) getArguments().getSerializable(KIOSK_DEMO_PROVISONAL);
        }
        // Saved state takes priority over the argument list. The argument list is filtered and
        // copied in, so mProvisionals keeps its own instance.
        if (savedInstanceState != null) {
            mProvisionals = (ArrayList<ProvisionalItem>) savedInstanceState.getSerializable(RESTORE_PROVISIONAL_LIST_KEY);
        } else if (getArguments().containsKey(PROVISIONAL_LIST_KEY)) {
            ArrayList<ProvisionalItem> tempList = (ArrayList<ProvisionalItem>) getArguments().getSerializable(PROVISIONAL_LIST_KEY);
            if (tempList != null) {
                if (mExcludes != null) {
                    tempList.removeAll(mExcludes);
                }
                mProvisionals.addAll(tempList);
            }
        }
        if (mArchiveEnable) {
            // mMaxDate defaults to now. On a fresh start with items, it becomes hour 23 of the
            // first item's publication day, so the picker can reach that day; for example, a first
            // item dated the 10th gives the 10th at 23:00.
            mMaxDate = mCalender.getTime();
            if (mProvisionals.size() > 0 && savedInstanceState == null) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                dateFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                try {
                    mMaxDate = dateFormatter.parse(mProvisionals.get(0).getPublicationDate());
                    mMaxDate.setHours(23);
                } catch (ParseException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.kiosk_grid_fragment, container, false);
        // The views are found first, since the scroll setup and the adapter need the RecyclerView.
        initiateVariables(view);
        if (mArchiveEnable) {
            executeFetchingArchiveDateInterval();
        } else {
            setupOnScrollListener();
        }
        // Existing items are shown directly. With no titles, the fetch is also skipped and an
        // empty grid with the watermark is shown. Otherwise the items are fetched.
        if (!(mProvisionals.size() == 0) || mTitles == null) {
            setupAdapter();
        } else {
            executeFetchingProvisionals();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host reference taken in onAttach.
        mOnScrolledListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only changes mVisible from false to true; a true value set by setUserVisibleHint is
        // kept.
        if (!mVisible) {
            mVisible = getUserVisibleHint();
        }

        if (mVisible) {
            setFabVisibility();
            loadTopPhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved so recreation restores it without a fetch.
        outState.putSerializable(RESTORE_PROVISIONAL_LIST_KEY, mProvisionals);
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            // Skipped with an error entry when the fragment is not added to its host.
            if (isAdded()) {
                L.v(TAG, "Fragment " + mTitle + " scrolling to top");
                mRecyclerView.scrollToPosition(0);
                // scroll to the top once more after a short delay
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0);
                    }
                }, 100);
            } else {
                L.e(TAG, "Fragment " + mTitle + " is not added");
            }

        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility drives the button and, when shown, the host's cover photo.
        mVisible = isVisibleToUser;
        setFabVisibility();
        if (mVisible) {
            loadTopPhoto();
        }
    }

    protected void setupAdapter() {
        // A new adapter is built on each call from the current list, demo item and flags.
        mAdapter = new KioskGridAdapter(mActivity, mProvisionals, mDemoProvisional, mIsSectionsUnderCoverCard, mArchiveEnable);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                int ViewType = mAdapter.getItemViewType(position);
                // view type 2 spans the full row
                if (ViewType == 2) {
                    // For example, with 2 columns on a big screen a type-2 item spans 2 cells,
                    // while other items take 1.
                    spanSize = mAmountOfGridSpans;
                }
                return spanSize;
            }
        });

        if (mWaterMarkOverlay != null) {
            // The watermark shows exactly when the list is empty.
            mWaterMarkOverlay.setVisibility(mProvisionals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pushes the empty-state content down by the screen height divided by
     * top_photo_height_divider; for example, a height of 1920 px and a divider of 3 give 640 px of
     * top padding. This is skipped when no activity is attached.
     */
    protected void setupEmptyStateWaterMark(View parent) {
        mWaterMarkOverlay = parent.findViewById(R.id.kiosk_empty_state_layout);

        Point size = new Point();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            int topPhotoHeightDivider = mResources.getInteger(R.integer.top_photo_height_divider);
            mWaterMarkOverlay.setPadding(0, size.y / topPhotoHeightDivider, 0, 0);
        }

        TextView textView = (TextView)(parent.findViewById(R.id.no_kiosk_items_text));
        textView.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
    }

    /**
     * Used when archive mode is off. It forwards this tab's position, the vertical scroll offset
     * and the delta to the host, but only once a first child exists. setOnScrollListener keeps a
     * single listener, so this replaces any endless scroll listener.
     */
    protected void setupOnScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mRecyclerView.getChildAt(0) != null) {
                    final int scrollPos = mRecyclerView.computeVerticalScrollOffset();
                    mOnScrolledListener.scrollContent(mPosition, scrollPos, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        };
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(onScrollListener);
        }
    }

    protected void showDatePicker() {
        DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();
        // Both pickers get the current min and max dates and target this fragment, so they can
        // report the chosen date back to it.
        datePickerDialog.setDates(this.mMinDate, this.mMaxDate);

        datePickerDialog.setTargetFragment(this, 0);
        datePickerDialog.show(getFragmentManager(), "datePicker");
    }

    protected void showYearPicker() {
        YearPickerDialogFragment yearPickerDialog = new YearPickerDialogFragment();
        // Same range and target as the date picker, but the user picks a year.
        yearPickerDialog.setDates(this.mMinDate, this.mMaxDate);

        yearPickerDialog.setTargetFragment(this, 0);
        yearPickerDialog.show(getFragmentManager(), "yearPicker");
    }
}
