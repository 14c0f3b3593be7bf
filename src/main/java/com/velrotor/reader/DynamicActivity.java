package com.velrotor.reader;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;

// Its job comes with the reader (dynamic view) issue.
public class DynamicActivity extends BaseActivity {

    /** The issue shown (customer, catalog) and the spread to show first. */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_SPREAD = "extra_spread";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
