/*
 * Shows one kiosk tab's content as a RecyclerView of cards and reports its scrolling to the
 * hosting activity. onCreate reads the provisional item, demo item, RSS and YouTube lists, flags
 * and adapter class name from the arguments. onCreateView picks a linear list on mobile edition or
 * a staggered grid otherwise, then loadData fetches teasers on an IO thread and builds the adapter
 * by reflection on the main thread. The chosen category filter lives in mSelectedCategory,
 * survives state saving and is reapplied whenever an adapter is built. Selecting the tab scrolls
 * back to the top and may load the cover photo.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import com.trello.rxlifecycle3.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class KioskContentFragment extends BaseFragment implements IKioskContentFragment, NotifyKioskContent {

    protected ProvisionalKt.ProvisionalItem mProvisional;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    /**
     * Keys of the arguments bundle that onCreate reads; the bundle comes in through newInstance.
     */
    public static final String DEMO_PROVISIONAL = "demo_provisional_id_content";
    public static final String PROVISIONAL = "provisional_id_content";
    public static final String RSS_ITEMS = "rss_items";
    public static final String YOUTUBE_ITEMS = "youtube_items";
    public static final String IS_FIRST_KIOSK_TAB = "is_first_kiosk_tab";
    public static final String OFF_SET_TO_FIRST_ITEM = "off_set_to_first_item";
    private static final String TAG = KioskContentFragment.class.getSimpleName();
    public static final String CONTENT_ADAPTER_CLASS = "extra_content_adapter_class";
    public static final String SECTIONS_UNDER_COVER_CARD = "sections_under_cover_card";
    public static final String LOAD_COVER_IMAGE_ON_TAB_SELECTION = "extra_load_cover_image_on_tab_selection";
    public static final String POSITION = "position";
    /**
     * Menu group id and item ids for the category filter submenu; the ALL and RSS ids are also
     * kept as strings in mSelectedCategory, next to plain category names.
     */
    public static final int CATEGORY_GROUP = 1;
    public static final int CATEGORY_ALL = 100;
    public static final int CATEGORY_RSS = 101;
    protected List<YoutubeContentItem> mYouTubeItems;
    protected List<FullRSS> mRssItems;
    protected JSONObject mConfig;
    protected String mTitle;
    protected RecyclerView mRecyclerView;
    protected KioskContentAdapter mAdapter;
    protected ProgressBar mProgressbar;
    protected KioskFragment.OnScrolledListener mOnScrolledListener;
    protected boolean mIsFirstKioskTab = false;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the string form of CATEGORY_ALL, the string form of CATEGORY_RSS, or a category title;
     * it starts with all categories selected.
     */
    private String mSelectedCategory = Integer.toString(CATEGORY_ALL);
    /**
     * Fully qualified name of the adapter class to build by reflection; defaults to
     * KioskContentAdapter.
     */
    private String mContentAdapterClass;
    private boolean mIsSectionsUnderCoverCard;
    private boolean mLoadCoverImageOnTabSelection;
    /**
     * Tab index passed back with each scroll report; -1 when the argument is absent.
     */
    private int mPosition;

    /**
     * Set through KioskContentFragment_MembersInjector when injectDaggerComponent runs, and used
     * by loadTeasers.
     */
    @Inject
    TeaserRepository teaserRepository;

    /**
     * The bundle should not be null, because onCreate reads every value through getArguments().
     */
    public static KioskContentFragment newInstance(Bundle bundle) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the adapter class named by mContentAdapterClass through its nine-argument public
     * constructor, so a substitute adapter must declare exactly that signature and extend
     * KioskContentAdapter. Returns null when the fragment has no activity; each reflection failure
     * is rethrown as a RuntimeException.
     */
    protected KioskContentAdapter getKioskContentAdapter(List<Teaser> teasers) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                Class<?> clazz = Class.forName(mContentAdapterClass);
                Constructor<?> c = clazz.getConstructor(BaseActivity.class,
                        ProvisionalKt.ProvisionalItem.class,
                        List.class,
                        List.class,
                        List.class,
                        boolean.class,
                        ProvisionalKt.ProvisionalItem.class,
                        boolean.class,
                        OnListCollapsedListener.class);
                // If Mobile edition, let's send in an OnListCollapsedListener which scrolls to the correct section
                OnListCollapsedListener listenerInstance = null;
                // Only mobile edition gets a collapse listener, which scrolls to the matching
                // category card; other editions pass null.
                if (Application.isMobileEdition()) {
                    listenerInstance = new OnListCollapsedListener() {
                        @Override
                        public void listCollapsed(String headerText) {
                            scrollToTeaserListCard(headerText);
                        }
                    };
                }
                // Arguments must follow the constructor's parameter order: the first boolean is
                // mIsFirstKioskTab and the last boolean is mIsSectionsUnderCoverCard.
                return (KioskContentAdapter) c.newInstance(activity, mProvisional, teasers, mYouTubeItems,
                        mRssItems, mIsFirstKioskTab, mDemoProvisional, mIsSectionsUnderCoverCard, listenerInstance);
            } catch (ClassNotFoundException e) {
                // Missing classes and constructors are reported with the class name, so a wrong
                // adapter argument can be traced.
                throw new RuntimeException("Class not found: " + mContentAdapterClass, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Constructor arguments does not match in " + mContentAdapterClass, e);
            } catch (IllegalAccessException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (java.lang.InstantiationException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                L.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Used by mobile edition to scroll KioskFragment to correct list of articles.
     * @param header The title of the unfolded list.
     */
    private void scrollToTeaserListCard(String header) {
        // Any negative position leaves the list where it is.
        int position = mAdapter.getPositionOfCategoryCard(header);
        if (position > -1) {
            mLayoutManager.scrollToPosition(position);
        }
    }

    public ProvisionalKt.ProvisionalItem getProvisional() {
        return mProvisional;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void injectDaggerComponent() {
        // Fills teaserRepository and the base fragment's injected fields from the application's
        // component.
        GenericComponentWrapper.Companion.getGenericComponent(getActivity().getApplication()).inject(this);
    }

    protected void loadData() {
        // Without a provisional item no teasers are fetched; the adapter is built with a null
        // teaser list and the spinner is hidden at once.
        if (mProvisional != null) {
            // The list starts empty and is filled only on success, so the error path still builds
            // an adapter from an empty list.
            List<Teaser> teasers = new ArrayList<>();
            loadTeasers(teasers);
        } else {
            setupAdapter(null);
            setSpinnerState(false);
        }
    }

    @SuppressLint("CheckResult")
    protected void loadTeasers(final List<Teaser> teasers) {

        // The request is bound to the fragment lifecycle, so its callbacks stop once the fragment
        // is torn down; the work runs on an IO thread and the results arrive on the main thread,
        // where views may be touched.
        teaserRepository.getTeasers(mProvisional.getCustomer(), mProvisional.getCatalog())
                .compose(RxLifecycleAndroid.bindFragment(lifecycle()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) teasers1 -> {
                    // The kiosk config can override the resource default; when teaser cards are
                    // off, the fetched teasers are dropped and the adapter gets an empty list.
                    boolean showTeaserCards = mConfig.optBoolean(
                            "show_teaser_cards",
                            Application.getVR().getBoolean(R.bool.use_teaser_cards_in_kiosk));
                    if (showTeaserCards) {
                        teasers.addAll(teasers1);
                    }
                    setupAdapter(teasers);
                    setSpinnerState(false);
                }, throwable -> {
                    L.e(TAG, "Getting teasers failed", throwable);
                    setupAdapter(teasers);
                    setSpinnerState(false);
                });


    }

    /**
     * Runs only when the argument flag is set, a provisional item exists and the host is a
     * KioskActivity. A non-empty static top photo resource takes precedence over the provisional's
     * cover image URL.
     */
    protected void loadTopPhoto() {
        if (mLoadCoverImageOnTabSelection && mProvisional != null) {
            String topPhotoUrl = getAppResources().getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(topPhotoUrl)) {
                topPhotoUrl = mProvisional.getCoverImageUrl();
            }

            mProvisional.getCoverImageUrl();

            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof KioskActivity) {
                KioskActivity kioskActivity = (KioskActivity) activity;
                kioskActivity.loadTopPhoto(topPhotoUrl);
            }
        }
    }

    /**
     * Does nothing until an adapter has been built.
     */
    public void notifyContentAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyKioskFragmentReset() {
        scrollToTop();
    }

    @Override
    public void notifyKioskFragmentSelected() {
        scrollToTop();
        // Loading the cover photo on selection is limited to editions other than mobile.
        if (!Application.isMobileEdition())
            loadTopPhoto();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mOnScrolledListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The kiosk configuration is read once here and checked later, when teasers arrive.
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();

        mProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(PROVISIONAL);
        mDemoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable(DEMO_PROVISIONAL);
        // These lists are null when their keys are absent; onCreateOptionsMenu checks mRssItems
        // for that.
        mRssItems = (List<FullRSS>) getArguments().getSerializable(RSS_ITEMS);
        mYouTubeItems = (List<YoutubeContentItem>) getArguments().getSerializable(YOUTUBE_ITEMS);
        mIsFirstKioskTab = getArguments().getBoolean(IS_FIRST_KIOSK_TAB);
        mIsSectionsUnderCoverCard = getArguments().getBoolean(SECTIONS_UNDER_COVER_CARD);
        mLoadCoverImageOnTabSelection = getArguments().getBoolean(LOAD_COVER_IMAGE_ON_TAB_SELECTION);
        mPosition = getArguments().getInt(POSITION, -1);

        mContentAdapterClass = getArguments().getString(CONTENT_ADAPTER_CLASS, KioskContentAdapter.class.getName());
        // Title and category filter return after recreation, so setupAdapter reapplies the filter
        // chosen before.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mSelectedCategory = savedInstanceState.getString("selected_category");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Items are added only while the menu has no visible items, so a menu that is already
        // filled is left alone and its entries are not duplicated.
        if (!menu.hasVisibleItems()) {

            inflater.inflate(R.menu.kiosk_menu, menu);

            MenuItem groupItem = menu.findItem(R.id.menu_filter);
            SubMenu subMenu = groupItem.getSubMenu();
            // The All entry is always added; the RSS entry appears only when RSS items exist. Each
            // adapter category gets item id 0, so onOptionsItemSelected tells categories apart by
            // title.
            MenuItem tmpItem = subMenu.add(CATEGORY_GROUP, CATEGORY_ALL, 0, Application.getVR().getString(R.string.all));

            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                tmpItem.setChecked(true);
            }

            // Add RSS item if we have RSS items
            if (mRssItems != null && mRssItems.size() > 0) {
                tmpItem = subMenu.add(CATEGORY_GROUP, CATEGORY_RSS, 0, Application.getVR().getString(R.string.rss));
                if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                    tmpItem.setChecked(true);
                }
            }

            List<String> categories = mAdapter.getCategories();

            for (String category : categories) {
                tmpItem = subMenu.add(CATEGORY_GROUP, 0, 0, category);
                if (mSelectedCategory.equals(category)) {
                    tmpItem.setChecked(true);
                }
            }

            // An exclusive checkable group acts like radio buttons: checking one entry unchecks
            // the others.
            subMenu.setGroupCheckable(CATEGORY_GROUP, true, true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.v(TAG, "Called onCreateView with provisional " + mProvisional);

        View rootView = null;

        if (Application.isMobileEdition()) {
            rootView = inflater.inflate(R.layout.kiosk_phone_content_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.kiosk_content_fragment, container, false);
        }

        mProgressbar = rootView.findViewById(R.id.kiosk_content_progress_bar);
        // The spinner shows until loading finishes; for a null provisional item, loadData hides it
        // again at once.
        setSpinnerState(true);
        mRecyclerView = rootView.findViewById(R.id.kiosk_content_recycler_view);

        // Mobile edition uses a single linear column; other editions use a vertical staggered grid
        // with a column count from resources. The scroll listener later casts mLayoutManager on
        // the basis of this same choice.
        if (Application.isMobileEdition()) {

            mRecyclerView.setWillNotDraw(false);
            mRecyclerView.setHasFixedSize(false);
            mLayoutManager = new LinearLayoutManager(getContext());
        } else {
            mRecyclerView.setHasFixedSize(true);
            int spanCount = Application.getVR().getInteger(R.integer.kiosk_content_span_count);
            mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The listener is attached before data loads, and loadData runs here rather than in
        // onCreate because it needs mRecyclerView and mProgressbar.
        setupOnScrollListener();

        loadData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.v(TAG, "Called onDestroy with provisional " + mProvisional);
        Application.getRefWatcher(getActivity()).watch(this);
        // Detaching the adapter drops the list's reference to it and to its holders.
        mRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Register an item being selected
        if (item.getGroupId() == CATEGORY_GROUP) {
            item.setChecked(true);
            if (item.getItemId() == CATEGORY_ALL) {
                mSelectedCategory = Integer.toString(CATEGORY_ALL);
                mAdapter.setCategoryFilter(null);
            } else if (item.getItemId() == CATEGORY_RSS) {
                mSelectedCategory = Integer.toString(CATEGORY_RSS);
                mAdapter.setRssFilter();
            } else {
                // Category entries all share item id 0, so the title itself is the filter key.
                mSelectedCategory = item.getTitle().toString();
                mAdapter.setCategoryFilter(mSelectedCategory);
            }

            return true;
        }

        return false;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("selected_category", mSelectedCategory);
    }

    /**
     * Scrolls at once and again 100 ms later, so a layout pass that lands after the first jump
     * still ends at position 0. Does nothing before the view exists, and only logs when the
     * fragment is not added.
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            if (!this.isAdded()) {
                L.e(TAG, "Fragment " + mTitle + " is not added");
            } else {
                L.v(TAG, "Fragment " + mTitle + " scrolling to top");
                // Stopping a fling in progress first keeps it from carrying the list away from the
                // top.
                mRecyclerView.stopScroll();
                if (mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(0);
                }

                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLayoutManager != null) {
                            mLayoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);

            }
        }
    }

    public void setSpinnerState(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the bar keeps its layout space; mProgressbar must
        // already be set by onCreateView.
        mProgressbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    private void setupOnScrollListener() {
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reports the vertical offset to the host, together with the tab position and
                    // dy. On mobile a report is sent only once the list has a child. On the grid,
                    // when the first span's first visible item is past index 0, the offset becomes
                    // Integer.MAX_VALUE: first visible positions {2, 3} give MAX_VALUE, while {0,
                    // 1} give the computed offset.
                    int offSet = 0;
                    if (Application.isMobileEdition()) {
                        if (mRecyclerView.getChildAt(0) != null) {
                            offSet = mRecyclerView.computeVerticalScrollOffset();
                            mOnScrolledListener.scrollContent(mPosition, offSet, dy);
                        }
                    } else {
                        int[] spanPositions = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);

                        offSet = mRecyclerView.computeVerticalScrollOffset();
                        if (spanPositions.length > 0 && spanPositions[0] > 0) {
                            offSet = Integer.MAX_VALUE;
                        }

                        mOnScrolledListener.scrollContent(mPosition, offSet, dy);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Nothing to do here at the moment
                }
            });
        }
    }

    /**
     * Replaces any earlier adapter, decides whether the options menu shows and reapplies the
     * stored filter before attaching, so a restored selection takes effect at once. A null
     * adapter, which happens when there is no activity, leaves the list untouched.
     */
    protected void setupAdapter(List<Teaser> teasers) {
        mAdapter = getKioskContentAdapter(teasers);
        if (mAdapter != null) {
            List<String> categories = mAdapter.getCategories();
            // Show the category filter if there is more than one category
            setHasOptionsMenu((Application.isMobileEdition() && categories != null && categories.size() > 1)
                    || (!Application.isMobileEdition() && categories != null && categories.size() > 1 && Application.getVR().getBoolean(R.bool.show_article_category_filter)));

            if (mSelectedCategory.equals(Integer.toString(CATEGORY_ALL))) {
                mAdapter.setCategoryFilter(null);
            } else if (mSelectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                mAdapter.setRssFilter();
            } else {
                mAdapter.setCategoryFilter(mSelectedCategory);
            }

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public void updateArticleTeasers() {
        if (mRecyclerView != null) {
            // Reads the adapter from the list rather than from mAdapter, so it acts on whichever
            // adapter is attached; it does nothing before one is set or after onDestroy clears it.
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (adapter != null)
                adapter.updateArticleTeasers();
        }
    }

    @Override
    public void updateRssTeasers() {
        if (mRecyclerView != null) {
            // The same lookup as updateArticleTeasers, but it refreshes the RSS teasers.
            KioskContentAdapter adapter = (KioskContentAdapter) mRecyclerView.getAdapter();
            if (adapter != null)
                adapter.updateRssTeasers();
        }
    }
}
