package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;

/**
 * The article list of the current layer: hands the downloaded issue on to the article list of the
 * old layer ({@link com.velrotor.reader.ArticlesActivity}), from its first page. The result of that
 * screen goes back to whoever started this one.
 */
public class ArticlesActivity extends BaseActivity {

    /** The issue whose articles are listed: its customer and catalog. */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give a null customer and catalog 0; when no catalog matches, the screen
        // just closes.
        CatalogID catalogID = DatabaseHelper.getDatabaseHelper().getCatalog(
                getIntent().getStringExtra(EXTRA_CUSTOMER), getIntent().getIntExtra(EXTRA_CATALOG_ID, 0));
        if (catalogID != null) {
            // FORWARD_RESULT hands the old screen's result to this activity's caller, which only
            // works because this one finishes right after.
            com.velrotor.reader.ArticlesActivity.startArticlesActivity(this, catalogID, 1, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        // Finishes in every case, so this screen never stays on the back stack.
        finish();
    }
}
