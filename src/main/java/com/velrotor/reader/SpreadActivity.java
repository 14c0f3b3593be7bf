/*
 * The static start methods build intents that name a stored issue, a page and optional search
 * hits. REORDER_TO_FRONT brings an already running reader forward, so these intents arrive either
 * in onCreate or in onNewIntent. Each path builds a SpreadModel, a SpreadLoader given the issue's
 * sections, and a first goToPage. flip puts a new view from SpreadViewFactory in front of the old
 * one, waits until the new view has a size, and then starts LoadPageThumbnailTask.
 * postDrawTemporaryThumbnail and removeOldView complete the flip. The handler, cached glyphs,
 * bounding box and flip flag are shared with helpers through getters. Taps reach onSpreadTap
 * through SpreadGestureListener, and every pause bookmarks the page.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.listener.MultiTouchListener;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.Triple;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.AbstractPageView;
import com.velrotor.reader.view.AbstractSpreadView;
import com.velrotor.reader.view.helpers.LoadPageThumbnailTask;
import com.velrotor.reader.view.helpers.SpreadActivityAnimations;
import com.velrotor.reader.view.helpers.SpreadViewFactory;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The spread reader: shows the pages of a stored issue one spread at a time (the thumbnail first, then the
 * backdrop with the vector text), turns them by swiping, zooms by pinching, and opens the article or
 * enrichment under a tap. Its menu opens the pages and sections overviews.
 */
public class SpreadActivity extends BaseActivity {

    /** The stored issue to show. */
    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    /** The kiosk item the issue was opened from. */
    public static final String EXTRA_PROVISIONAL = "com.velrotor.reader.provisional";
    /** The page to open the issue on. */
    public static final String EXTRA_PAGE_TO_OPEN_ON_START = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    /** The search whose hits are shown on the pages. */
    public static final String EXTRA_SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";
    /** The page the model opens on (the old layer's extra). */
    private static final String EXTRA_PAGE = "com.velrotor.reader.page";
    /** The screen that started the reader. */
    public static final String EXTRA_CLASS_NAME = "com.velrotor.reader.class_name";

    /** How much the device can animate: page flips and zooms are animated on high performance only. */
    public enum Performance {
        HIGH_PERFORMANCE,
        LOW_PERFORMANCE
    }

    /**
     * Bound to the main looper, so runnables posted through getHandler run on the UI thread,
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared with helpers through getCachedGlyphs. onNewIntent clears it when another issue is
     * loaded, because the cached entries are keyed by page numbers of the previous issue.
     */
    private final LinkedList<Triple<Integer, Integer, List<Glyph>>> cachedGlyphs = new LinkedList<>();
    /**
     * Handed out by reference from getBoundingBox, so helpers fill these four values in place
     * rather than replacing the array.
     */
    private final int[] boundingBox = new int[4];
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver();
    private SpreadModel spreadModel;
    private SpreadLoader spreadLoader;
    private AbstractSpreadView spreadView;
    private MultiTouchListener multiTouchListener;
    /**
     * Set at the start of flip. It is cleared by removeOldView, or by postDrawTemporaryThumbnail
     * when an animated first show has no old view.
     */
    private boolean flipInProcess;
    private ViewGroup spreadContainer;
    /**
     * The view a flip replaced. It stays in the container until removeOldView, which the next flip
     * and onDestroy also call.
     */
    private AbstractSpreadView oldSpreadView;
    private SpreadViewFactory spreadViewFactory;
    private SpreadActivityAnimations spreadActivityAnimations;
    /**
     * The latest thumbnail load. It is cancelled, with interruption, before each new flip and in
     * onDestroy.
     */
    private LoadPageThumbnailTask loadPageThumbnailTask;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Opens a stored issue on a page, with the hits of a search (or none). */
    public static void startSpreadOnPage(BaseActivity activity, Catalog catalog, int page, SearchResultSet searchResultSet) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        putCatalog(intent, catalog);
        // Unlike the overload below, the page is passed as given. usePageToOpenOnStart later
        // copies it to the extra the model reads.
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, page);
        if (searchResultSet != null) {
            intent.putExtra(EXTRA_SEARCH_RESULT_SET, searchResultSet);
        }
        // Class.toString gives "class " followed by the full name, so the extra holds that form,
        // not the bare class name.
        intent.putExtra(EXTRA_CLASS_NAME, activity.getClass().toString());
        activity.startActivity(intent);
    }

    /** Opens a stored issue of a kiosk item on a page, for a result to the caller. */
    public static void startSpreadOnPage(BaseActivity activity, Catalog catalog, ProvisionalKt.ProvisionalItem provisional,
            int page, int requestCode) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        putCatalog(intent, catalog);
        intent.putExtra(EXTRA_PROVISIONAL, (Serializable) provisional);
        // No page chosen (0): the issue opens on its first page.
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, Math.max(page, 1));
        intent.putExtra(EXTRA_CLASS_NAME, activity.getClass().toString());
        activity.startActivityForResult(intent, requestCode);
    }

    private static void putCatalog(Intent intent, Catalog catalog) {
        // The type is checked at run time: the catalog is put as a Parcelable if it is one,
        // otherwise cast to Serializable. A catalog that is neither throws ClassCastException, and
        // a null one is put as null.
        Object value = catalog;
        if (value instanceof Parcelable) {
            intent.putExtra(EXTRA_CATALOG, (Parcelable) value);
        } else {
            intent.putExtra(EXTRA_CATALOG, (Serializable) value);
        }
    }

    /**
     * Opens the demo issue of a customer (its newest one, or the given issue number) from the stored issues.
     */
    public static void startSpreadActivityWithDemoCatalog(Activity activity, String customer, int catalog) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
        CatalogID catalogID;
        // A positive number names the issue. Zero or a negative number picks the customer's newest
        // stored issue.
        if (catalog > 0) {
            catalogID = databaseHelper.getCatalog(customer, catalog);
        } else {
            // The issues are ordered by publication date, then issue number, both descending, so
            // entry 0 is the newest. Single quotes in the customer name are doubled to fit inside
            // the quoted literal, and a null customer is matched as an empty one.
            List<CatalogID> newest = databaseHelper.getCatalogs("1", "published DESC, catalog DESC",
                    "customer = '" + (customer == null ? "" : customer.replace("'", "''")) + "'");
            catalogID = newest != null && !newest.isEmpty() ? newest.get(0) : null;
        }
        // If no issue is found, nothing opens and the caller is not told.
        if (catalogID != null) {
            startSpreadViewActivity(activity, catalogID, 1, ActivityUtility.ActivityAction.KEEP_RUNNING);
        }
    }

    public static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action) {
        // Flags of 0 let the full method fall back to REORDER_TO_FRONT.
        startSpreadViewActivity(activity, catalogID, page, action, 0);
    }

    public static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action, int flags) {
        startSpreadViewActivity(activity, catalogID, page, action, null, null, null, flags);
    }

    /** Opens the stored issue of a kiosk item. */
    public static void startSpreadViewActivity(Activity activity, Provisional provisional, int page, ActivityUtility.ActivityAction action) {
        // The kiosk item's issue must already be stored; otherwise nothing opens.
        CatalogID catalogID = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext())
                .getCatalog(provisional.getCustomer(), provisional.getCatalog());
        if (catalogID != null) {
            startSpreadViewActivity(activity, catalogID, page, action);
        }
    }

    public static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action,
            String message, SearchResultSet searchResultSet, String articleRefId) {
        startSpreadViewActivity(activity, catalogID, page, action, message, searchResultSet, articleRefId, 0);
    }

    private static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action,
            String message, SearchResultSet searchResultSet, String articleRefId, int flags) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        // Caller flags replace the default instead of adding to it. For example, the sections list
        // passes CLEAR_TOP | SINGLE_TOP and gets only those two, without REORDER_TO_FRONT.
        intent.addFlags(flags != 0 ? flags : Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SpreadModel.putExtra(intent, catalogID, page, searchResultSet, articleRefId);
        // A null or empty message is not put in the intent.
        if (message != null && !message.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        intent.putExtra(EXTRA_CLASS_NAME, activity.getClass().toString());
        activity.startActivity(intent);
        // ActivityAction.fulfill applies the caller's chosen action to the calling activity once
        // the start call has been made.
        ActivityUtility.ActivityAction.fulfill(activity, action);
    }

    /**
     * Opens the stored issue of a kiosk item once its download has started; posted on the UI thread.
     */
    public static class StartSpreadActivity implements Runnable {

        /**
         * A soft reference, so the pending runnable does not by itself keep the activity
         * reachable. If the activity has been collected by the time run executes, nothing happens.
         */
        private final java.lang.ref.SoftReference<Activity> activityReference;
        private final Provisional provisional;
        private final String message;
        private final int page;
        private final SearchResultSet searchResultSet;
        private final String articleRefId;

        public StartSpreadActivity(Activity activity, Provisional provisional, String message, int page) {
            this(activity, provisional, message, page, null, null);
        }

        public StartSpreadActivity(Activity activity, Provisional provisional, String message, int page, String articleRefId) {
            this(activity, provisional, message, page, null, articleRefId);
        }

        public StartSpreadActivity(Activity activity, Provisional provisional, String message, int page,
                SearchResultSet searchResultSet, String articleRefId) {
            this.activityReference = new java.lang.ref.SoftReference<>(activity);
            this.provisional = provisional;
            this.message = message;
            this.page = page;
            this.searchResultSet = searchResultSet;
            this.articleRefId = articleRefId;
        }

        @Override
        public void run() {
            Activity activity = activityReference.get();
            if (activity == null || provisional == null) {
                return;
            }
            // The issue is looked up when the runnable runs, not when it is built, so an issue
            // stored in between is found.
            CatalogID catalogID = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext())
                    .getCatalog(provisional.getCustomer(), provisional.getCatalog());
            if (catalogID != null) {
                // KEEP_RUNNING leaves the posting activity open behind the reader.
                startSpreadViewActivity(activity, catalogID, page, ActivityUtility.ActivityAction.KEEP_RUNNING,
                        message, searchResultSet, articleRefId);
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public SpreadModel getSpreadModel() {
        return spreadModel;
    }

    public SpreadLoader getSpreadLoader() {
        return spreadLoader;
    }

    public AbstractSpreadView getSpreadView() {
        return spreadView;
    }

    public MultiTouchListener getMultiTouchListener() {
        return multiTouchListener;
    }

    public ScreenReceiver getScreenReceiver() {
        return screenReceiver;
    }

    public CatalogID getCatalogID() {
        return spreadModel != null ? spreadModel.getCatalogID() : null;
    }

    public int getCurrentPageNumber() {
        // Before a model exists, page 1 is reported.
        return spreadModel != null ? spreadModel.getCurrentPageNumber() : 1;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public boolean inLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * LOW_PERFORMANCE is returned for every device, whatever its display or hardware.
     */
    public Performance getPerformance() {
        return Performance.LOW_PERFORMANCE;
    }

    /** The vector glyphs of the pages read last, newest first: (page, page delta, glyphs). */
    public LinkedList<Triple<Integer, Integer, List<Glyph>>> getCachedGlyphs() {
        return cachedGlyphs;
    }

    /** The offset and size (x, y, width, height) of the vector data of the page shown. */
    public int[] getBoundingBox() {
        return boundingBox;
    }

    public boolean isFlipInProcess() {
        return flipInProcess;
    }

    public boolean showHitzoneIndicator() {
        return getResources().getBoolean(R.bool.show_hit_zones);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_activity);
        spreadContainer = (ViewGroup) findViewById(R.id.spread_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // This must run before spreadModel.onIntent below, which reads the page from the intent.
        // Without it, a page named only by EXTRA_PAGE_TO_OPEN_ON_START would not reach the model.
        usePageToOpenOnStart(intent);
        multiTouchListener = new MultiTouchListener(this);
        // SpreadGestureListener receives only the events the multi-touch listener forwards to its
        // detector, and it holds the activity weakly.
        multiTouchListener.setGestureDetector(new GestureDetector(this, new SpreadGestureListener(this)));
        spreadModel = new SpreadModel(this);
        // The model also gets the saved state, which onSaveInstanceState fills only once a view
        // has been shown.
        spreadModel.onIntent(intent, savedInstanceState);
        // The loader is built after the model because it takes the model and the model's catalog.
        spreadLoader = new SpreadLoader(getApplicationContext(), spreadModel, spreadModel.getCatalogID());
        spreadLoader.setSections(DatabaseHelper.getDatabaseHelper(getApplicationContext()).getSections(spreadModel.getCatalogID()));
        spreadViewFactory = new SpreadViewFactory(this);
        spreadActivityAnimations = new SpreadActivityAnimations(this);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        // Called last, after the loader, view factory, animations and receiver are set up.
        spreadModel.goToPage();
    }

    /** The callers of the new layer name the page to open on by EXTRA_PAGE_TO_OPEN_ON_START; the model reads the old extra. */
    private static void usePageToOpenOnStart(Intent intent) {
        // An EXTRA_PAGE already present wins. For example, an intent carrying only
        // EXTRA_PAGE_TO_OPEN_ON_START = 7 gets EXTRA_PAGE = 7; with neither extra, nothing is
        // added.
        if (!intent.hasExtra(EXTRA_PAGE) && intent.hasExtra(EXTRA_PAGE_TO_OPEN_ON_START)) {
            intent.putExtra(EXTRA_PAGE, intent.getIntExtra(EXTRA_PAGE_TO_OPEN_ON_START, 1));
        }
    }

    /** The reader is started again: it opens the issue the intent names, or (an overview chose a page) turns to that page. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this newer intent instead of the one that created the
        // activity.
        setIntent(intent);
        usePageToOpenOnStart(intent);
        // -1 means no page was named, which skips the plain page turn at the end.
        int page = intent.getIntExtra(EXTRA_PAGE, -1);
        if (spreadModel != null) {
            // A trial model is read from the new intent, with no saved state, only to compare its
            // issue and hits with those shown.
            SpreadModel newModel = new SpreadModel(this);
            newModel.onIntent(intent, null);
            CatalogID shown = spreadModel.getCatalogID();
            CatalogID named = newModel.getCatalogID();
            // The shown model is replaced when the intent names an issue and either carries search
            // hits, nothing is shown yet, or the customer or issue number differs. For example,
            // the same issue with page 12 and no hits keeps the model and just turns to page 12.
            if (named != null && (newModel.getSearchResultSet() != null || shown == null
                    || named.getCatalog() != shown.getCatalog() || !named.getCustomer().equals(shown.getCustomer()))) {
                spreadModel.onDestroy();
                spreadModel = newModel;
                // The glyph cache, loader and sections all belong to one issue, so they are
                // rebuilt for the new one.
                cachedGlyphs.clear();
                spreadLoader = new SpreadLoader(getApplicationContext(), spreadModel, spreadModel.getCatalogID());
                spreadLoader.setSections(DatabaseHelper.getDatabaseHelper(getApplicationContext()).getSections(spreadModel.getCatalogID()));
                spreadModel.goToPage();
                return;
            }
            // The unused trial model is destroyed, like any model that is dropped.
            newModel.onDestroy();
        }
        // Without a model, or without a page of at least 1, nothing is turned.
        if (spreadModel != null && page >= 1) {
            spreadModel.goToPage(page);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Until a spread view exists, none of the model's state is saved.
        if (spreadModel != null && spreadView != null) {
            spreadModel.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bookmark is taken on every pause, including before the screen is destroyed.
        bookmarkCurrentPage();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (loadPageThumbnailTask != null) {
            // true interrupts the load if it is already running.
            loadPageThumbnailTask.cancel(true);
        }
        // The leftover view from a flip is torn down before the current view.
        removeOldView();
        if (spreadView != null) {
            spreadView.stop();
            spreadView.cleanup();
            spreadView.destroy();
        }
        if (spreadModel != null) {
            spreadModel.onDestroy();
        }
        super.onDestroy();
    }

    /** Keeps the page read, so that the issue opens on it next time. */
    private void bookmarkCurrentPage() {
        final CatalogID catalogID = getCatalogID();
        if (catalogID == null) {
            return;
        }
        // The bookmark is set on the in-memory CatalogID at once. The database write runs on a
        // separate thread so the pause does not wait for it.
        catalogID.setBookmark(getCurrentPageNumber(), CatalogID.Bookmark.Page);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getDatabaseHelper(getApplicationContext()).updateCatalogBookmark(catalogID);
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.spread_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_pages) {
            // Both overviews get the issue and page shown now.
            PagesOverviewActivity.start(this, getCatalogID(), getCurrentPageNumber());
            return true;
        } else if (id == R.id.menu_sections) {
            SectionsOverviewActivity.start(this, getCatalogID(), getCurrentPageNumber());
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Turns to the spread the model has moved to: a new view for it replaces the one shown. */
    public void flip(Direction direction) {
        flipInProcess = true;
        // The view left over from an earlier flip is dropped before the current view becomes the
        // old one, so at most two spread views sit in the container.
        removeOldView();
        if (loadPageThumbnailTask != null) {
            loadPageThumbnailTask.cancel(true);
        }
        // The current view becomes the old one. It is stopped but stays visible until the new view
        // is shown and removeOldView runs.
        oldSpreadView = spreadView;
        if (oldSpreadView != null) {
            oldSpreadView.stop();
        }
        AbstractSpreadView newView = spreadViewFactory.createView(direction);
        newView.reInitialize();
        // The views place their bitmaps by their own image matrix.
        newView.setScaleType(ImageView.ScaleType.MATRIX);
        newView.setOnTouchListener(multiTouchListener);
        // Added last, the new view fills the frame and is drawn above the old one.
        spreadContainer.addView(newView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        spreadView = newView;
        setSpinnerState(true);
        loadWhenLaidOut(newView);
    }

    /** The view places its page by its own size: the page loads once the view has one. */
    private void loadWhenLaidOut(final AbstractSpreadView view) {
        // A view that already has a size loads at once. Otherwise a listener waits for its first
        // non-zero layout.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            loadPageThumbnailTask = new LoadPageThumbnailTask(this);
            loadPageThumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Layout can run many times. The listener acts on the first layout with a width
                // and height, removes itself, and loads only if this view is still the current
                // one. A view replaced by a later flip before its layout loads nothing.
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    v.removeOnLayoutChangeListener(this);
                    if (v == spreadView) {
                        // The view now has a size, so this call takes the first branch and starts
                        // the task.
                        loadWhenLaidOut(view);
                    }
                }
            }
        });
    }

    /**
     * Shows the page's thumbnail while its full page loads; the first time for a spread it brings the new view in
     * (animated on high performance) and the old one out.
     */
    public void postDrawTemporaryThumbnail(boolean showAnimation) {
        if (spreadView == null) {
            return;
        }
        if (showAnimation) {
            spreadActivityAnimations.createPageAnimations(spreadView, oldSpreadView);
            // With no old view, as for the first spread, there is nothing for removeOldView to
            // finish, so the flag is cleared here.
            if (oldSpreadView == null) {
                flipInProcess = false;
            }
        }
        if (getSupportActionBar() != null && spreadModel != null) {
            // The action bar title follows the page being shown.
            getSupportActionBar().setTitle(spreadModel.getPageTitle());
        }
        spreadView.setVisibility(View.VISIBLE);
        // postInvalidate only schedules the redraw, so it also works when called off the UI
        // thread.
        spreadView.postInvalidate();
    }

    /** Drops the spread view that a flip replaced. */
    public void removeOldView() {
        // The field is cleared before any teardown, so a second call finds nothing to remove and
        // only resets the flag.
        AbstractSpreadView view = oldSpreadView;
        oldSpreadView = null;
        if (view != null) {
            view.clearAnimation();
            spreadContainer.removeView(view);
            view.cleanup();
            view.destroy();
        }
        flipInProcess = false;
    }

    /**
     * A tap on the spread: the zone under it opens what it links to (the article of a hit zone, the address of an
     * enrichment).
     *
     * @return true when the tap hit a zone
     */
    boolean onSpreadTap(float x, float y) {
        AbstractSpreadView view = spreadView;
        // A view that is busy ignores taps. Returning false leaves the tap unhandled.
        if (view == null || view.isDoingWork()) {
            return false;
        }
        // The touch slop is scaled to the screen density and used as the tolerance for hitting a
        // zone.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // The zone is found first, for the same point and slop. Only page views have zones; other
        // views give null.
        Zone zone = view instanceof AbstractPageView ? ((AbstractPageView) view).getZoneAt(x, y, touchSlop) : null;
        // The view decides whether the click counts. If it does not, nothing opens, even over a
        // zone.
        if (!view.onClick(x, y, touchSlop)) {
            return false;
        }
        if (zone instanceof Enrichment) {
            String url = ((Enrichment) zone).getUrl();
            // The click is tracked before the browser opens.
            TrackingUtilities.getTracker().trackUrl(getCatalogID(), url, TrackingInterface.Type.HotspotExternal,
                    TrackingInterface.Action.Click);
            WebPageActivity.startExternalBrowser(this, url);
        } else if (zone instanceof HitZone) {
            Article article = getArticle((HitZone) zone);
            if (article != null) {
                startArticle(article);
            }
        }
        // This returns true even when a hit zone has no article, because the view took the click.
        return true;
    }

    private Article getArticle(HitZone zone) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
        List<Article> articles = databaseHelper.getArticles(getCatalogID(),
                "refid = " + DatabaseUtils.sqlEscapeString(String.valueOf(zone.getRefID())));
        if (articles != null && !articles.isEmpty()) {
            return articles.get(0);
        }
        // With no direct match, the parent article of that reference is tried. This may still
        // return null.
        return databaseHelper.getParentArticle(getCatalogID(), zone.getRefID());
    }

    /** Opens the article reader on the article, as the kiosk opens an article of a stored issue. */
    private void startArticle(Article article) {
        CatalogID catalogID = getCatalogID();
        Intent intent = new Intent(this, DynamicArticleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(DynamicArticleActivity.EXTRA_CUSTOMER, catalogID.getCustomer());
        intent.putExtra(DynamicArticleActivity.EXTRA_CATALOG_ID, catalogID.getCatalog());
        intent.putExtra(DynamicArticleActivity.EXTRA_TYPE, 1);
        intent.putExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF, article.getRefID());
        startActivity(intent);
    }

    /** The taps on the spread; drags and pinches are the multi-touch listener's. */
    private static class SpreadGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A weak reference, so the gesture detector does not keep the activity reachable. Once the
         * activity is collected, taps return false.
         */
        private final java.lang.ref.WeakReference<SpreadActivity> activityReference;

        SpreadGestureListener(SpreadActivity spreadActivity) {
            activityReference = new java.lang.ref.WeakReference<>(spreadActivity);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            SpreadActivity spreadActivity = activityReference.get();
            // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
            // tap, so a double tap opens nothing.
            return spreadActivity != null && spreadActivity.onSpreadTap(e.getX(), e.getY());
        }
    }
}
