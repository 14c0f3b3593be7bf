package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.listener.MultiTouchListener;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Triple;
import com.velrotor.reader.view.AbstractSpreadView;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

// Its job comes with the reader/spread issue.
public class SpreadActivity extends BaseActivity {

    /** The stored issue to show. */
    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    /** The kiosk item the issue was opened from. */
    public static final String EXTRA_PROVISIONAL = "com.velrotor.reader.provisional";
    /** The page to open the issue on. */
    public static final String EXTRA_PAGE_TO_OPEN_ON_START = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    /** The search whose hits are shown on the pages. */
    public static final String EXTRA_SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";
    /** The screen that started the reader. */
    public static final String EXTRA_CLASS_NAME = "com.velrotor.reader.class_name";

    /** How much the device can animate: page flips and zooms are animated on high performance only. */
    public enum Performance {
        HIGH_PERFORMANCE,
        LOW_PERFORMANCE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Triple<Integer, Integer, List<Glyph>>> cachedGlyphs = new LinkedList<>();
    private final int[] boundingBox = new int[4];
    private final ScreenReceiver screenReceiver = new ScreenReceiver();
    private SpreadModel spreadModel;
    private SpreadLoader spreadLoader;
    private AbstractSpreadView spreadView;
    private MultiTouchListener multiTouchListener;
    private boolean flipInProcess;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Opens a stored issue on a page, with the hits of a search (or none). */
    public static void startSpreadOnPage(BaseActivity activity, Catalog catalog, int page, SearchResultSet searchResultSet) {
        Intent intent = new Intent(activity, SpreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        putCatalog(intent, catalog);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, page);
        if (searchResultSet != null) {
            intent.putExtra(EXTRA_SEARCH_RESULT_SET, searchResultSet);
        }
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
        if (catalog > 0) {
            catalogID = databaseHelper.getCatalog(customer, catalog);
        } else {
            List<CatalogID> newest = databaseHelper.getCatalogs("1", "published DESC, catalog DESC",
                    "customer = '" + (customer == null ? "" : customer.replace("'", "''")) + "'");
            catalogID = newest != null && !newest.isEmpty() ? newest.get(0) : null;
        }
        if (catalogID != null) {
            startSpreadViewActivity(activity, catalogID, 1, ActivityUtility.ActivityAction.KEEP_RUNNING);
        }
    }

    public static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action) {
        startSpreadViewActivity(activity, catalogID, page, action, 0);
    }

    public static void startSpreadViewActivity(Activity activity, CatalogID catalogID, int page, ActivityUtility.ActivityAction action, int flags) {
        startSpreadViewActivity(activity, catalogID, page, action, null, null, null, flags);
    }

    /** Opens the stored issue of a kiosk item. */
    public static void startSpreadViewActivity(Activity activity, Provisional provisional, int page, ActivityUtility.ActivityAction action) {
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
        intent.addFlags(flags != 0 ? flags : Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SpreadModel.putExtra(intent, catalogID, page, searchResultSet, articleRefId);
        if (message != null && !message.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }
        intent.putExtra(EXTRA_CLASS_NAME, activity.getClass().toString());
        activity.startActivity(intent);
        ActivityUtility.ActivityAction.fulfill(activity, action);
    }

    /**
     * Opens the stored issue of a kiosk item once its download has started; posted on the UI thread.
     */
    public static class StartSpreadActivity implements Runnable {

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
            CatalogID catalogID = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext())
                    .getCatalog(provisional.getCustomer(), provisional.getCatalog());
            if (catalogID != null) {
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
        return spreadModel != null ? spreadModel.getCurrentPageNumber() : 1;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public boolean inLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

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

    /** Turns to the spread the model has moved to. Its job comes with the reader/spread issue. */
    public void flip(Direction direction) {
        flipInProcess = false;
        if (spreadView != null) {
            spreadView.invalidate();
        }
    }

    /** Shows the page's thumbnail while its full page loads. Its job comes with the reader/spread issue. */
    public void postDrawTemporaryThumbnail(boolean showAnimation) {
        if (spreadView != null) {
            spreadView.postInvalidate();
        }
    }

    /** Drops the spread view that a flip replaced. Its job comes with the reader/spread issue. */
    public void removeOldView() {
    }
}
