package com.velrotor.reader;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;

// Its job comes with the article issue.
public class DynamicArticleActivity extends BaseActivity {

    /** The issue (customer, catalog) and the article (its reference) that the screen shows. */
    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ARTICLE_REF = "extra_article_ref";
    public static final String EXTRA_ARTICLES = "extra_articles";
    public static final String EXTRA_HIGHLIGHTS = "extra_highlights";
    /** Started from a kiosk teaser or the library rather than from the reader. */
    public static final String EXTRA_FROM_TEASER_OR_LIBRARY = "extra_from_teaser_or_library";
    public static final String EXTRA_REORDER_ARTICLE_TO_FRONT = "extra_reorder_article_to_front";
    /** Where the article was opened from, for tracking. */
    public static final String EXTRA_TAGGING_SOURCE = "tagging_source";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
