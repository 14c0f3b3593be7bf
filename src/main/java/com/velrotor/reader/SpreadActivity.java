package com.velrotor.reader;

import android.content.Intent;
import android.os.Parcelable;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.SearchResultSet;

import java.io.Serializable;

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
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, page);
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
}
