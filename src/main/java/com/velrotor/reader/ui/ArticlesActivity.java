package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

// Its job comes with the article issue.
public class ArticlesActivity extends BaseActivity {

    /** The issue whose articles are listed: its customer and catalog. */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
