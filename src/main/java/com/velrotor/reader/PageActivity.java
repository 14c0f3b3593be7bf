/*
 * Shows one catalog as a swipeable pager of spreads, which are page pairs or interstitials, and
 * keeps the toolbar, page bar, search bar and system bars in step with the spread on screen.
 * onCreate and onNewIntent build a PagePagerAdapter from the catalog and any search results and
 * open either a requested spread or the bookmarked page. A background task then loads article,
 * section and template-package flags that decide which menu items show. Local broadcasts from
 * spread views move, lock or remove spreads and toggle the page bar; they are registered in
 * onResume and unregistered in onPause. Leaving the screen saves the bookmark, and page changes
 * are reported to the tracker once the pager settles.
 */
package com.velrotor.reader;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import androidx.fragment.app.Fragment;
import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.velrotor.reader.adapters.PagePagerAdapter;
import com.velrotor.reader.fragments.PageBarFragment;
import com.velrotor.reader.fragments.SpreadFragment;
import com.velrotor.reader.fragments.search.SearchBarFragment;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.SpreadHelper;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.image.ImageCache;
import com.velrotor.reader.utilities.image.ImageFetcher;
import com.velrotor.reader.utilities.image.PageCache;
import com.velrotor.reader.utilities.image.PageFetcher;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.HackyViewPager;
import com.velrotor.reader.view.animation.DepthPageTransformer;
import com.velrotor.reader.view.animation.ZoomOutPageTransformer;
import com.velrotor.reader.view.images.BitmapHelper;

import java.util.List;

/**
 * Reading screen for a catalog; it also answers navigation and search-bar callbacks from its
 * fragments.
 */
public class PageActivity extends BaseFragmentActivity implements SpreadNavigationInterface, SearchBarFragment.SearchBarInterface {

    /**
     * Key for the Spread to open, used in the launch intent and the saved state;
     * startDynamicActivity also uses it for an int spread index.
     */
    public static final String EXTRA_SPREAD = "extra_spread";
    /**
     * Saved-state key for mLastPortraitPage; it is written only when that value is above zero.
     */
    private static final String EXTRA_SPREAD_LAST_PORTRAIT_PAGE = "extra_spread_last_portrait_page";
    /**
     * Folder name for the disk cache of interstitial images.
     */
    public static final String INTERSTITIAL_CACHE_DIR = "interstitials";
    /**
     * Local broadcast actions handled by the spread-change receiver; the activity listens for them
     * only between onResume and onPause.
     */
    public static final String PREVIOUS_SPREAD = "com.velrotor.reader.action.PREVIOUS_SPREAD";
    public static final String NEXT_SPREAD = "com.velrotor.reader.action.NEXT_SPREAD";
    public static final String LOCK_SPREAD = "com.velrotor.reader.action.LOCK_SPREAD";
    public static final String REMOVE_SPREAD = "com.velrotor.reader.action.REMOVE_SPREAD";
    public static final String SHOW_PAGE_BAR = "com.velrotor.reader.action.SHOW_PAGE_BAR";
    public static final String HIDE_PAGE_BAR = "com.velrotor.reader.action.HIDE_PAGE_BAR";
    private static final String TAG = PageActivity.class.toString();
    /**
     * Receivers and the broadcast manager are created in onCreate but registered in onResume and
     * unregistered in onPause, so broadcasts sent while paused are not handled.
     */
    protected LocalBroadcastManager mBroadcastManager;
    protected PagePagerAdapter mAdapter;
    protected HackyViewPager mPager;
    protected CatalogID mCatalog;
    protected ArchiveSearchResultSet mSearchResult;
    protected PageFetcher mPageFetcher;
    protected ImageFetcher mImageFetcher;
    protected ProgressBar mDownloadProgressBar;
    protected BroadcastReceiver mSpreadChangeReceiver;
    protected BroadcastReceiver mDownloadProgressReceiver;
    protected BroadcastReceiver mTemplatePackageUpdatedReceiver;
    protected View mDecorView;
    /**
     * Set while the toolbar search field has focus, so the delayed system-UI hide does not fire
     * while the user is typing.
     */
    protected boolean mSearchViewHasFocus;
    /**
     * Non-null only while the search-results bar is installed; the page listener checks it before
     * refreshing the search bar's navigation buttons.
     */
    protected FrameLayout mSearchBar;
    /**
     * These three flags are written by the metadata task or by the template receiver and are read
     * in onPrepareOptionsMenu to show or hide menu items.
     */
    protected boolean mHasTemplatePackage = false;
    protected boolean mHasArticles = false;
    protected boolean mHasSections = false;
    protected List<Section> mSections;
    /**
     * Left page to show alone after a restore; 0 means there is none.
     */
    protected int mLastPortraitPage;
    /**
     * Runs the delayed actions on the main thread: re-hiding the system UI and removing the splash
     * overlay.
     */
    private Handler mHandler;

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_pager);

        // Keeps the screen awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The up arrow is handled in onOptionsItemSelected, which either navigates up or goes back
        // depending on search results.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mHandler = new Handler();
        mDecorView = getWindow().getDecorView();

        // Window size in pixels sets the target size for decoded page and interstitial bitmaps.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        PageCache.ImageCacheParams cacheParams = new PageCache.ImageCacheParams(this, "pages");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // 50 MB disk cache for rendered pages (52,428,800 bytes).
        cacheParams.diskCacheSize = 50 * 1024 * 1024;

        GlyphCache.GlyphCacheParams glyphCacheParams = new GlyphCache.GlyphCacheParams();
        glyphCacheParams.memCacheSize = 6;

        // The page fetcher gets both the page bitmap cache and the glyph cache; fade-in is off so
        // page changes show no transition.
        mPageFetcher = new PageFetcher(this, width, height);
        mPageFetcher.addImageCache(getFragmentManager(), cacheParams);
        mPageFetcher.addGlyphCache(getFragmentManager(), glyphCacheParams);
        mPageFetcher.setImageFadeIn(false);

        // Interstitial images use their own smaller cache, so they do not push rendered pages out
        // of memory.
        ImageCache.ImageCacheParams interstitialCacheParams = new ImageCache.ImageCacheParams(this, INTERSTITIAL_CACHE_DIR);
        interstitialCacheParams.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of app memory
        interstitialCacheParams.diskCacheSize = 20 * 1024 * 1024; // 20 MB

        mImageFetcher = new ImageFetcher(this, width, height);
        mImageFetcher.addImageCache(getFragmentManager(), interstitialCacheParams);
        mImageFetcher.setImageFadeIn(false);

        // The catalog must be set before the metadata task starts and before the adapter is built,
        // because both read it.
        mCatalog = (CatalogID) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.catalog");
        mSearchResult = (ArchiveSearchResultSet) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.search_result_set");
        startMetaDataLoadTask();
        mAdapter = new PagePagerAdapter(this, getSupportFragmentManager(), mCatalog, mSearchResult, savedInstanceState);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps one spread on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(1);

        // Page transformers are used only above Jelly Bean (API 17 and up); when both animation
        // flags are set, depth wins.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (getResources().getBoolean(R.bool.spread_depth_animation)) {
                mPager.setPageTransformer(true, new DepthPageTransformer());
            } else if (getResources().getBoolean(R.bool.spread_zoom_out_animation)) {
                mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        }

        mPager.setOnPageChangeListener(getPageChangeListener());

        // Spread to open: taken from the intent or saved state, otherwise a single page at the
        // catalog's page bookmark.
        Spread spreadToOpen = (Spread) ActivityUtility.getParcelableExtra(getIntent(), savedInstanceState, EXTRA_SPREAD);
        if (spreadToOpen == null) {
            int page = mCatalog.getBookmark(CatalogID.Bookmark.Page);
            spreadToOpen = new Spread("page", page, 0);
        } else if (savedInstanceState != null) {
            // On restore, a page spread whose right page equals the remembered portrait page is
            // turned back into that page alone. Example: remembered 5, restored spread left 4
            // right 5 gives left 5 right 0.
            mLastPortraitPage = savedInstanceState.getInt(EXTRA_SPREAD_LAST_PORTRAIT_PAGE, 0);
            // Show the last portrait page on its own again
            if (mLastPortraitPage > 0 && "page".equals(spreadToOpen.type) && spreadToOpen.pages.rightPage == mLastPortraitPage) {
                spreadToOpen.pages.leftPage = mLastPortraitPage;
                spreadToOpen.pages.rightPage = 0;
            }
        }

        if (spreadToOpen != null) {
            openSpread(spreadToOpen);
        }

        // Receivers are only created here; onResume registers them.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        mSpreadChangeReceiver = getSpreadChangeReceiver();
        mDownloadProgressReceiver = getDownloadProgressReceiver();
        mTemplatePackageUpdatedReceiver = getTemplatePackageUpdatedReceiver();
        // The search bar and the page bar exclude each other: with non-empty search results the
        // search bar is installed and the page bar removed, otherwise the reverse.
        setupSearchBar();
        setupPageBar();
        setupDownloadProgressBar();

        // The publication splash shows only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            handlePublicationSplash(mCatalog);
        }
    }

    /**
     * Sets the bar's maximum to the catalog's page count; the download receiver then moves it one
     * page at a time.
     */
    protected void setupDownloadProgressBar() {
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);

        if (mCatalog != null) {
            mDownloadProgressBar.setMax(mCatalog.getPages());
        }
    }

    /**
     * Loads catalog metadata off the main thread and rebuilds the options menu when any of it is
     * present. The flag fields are written in doInBackground and read later from
     * onPrepareOptionsMenu after invalidateOptionsMenu.
     */
    protected void startMetaDataLoadTask() {
        AsyncTask<Void, Void, Boolean> loadCatalogMetaDataTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean hasData = false;
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                if (mCatalog != null) {
                    mHasArticles = databaseHelper.hasArticles(mCatalog, null);
                    mSections = databaseHelper.getSections(mCatalog);
                    // The sections item needs more than one section and the resource flag to be
                    // on; a single section does not count.
                    mHasSections = mSections != null && mSections.size() > 1 && getResources().getBoolean(R.bool.catalog_have_sections);
                    mHasTemplatePackage = databaseHelper.getTemplatePackage(mCatalog.getCustomer(), mCatalog.getFolderId()) != null;
                }

                // If nothing is found the menu is not rebuilt, so it keeps its earlier state.
                hasData = mHasArticles || mHasSections || mHasTemplatePackage;

                return hasData;
            }

            @Override
            protected void onPostExecute(Boolean loadedData) {
                if (loadedData) {
                    invalidateOptionsMenu();
                    metaDataLoaded();
                }
            }
        };

        loadCatalogMetaDataTask.execute();
    }

    /**
     * Hook called after metadata loads with data; here it only rebuilds the menu again, and
     * subclasses may extend it.
     */
    protected void metaDataLoaded() {
        invalidateOptionsMenu();
    }

    /**
     * Asks the adapter for the pager position that holds the spread and jumps there without smooth
     * scrolling.
     */
    protected void openSpread(Spread spread) {
        int positionForSpread = mAdapter.getPositionForSpread(spread);
        L.d(TAG, "Setting spread " + spread.toString() + " as current spread on position " + positionForSpread);
        mPager.setCurrentItem(positionForSpread);
    }

    /**
     * Marks a template package as present when a broadcast names this catalog's customer, matched
     * ignoring case. A catalog with no folder id accepts any folder; otherwise the folder must
     * also match ignoring case.
     */
    protected BroadcastReceiver getTemplatePackageUpdatedReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                CatalogID catalog = mCatalog;
                if (catalog != null && catalog.getCustomer() != null) {
                    String customer = intent.getStringExtra("customer");
                    String folderId = intent.getStringExtra("folderId");
                    if (catalog.getCustomer().equalsIgnoreCase(customer)) {
                        if (catalog.getFolderId() == null || catalog.getFolderId().equalsIgnoreCase(folderId)) {
                            mHasTemplatePackage = true;
                            invalidateOptionsMenu();
                        }
                    }
                }
            }
        };
    }

    /**
     * Handles spread-navigation broadcasts: next and previous move the pager with animation, and
     * previous does nothing at position 0. The page-bar actions show or hide the bar, remove
     * deletes a spread from the adapter, and lock pins the pager.
     */
    protected BroadcastReceiver getSpreadChangeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if (NEXT_SPREAD.equals(intentAction)) {
                    int currentItem = mPager.getCurrentItem();
                    L.d(TAG, "Pager going to position " + (currentItem + 1));
                    mPager.setCurrentItem(currentItem + 1, true);
                } else if (PREVIOUS_SPREAD.equals(intentAction)) {
                    int currentItem = mPager.getCurrentItem();
                    if (currentItem > 0) {
                        L.d(TAG, "Pager going to position " + (currentItem - 1));
                        mPager.setCurrentItem(currentItem - 1, true);
                    }
                } else if (SHOW_PAGE_BAR.equals(intentAction)) {
                    setPageBarVisibilityAndCollapse(true);
                } else if (HIDE_PAGE_BAR.equals(intentAction)) {
                    setPageBarVisibilityAndCollapse(false);
                } else if (REMOVE_SPREAD.equals(intentAction)) {
                    Spread spread = intent.getParcelableExtra("spread");
                    // Removing an interstitial whose left page is negative also turns off the
                    // adapter's frequency interstitials before the spread itself is removed.
                    if ("interstitial".equals(spread.type) && spread.pages.leftPage < 0) {
                        mAdapter.disableFrequencyInterstitials();
                    }
                    L.d(TAG, "Removing spread " + spread);
                    mAdapter.removeSpread(spread);
                } else if (LOCK_SPREAD.equals(intentAction)) {
                    boolean isLocked = intent.getBooleanExtra("isLocked", false);
                    mPager.setLocked(isLocked);
                }
            }
        };
    }

    /**
     * Updates the download bar for page-downloaded broadcasts that match this catalog's customer
     * and id and report success. The bar shows while the page number is below the page count and
     * hides at the last page. Example: with 40 pages, page 39 shows it and page 40 hides it.
     */
    protected BroadcastReceiver getDownloadProgressReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String customer = intent.getStringExtra("customer");
                int catalogId = intent.getIntExtra("catalog", -1);
                int pageDownloaded = intent.getIntExtra("page", -1);
                boolean success = intent.getBooleanExtra("success", false);

                if (mCatalog.getCustomer().equals(customer) && mCatalog.getCatalog() == catalogId && success) {
                    mDownloadProgressBar.setVisibility(pageDownloaded < mCatalog.getPages() ? View.VISIBLE : View.GONE);
                    mDownloadProgressBar.setProgress(pageDownloaded);
                }
            }
        };
    }

    /**
     * Defers work for a page change until the pager is idle, so a swipe that passes several
     * spreads triggers it once. The very first selection is tracked at once, because no scroll
     * state change follows it.
     */
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            public int mPagePosition;
            public boolean mIsPagePositionChanged;
            private boolean mInitialSelection = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only remembers the position; the adapter update, fragment visibility and
                // tracking wait for SCROLL_STATE_IDLE.
                mIsPagePositionChanged = true;
                mPagePosition = position;
                if (mInitialSelection) {
                    trackSpreadReading(mPagePosition);
                    mInitialSelection = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mIsPagePositionChanged) {
                            // Tells the adapter which position settled, then clears the flag so
                            // later idle events without a new selection do nothing.
                            mAdapter.positionSelected(mPagePosition);
                            mIsPagePositionChanged = false;

                            //Tell each spread fragment whether it is the visible one
                            List<Fragment> fragments = mAdapter.getFragments();
                            // Each SpreadFragment learns whether it is now the one on screen; the
                            // list index is taken as the pager position.
                            for (int i = 0; i < fragments.size(); i++) {
                                Fragment fragment = fragments.get(i);
                                if (fragment != null && fragment instanceof SpreadFragment) {
                                    ((SpreadFragment) fragment).visible(i == mPagePosition);
                                }
                            }

                            if (mSearchBar != null) {
                                SearchBarFragment searchBarFragment = (SearchBarFragment) getFragmentManager().findFragmentByTag("com.velrotor.reader.SEARCH_BAR_FRAGMENT");
                                if (searchBarFragment != null) {
                                    searchBarFragment.setupNavigateButtons();
                                }
                            }

                            // After each settled change the page bar is shown and collapsed, the
                            // reading is tracked, and the system UI is hidden again if the action
                            // bar is up.
                            setPageBarVisibilityAndCollapse(true);
                            trackSpreadReading(mPagePosition);
                            if (getActionBar().isShowing()) {
                                hideSystemUI();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Records a reading event for each non-zero page of a page spread on a background thread;
     * interstitials are not tracked. Example: left 4 right 5 gives two events, while a single page
     * left 5 right 0 gives one. Both events use the section found for the left page.
     */
    protected void trackSpreadReading(int pagePosition) {
        final Spread spreadForPosition = mAdapter.getSpreadForPosition(pagePosition);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if ("page".equals(spreadForPosition.type)) {
                    Section section = Section.findSectionInPage(mSections, spreadForPosition.pages.leftPage);
                    if (spreadForPosition.pages.leftPage > 0) {
                        TrackingUtilities.getTracker().trackReading(mCatalog, section, spreadForPosition.pages.leftPage, null, null);
                    }
                    if (spreadForPosition.pages.rightPage > 0) {
                        TrackingUtilities.getTracker().trackReading(mCatalog, section, spreadForPosition.pages.rightPage, null, null);
                    }
                }
            }
        });
    }

    /**
     * A cleared SYSTEM_UI_FLAG_FULLSCREEN bit means the system bars came back, so the action bar
     * is shown and a re-hide is scheduled; a set bit hides the action bar.
     */
    protected void handleUiVisibilityChange(int visibility) {
        L.d(TAG, "handleUiVisibilityChange called " + visibility);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                L.d(TAG, "UI changed to non-fullscreen");
                handleSystemUiVisible(actionBar);
            } else {
                L.d(TAG, "UI changed to fullscreen");
                handleSystemUiHidden(actionBar);
            }
        }
    }

    protected void handleSystemUiHidden(ActionBar actionBar) {
        if (actionBar.isShowing()) {
            hideActionBar();
        }
    }

    /**
     * Showing the action bar schedules hideSystemUI, which sets the fullscreen flag again and,
     * through the visibility listener, hides the action bar.
     */
    protected void handleSystemUiVisible(ActionBar actionBar) {
        if (!actionBar.isShowing()) {
            actionBar.show();
            hideSystemUiAfterDelay();
        }
    }

    /**
     * Delay comes from a resource; the hide is skipped if the search field has focus when it
     * fires.
     */
    protected void hideSystemUiAfterDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mSearchViewHasFocus) {
                    hideSystemUI();
                }
            }
        }, getResources().getInteger(R.integer.delay_before_hiding_action_bars_ms));
    }

    /**
     * Shows the publication's splash image over the pages, makes it clickable and hides it after a
     * delay from resources. Nothing shows when there is no splash ad, no targeted source or no
     * stored bitmap.
     */
    protected void handlePublicationSplash(CatalogID catalogID) {
        final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());

        final Ad publicationSplash = Ad.getPublicationSplash(databaseHelper, catalogID.getFolderId(), catalogID.getCatalog());
        if (publicationSplash != null) {
            AdSource adSource = publicationSplash.getTargetedAdSource(getApplicationContext());
            if (adSource != null) {
                Bitmap bitmap = BitmapHelper.getBitmapFromStorage(adSource);
                if (bitmap != null) {
                    final ImageView imageOverlay = (ImageView) findViewById(R.id.page_image_overlay);
                    imageOverlay.setImageBitmap(bitmap);
                    imageOverlay.setVisibility(View.VISIBLE);
                    imageOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handlePublicationSplashAdClick(publicationSplash);
                        }
                    });
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageOverlay.setVisibility(View.GONE);
                        }
                    }, getResources().getInteger(R.integer.publication_splash_hide_delay_millis));
                }
            }
        }
    }

    protected void handlePublicationSplashAdClick(Ad publicationSplash) {
        // A click does nothing for a null URL or a URL equal to the bare scheme prefix tested
        // here; otherwise it is tracked first and then opened in WebPageActivity.
        if (publicationSplash != null && publicationSplash.getUrl() != null && !publicationSplash.getUrl().equals("http://")) {
            TrackingUtilities.getTracker().trackAd(null, publicationSplash, TrackingInterface.Type.Ad, TrackingInterface.Action.Click);
            WebPageActivity.startWebPageActivity(this, publicationSplash.getUrl());
        }
    }

    /**
     * Reuses the activity for a new launch. The catalog changes only if the intent carries one,
     * but the search result is always replaced and may become null. The adapter is rebuilt with no
     * saved state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CatalogID catalog = (CatalogID) ActivityUtility.get(intent, null, "com.velrotor.reader.catalog");
        if (catalog != null) {
            mCatalog = catalog;
            startMetaDataLoadTask();
        }
        mSearchResult = (ArchiveSearchResultSet) ActivityUtility.get(intent, null, "com.velrotor.reader.search_result_set");
        mAdapter = new PagePagerAdapter(this, getSupportFragmentManager(), mCatalog, mSearchResult, null);
        mPager.setAdapter(mAdapter);

        Spread spreadToOpen = (Spread) ActivityUtility.getParcelableExtra(intent, null, EXTRA_SPREAD);
        if (spreadToOpen == null) {
            int page = mCatalog.getBookmark(CatalogID.Bookmark.Page);
            spreadToOpen = new Spread("page", page, 0);
        }

        if (spreadToOpen != null) {
            openSpread(spreadToOpen);
        }

        setupSearchBar();
        setupPageBar();
    }

    /**
     * Hides the action bar only when SpreadHelper says the system UI and action bar should be
     * hidden.
     */
    protected void hideActionBar() {
        if (SpreadHelper.hideSystemUiAndActionBar()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Stores the current spread, the search results and interstitial state so onCreate can rebuild
     * the pager from them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Fragment state is not kept in the saved state
        outState.remove("android:support:fragments");

        //View hierarchy state is not kept either
        outState.remove("android:viewHierarchyState");

        Spread spreadForPosition = mAdapter.getSpreadForPosition(mPager.getCurrentItem());
        outState.putParcelable(EXTRA_SPREAD, spreadForPosition);
        outState.putSerializable("com.velrotor.reader.search_result_set", mSearchResult);

        boolean wasInPortrait = Screen.isInLandscape();
        if (wasInPortrait && "page".equals(spreadForPosition.type)) {
            mLastPortraitPage = spreadForPosition.pages.leftPage;
        }
        // The page is written only when it is above zero, which matches the default of 0 used when
        // it is read back in onCreate.
        if (mLastPortraitPage > 0) {
            outState.putInt(EXTRA_SPREAD_LAST_PORTRAIT_PAGE, mLastPortraitPage);
        }

        mAdapter.saveInterstitialState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets the page fetcher finish its work again after onPause told it to stop early.
        mPageFetcher.setExitTasksEarly(false);

        IntentFilter imageViewIntentFilter = new IntentFilter();
        imageViewIntentFilter.addAction(NEXT_SPREAD);
        imageViewIntentFilter.addAction(PREVIOUS_SPREAD);
        imageViewIntentFilter.addAction(REMOVE_SPREAD);
        imageViewIntentFilter.addAction(SHOW_PAGE_BAR);
        imageViewIntentFilter.addAction(HIDE_PAGE_BAR);
        imageViewIntentFilter.addAction(LOCK_SPREAD);
        mBroadcastManager.registerReceiver(mSpreadChangeReceiver, imageViewIntentFilter);

        // The download receiver is registered only when the resource flag is on, and onPause
        // checks the same flag before unregistering it. The bar starts hidden until a matching
        // broadcast arrives.
        if (getResources().getBoolean(R.bool.show_download_bar_in_spread_view)) {
            mDownloadProgressBar.setVisibility(View.GONE);
            IntentFilter pageDownloadedIntentFilter = new IntentFilter();
            pageDownloadedIntentFilter.addAction("com.velrotor.reader.action.PAGE_DOWNLOADED");
            mBroadcastManager.registerReceiver(mDownloadProgressReceiver, pageDownloadedIntentFilter);
        }

        registerTemplatePackageUpdatedReceiver();

        // The listener is installed before hideSystemUI, so the fullscreen change that call makes
        // reaches handleUiVisibilityChange.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                handleUiVisibilityChange(visibility);
            }
        });

        hideSystemUI();

        hideActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops pending page loads early and writes the cache out before the activity leaves the
        // screen.
        mPageFetcher.setExitTasksEarly(true);
        mPageFetcher.flushCache();

        // The bookmark is saved on every pause, so reopening the catalog starts at the same page.
        bookmarkCurrentPage();

        mBroadcastManager.unregisterReceiver(mSpreadChangeReceiver);
        mBroadcastManager.unregisterReceiver(mTemplatePackageUpdatedReceiver);
        if (getResources().getBoolean(R.bool.show_download_bar_in_spread_view)) {
            mBroadcastManager.unregisterReceiver(mDownloadProgressReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPageFetcher.closeCache();
        mAdapter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            //Up navigation / navigate up / menu back button
            case android.R.id.home: {
                // Without search results, up goes to the parent activity; with results, it acts as
                // back and returns to the screen that opened this one.
                if (!hasSearchResults()) {
                    NavUtils.navigateUpFromSameTask(this);
                } else {
                    onBackPressed();
                }
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.spread_menu, menu);

        // The search view is created with the menu; which search items are visible is decided
        // later in onPrepareOptionsMenu.
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        setupSearchView(searchMenuItem);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        super.onPrepareOptionsMenu(menu);
        // In-issue search and the articles list need articles. Archive search shows only when
        // there are no articles and the resource flag is on, so at most one of the two search
        // items is visible.
        boolean archiveSearchEnabled = Application.getAppContext().getResources().getBoolean(R.bool.archive_search_enabled);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setEnabled(mHasArticles);
        searchItem.setVisible(mHasArticles);

        MenuItem archiveSearchItem = menu.findItem(R.id.menu_archive_search);
        archiveSearchItem.setEnabled(!mHasArticles && archiveSearchEnabled);
        archiveSearchItem.setVisible(!mHasArticles && archiveSearchEnabled);

        MenuItem articlesItem = menu.findItem(R.id.menu_articles);
        articlesItem.setEnabled(mHasArticles);
        articlesItem.setVisible(mHasArticles);

        MenuItem sectionItem = menu.findItem(R.id.menu_sections);
        sectionItem.setEnabled(mHasSections);
        sectionItem.setVisible(mHasSections);

        // The dynamic item needs both a template package and articles; otherwise it is disabled
        // and hidden.
        MenuItem dynamicItem = menu.findItem(R.id.menu_dynamic);
        dynamicItem.setEnabled(mHasTemplatePackage && mHasArticles);
        dynamicItem.setVisible(mHasTemplatePackage && mHasArticles ? true : result);

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackingUtilities.getTracker().trackActivityStart(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingUtilities.getTracker().trackActivityStop(this, true);
    }

    /**
     * Same rule as the up button: no search results means navigate up to the parent, otherwise use
     * the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!hasSearchResults()) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the toolbar search view to this activity's searchable config. Submitting opens a
     * search and resets the field. Losing focus collapses it, clears the query and hides the
     * system UI again.
     */
    protected void setupSearchView(final MenuItem searchMenuItem) {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String queryText) {
                    startSearch(queryText);
                    mSearchViewHasFocus = false;
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String queryText) {
                    // Returning false leaves suggestion handling to the SearchView.
                    return false;
                }
            });

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        mSearchViewHasFocus = true;
                    } else {
                        mSearchViewHasFocus = false;
                        searchMenuItem.collapseActionView();
                        searchView.setQuery("", false);
                        hideSystemUI();
                    }
                }
            });
        }
    }

    /**
     * Opens SearchActivity for this catalog with the query, marked as a search from the spread
     * view, and stores the query in the recent-suggestions provider.
     */
    protected void startSearch(String queryString) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("com.velrotor.reader.catalog", mCatalog);
        intent.putExtra("com.velrotor.reader.has_article", mHasArticles);
        intent.putExtra("com.velrotor.reader.SPREAD_SEARCH", true);
        intent.putExtra("com.velrotor.reader.query", queryString);
        startActivity(intent);

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                ArticleHistorySuggestionsProvider.AUTHORITY, 1);

        suggestions.saveRecentQuery(queryString, null);
    }

    public PageFetcher getPageFetcher() {
        return mPageFetcher;
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * Stores the left page of the current page spread as the bookmark on the catalog object on the
     * main thread, then writes it to the database on a background thread.
     */
    protected void bookmarkCurrentPage() {
        final Spread spread = getPageSpread();
        mCatalog.setBookmark(spread.pages.leftPage, CatalogID.Bookmark.Page);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
                databaseHelper.updateCatalogBookmark(mCatalog);
                return null;
            }
        }.execute();
    }

    /**
     * Adds the immersive fullscreen flags to whatever flags are already set, keeping the rest;
     * when SpreadHelper says not to hide, it writes back the current value unchanged.
     */
    protected void hideSystemUI() {
        if (mDecorView != null) {
            int uiOptions = mDecorView.getSystemUiVisibility();
            int newUiOptions = uiOptions;

            if (SpreadHelper.hideSystemUiAndActionBar()) {
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            mDecorView.setSystemUiVisibility(newUiOptions);
        }
    }

    /**
     * Replaces all flags with these three; FULLSCREEN is not among them, so the system bars come
     * back.
     */
    protected void showSystemUI() {
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Called from onResume; onPause unregisters this receiver, so the two calls stay paired.
     */
    private void registerTemplatePackageUpdatedReceiver() {
        IntentFilter templatePackageUpdatedIntentFilter = new IntentFilter("com.velrotor.reader.TEMPLATE_PACKAGE_UPDATED");
        mBroadcastManager.registerReceiver(mTemplatePackageUpdatedReceiver, templatePackageUpdatedIntentFilter);
    }

    /**
     * With no search results, the page bar container is shown and a fresh PageBarFragment replaces
     * any earlier one under the shared tag; with results, the bar is removed. Nothing happens when
     * the page bar resource flag is off.
     */
    protected void setupPageBar() {
        if (getResources().getBoolean(R.bool.use_page_bar)) {
            boolean pageBarBottom = getResources().getBoolean(R.bool.page_bar_bottom);
            int pageBarId = getPageBarId();

            if (!hasSearchResults()) {
                FrameLayout pageBar = (FrameLayout) findViewById(pageBarId);
                pageBar.setVisibility(View.VISIBLE);

                PageBarFragment fragment = PageBarFragment.newInstance(mCatalog, pageBarBottom);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(pageBarId, fragment, "com.velrotor.reader.page_bar_fragment");
                transaction.commit();
            } else {
                removePageBar(pageBarId);
            }
        }
    }

    /**
     * A resource flag chooses the bottom or top container; both setup and later lookups use this,
     * so they always find the same one.
     */
    private int getPageBarId() {
        boolean pageBarBottom = getResources().getBoolean(R.bool.page_bar_bottom);
        return pageBarBottom ? R.id.page_bar_bottom : R.id.page_bar_top;
    }

    /**
     * Shows or hides the page bar container, and in both cases tells the fragment to hide itself.
     */
    protected void setPageBarVisibilityAndCollapse(boolean visible) {
        if (getResources().getBoolean(R.bool.use_page_bar)) {
            FrameLayout pageBar = (FrameLayout) findViewById(getPageBarId());
            if (pageBar != null) {
                pageBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            PageBarFragment fragment = (PageBarFragment) getFragmentManager().findFragmentByTag("com.velrotor.reader.page_bar_fragment");
            if (fragment != null) {
                fragment.hide();
            }
        }
    }

    /**
     * Hides the container, then hides and removes the fragment found by the page bar tag.
     */
    protected void removePageBar(int pageBarId) {
        FrameLayout pageBar = (FrameLayout) findViewById(pageBarId);

        if (pageBar != null) {
            pageBar.setVisibility(View.GONE);
        }

        PageBarFragment fragment = (PageBarFragment) getFragmentManager().findFragmentByTag("com.velrotor.reader.page_bar_fragment");
        if (fragment != null) {
            fragment.hide();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Installs a fresh SearchBarFragment for the current results in its container, or removes it
     * when there are none.
     */
    protected void setupSearchBar() {
        if (hasSearchResults()) {
            mSearchBar = (FrameLayout) findViewById(R.id.search_bar);
            mSearchBar.setVisibility(View.VISIBLE);
            SearchBarFragment fragment = SearchBarFragment.newInstance(mSearchResult);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.search_bar, fragment, "com.velrotor.reader.SEARCH_BAR_FRAGMENT");
            transaction.commit();
        } else {
            removeSearchBarFragment();
        }
    }

    /**
     * A result set with an empty list counts as no results.
     */
    private boolean hasSearchResults() {
        return mSearchResult != null && !mSearchResult.getSearchResults().isEmpty();
    }

    /**
     * Clearing mSearchBar stops the page listener from refreshing a search bar that is gone.
     */
    protected void removeSearchBarFragment() {
        if (mSearchBar != null) {
            mSearchBar.setVisibility(View.GONE);
        }
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag("com.velrotor.reader.SEARCH_BAR_FRAGMENT");
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
        mSearchBar = null;
    }

    /**
     * Always reports success; the page becomes a single-page spread (right page 0) and the adapter
     * maps it to a pager position.
     */
    @Override
    public boolean goToPage(int page) {
        Spread spread = new Spread("page", page, 0);
        openSpread(spread);
        return true;
    }

    @Override
    public int getCurrentPageNumber() {
        Spread spread = getPageSpread();
        return spread.pages.leftPage;
    }

    @Override
    public Spread getCurrentSpread() {
        return getPageSpread();
    }

    /**
     * When an interstitial is on screen, the spread before it is used instead, so bookmarks and
     * page numbers always refer to a real page.
     */
    protected Spread getPageSpread() {
        Spread spread = mAdapter.getSpreadForPosition(mPager.getCurrentItem());

        if ("interstitial".equals(spread.type)) {
            spread = mAdapter.getSpreadForPosition(mPager.getCurrentItem() - 1);
        }
        return spread;
    }

    /**
     * The results are cleared first, so the next two calls take their no-results branch and swap
     * the search bar for the page bar. Then spread views are told to drop word highlights and the
     * adapter forgets the results.
     */
    @Override
    public void clearSearchResults() {
        mSearchResult = null;
        setupSearchBar();
        setupPageBar();

        Intent clearWordHighlightsIntent = new Intent();
        clearWordHighlightsIntent.setAction("com.velrotor.reader.action.CLEAR_WORD_HIGHLIGHTS");
        mBroadcastManager.sendBroadcast(clearWordHighlightsIntent);

        mAdapter.setSearchResult(null);
    }

    @Override
    public SearchResultSet getSearchResultSet() {
        return mSearchResult;
    }

    public final void startDynamicActivity(MenuItem item) {
        // Default spread index is the page number halved, for example page 7 gives 3. When
        // sections exist, SpreadHelper with forced landscape computes it instead.
        int spread = getCurrentPageNumber() / 2;

        if (mSections != null && mSections.size() > 0) {
            SpreadHelper spreadHelper = new SpreadHelper(mSections, null);
            spreadHelper.setForceLandscape(true);
            spread = spreadHelper.getSpreadForPage(getCurrentPageNumber());
        }

        final Intent intent = new Intent(this, DynamicActivity.class);

        intent.putExtra("extra_customer", mCatalog.getCustomer());
        intent.putExtra("extra_catalog_id", mCatalog.getCatalog());
        intent.putExtra(EXTRA_SPREAD, spread);

        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity and closes
        // those above it; the section, pages and articles launchers below pass the same flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void startSectionActivity(MenuItem item) {
        SectionActivity.startSectionActivity(this, mCatalog, getCurrentPageNumber(), Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityUtility.ActivityAction.KEEP_RUNNING);
    }

    public final void startPagesActivity(MenuItem item) {
        PagesActivity.startPagesActivity(this, mCatalog, getCurrentPageNumber(), Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityUtility.ActivityAction.KEEP_RUNNING);
    }

    public final void startArticlesActivity(MenuItem item) {
        ArticlesActivity.startArticlesActivity(this, mCatalog, getCurrentPageNumber(), Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Passes the current search results on to the archive search, together with whether the
     * catalog has articles.
     */
    public final void startArchiveSearchActivity(MenuItem item) {
        SearchActivity.startArchiveSearchActivity(this, mSearchResult, mCatalog, mHasArticles);
    }
}
