package com.velrotor.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.activityhelper.SearchShowSnippet;
import com.velrotor.reader.fragments.UpdateObserver;
import com.velrotor.reader.fragments.helper.RequestArchiveSearchResults;
import com.velrotor.reader.fragments.search.ArchiveSearchResultFragment;
import com.velrotor.reader.fragments.search.SearchInterfaceFragment;
import com.velrotor.reader.fragments.search.XMLSearchResultFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.content.search.XMLSearchResultSet;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * The old layer's search screen: the search field ({@code SearchInterfaceFragment}) with the hits in
 * the articles ({@code XMLSearchResultFragment}) or in the archive
 * ({@code ArchiveSearchResultFragment}); a hit opens its article or its archive snippet.
 */
public class SearchActivity extends AbstractServerActivity implements SearchShowSnippet {

    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_HAS_ARTICLE = "com.velrotor.reader.has_article";
    public static final String EXTRA_QUERY = "com.velrotor.reader.query";
    public static final String EXTRA_SPREAD_SEARCH = "com.velrotor.reader.SPREAD_SEARCH";
    public static final String EXTRA_ARCHIVE_SEARCH = "com.velrotor.reader.archive_search";
    public static final String EXTRA_RESULT_SET = "com.velrotor.reader.search_result_set";
    public static final String EXTRA_CUSTOMER_PREFIX = "com.velrotor.reader.customer_prefix";

    private CatalogID catalogID;
    private String query;
    private boolean hasArticles;
    private boolean spreadSearch;
    private boolean archiveSearch;
    private SearchResultSet resultSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        catalogID = ActivityUtility.get(intent, savedInstanceState, EXTRA_CATALOG);
        query = ActivityUtility.get(intent, savedInstanceState, EXTRA_QUERY, (String) null);
        hasArticles = ActivityUtility.get(intent, savedInstanceState, EXTRA_HAS_ARTICLE, false);
        spreadSearch = ActivityUtility.get(intent, savedInstanceState, EXTRA_SPREAD_SEARCH, false);
        archiveSearch = ActivityUtility.get(intent, savedInstanceState, EXTRA_ARCHIVE_SEARCH, false);
        resultSet = ActivityUtility.get(intent, savedInstanceState, EXTRA_RESULT_SET);
        ActivityUtility.addIndeterminateProgress(this);
        setContentView(R.layout.search_layout);

        if (savedInstanceState == null) {
            Fragment results = searchLocal()
                    ? XMLSearchResultFragment.newInstance(catalogID, query)
                    : ArchiveSearchResultFragment.newInstance(resultSet instanceof ArchiveSearchResultSet ? (ArchiveSearchResultSet) resultSet : null);
            getFragmentManager().beginTransaction()
                    .add(R.id.search_interface_fragment, new SearchInterfaceFragment())
                    .add(R.id.search_results_fragment, results)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CATALOG, catalogID);
        outState.putString(EXTRA_QUERY, query);
        outState.putBoolean(EXTRA_HAS_ARTICLE, hasArticles);
        outState.putBoolean(EXTRA_SPREAD_SEARCH, spreadSearch);
        outState.putBoolean(EXTRA_ARCHIVE_SEARCH, archiveSearch);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** Whether the hits and the article they open are shown side by side. */
    public boolean isDualPane() {
        return false;
    }

    /** Whether the search started from the page reader (its hits are shown on the pages). */
    public boolean isSpreadSearch() {
        return spreadSearch;
    }

    /** Whether the search looks in the issue's own articles rather than in the archive. */
    public boolean searchLocal() {
        return !archiveSearch && hasArticles && catalogID != null;
    }

    /** A new query typed in the search field: the hits are looked up anew. */
    public void update(String query) {
        setQuery(query);
        notifyResults(query);
    }

    /** New hits (of the issue or of the archive). */
    public void update(SearchResultSet resultSet) {
        this.resultSet = resultSet;
        if (resultSet != null && resultSet.getQuery() != null) {
            setQuery(resultSet.getQuery());
        }
        notifyResults(resultSet);
    }

    public void update(ArchiveSearchResultSet resultSet) {
        update((SearchResultSet) resultSet);
    }

    /** The hits shown now, or null. */
    public SearchResultSet getResultSet() {
        return resultSet;
    }

    /** Asks for the archive's next hits from this offset on. */
    public void requestArchiveSearchResults(int offset) {
        Fragment searchInterface = getFragmentManager().findFragmentById(R.id.search_interface_fragment);
        if (searchInterface instanceof RequestArchiveSearchResults) {
            ((RequestArchiveSearchResults) searchInterface).requestArchiveSearchResults(offset);
        }
    }

    /** Hands the new query or hits to the list of hits, once it shows (the archive's list is set up as it starts). */
    private void notifyResults(Object update) {
        Fragment results = getFragmentManager().findFragmentById(R.id.search_results_fragment);
        boolean ready = results instanceof ArchiveSearchResultFragment ? results.isResumed() : results != null && results.getView() != null;
        if (update != null && results instanceof UpdateObserver && ready) {
            ((UpdateObserver) results).update(update);
        }
    }

    /** Opens an article found in the issue. */
    public void showSnippet(XMLSearchResultSet resultSet, Article article) {
        ArticleActivity.startArticleActivity(this, article, resultSet, ActivityUtility.ActivityAction.KEEP_RUNNING);
    }

    /** Opens an archive hit on its page. */
    @Override
    public void showSnippet(SearchResultSet resultSet, SearchResult result) {
        if (resultSet instanceof ArchiveSearchResultSet && result instanceof ArchiveSearchResult) {
            ArchiveSnippetActivity.startArchiveSnippetActivity(this, (ArchiveSearchResultSet) resultSet, (ArchiveSearchResult) result);
        }
    }

    /** Searches the archive from a reader screen, starting from its hits in the issue. */
    public static void startArchiveSearchActivity(Activity activity, SearchResultSet resultSet, CatalogID catalogID, boolean hasArticles) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalogID);
        intent.putExtra(EXTRA_HAS_ARTICLE, hasArticles);
        intent.putExtra(EXTRA_ARCHIVE_SEARCH, true);
        if (resultSet != null) {
            intent.putExtra(EXTRA_RESULT_SET, resultSet);
            intent.putExtra(EXTRA_QUERY, resultSet.getQuery());
        }
        activity.startActivity(intent);
    }

    /** Searches the archive of a customer (from the kiosk). */
    public static void startArchiveSearchActivity(Activity activity, String customerPrefix) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_PREFIX, customerPrefix);
        intent.putExtra(EXTRA_ARCHIVE_SEARCH, true);
        activity.startActivity(intent);
    }
}
