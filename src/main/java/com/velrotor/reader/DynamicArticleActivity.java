package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.XMLSearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The article screen of the current layer: finds the article of a downloaded issue from its
 * customer, catalog and reference, and hands it on to the article screen of the old layer
 * ({@link ArticleActivity}), which shows it and swipes on through the issue. The result of that
 * screen goes back to whoever started this one.
 */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
        // A missing catalog extra reads as 0, and a missing customer as null. Either way the
        // lookup may find no catalog, and then the screen only closes.
        CatalogID catalogID = databaseHelper.getCatalog(intent.getStringExtra(EXTRA_CUSTOMER), intent.getIntExtra(EXTRA_CATALOG_ID, 0));
        String articleRef = intent.getStringExtra(EXTRA_ARTICLE_REF);
        Article article = null;
        if (catalogID != null && articleRef != null) {
            // Looks for the reference among all of the issue's articles, and the first match wins.
            for (Article candidate : databaseHelper.getArticles(catalogID, null)) {
                if (articleRef.equals(candidate.getRefID())) {
                    article = candidate;
                    break;
                }
            }
            // If no article carries the reference itself, the article it belongs under is looked
            // up instead.
            if (article == null) {
                article = databaseHelper.getParentArticle(catalogID, articleRef);
            }
        }
        if (article != null) {
            Intent articleIntent = new Intent(this, ArticleActivity.class);
            // Passes the article screen's result straight to whoever started this screen, since
            // this one finishes right away.
            articleIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            articleIntent.putExtra("com.velrotor.reader.article", article);
            // A list of found articles (library search) is what the article screen swipes through
            @SuppressWarnings("unchecked")
            List<Article> articles = (List<Article>) intent.getSerializableExtra(EXTRA_ARTICLES);
            if (articles != null && !articles.isEmpty()) {
                List<String> highlights = intent.getStringArrayListExtra(EXTRA_HIGHLIGHTS);
                // Joins the highlights with spaces to make the query, for example ["tax",
                // "reform"] gives "tax reform". Without highlights the query is empty.
                String query = highlights != null ? TextUtils.join(" ", highlights) : "";
                // The article screen gets its own ArrayList of the found articles, not the list
                // from the intent.
                articleIntent.putExtra("com.velrotor.reader.search_result_set", new XMLSearchResultSet(query, new ArrayList<>(articles)));
            }
            startActivity(articleIntent);
        }
        // Closes in every case. When no article is found, nothing is shown.
        finish();
    }
}
