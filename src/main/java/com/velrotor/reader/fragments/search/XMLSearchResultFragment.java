/*
 * Shows full-text search results from the local database in a list and passes a chosen article to
 * the hosting search activity. onCreateView builds the adapter, then onViewCreated reads the
 * catalog, query and selected position (from saved state or fragment arguments, with the launching
 * intent taking part), runs the lookup and reports a statistic. showResults needs both the adapter
 * and the fragment view, so it can only run after onCreateView. update re-runs the lookup for a
 * new query, and a click or long click records the position and opens that article.
 */
package com.velrotor.reader.fragments.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.content.search.XMLSearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.network.SearchResultReporting;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.adapters.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for search results.
 * <p>
 * Implementation to support data model {@link XMLSearchResultSet}.
 * </p>
 */
public class XMLSearchResultFragment extends AbstractSearchResultsFragment {

    private static final String TAG = XMLSearchResultFragment.class.toString();

    public static final String FTS_TABLE_NAME = "fts_table";
    /**
     * SQLite FTS3 virtual table with ten columns holding the searchable article fields; FTS3
     * indexes every column for MATCH queries.
     */
    public static final String CREATE_VIRTUAL_FTS_TABLE = "CREATE VIRTUAL TABLE " + FTS_TABLE_NAME + " USING FTS3 (" //
            + "article_id, " //
            + "catalogID, " //
            + "title, " //
            + "blurb, " //
            + "content, " //
            + "byline, " //
            + "extra, " //
            + "subtitle, " //
            + "image_captions, " //
            + "supertitle);";

    /**
     * Created in onCreateView and null before that, which is why reportStatistic checks it for
     * null.
     */
    private SearchResultAdapter<Article> adapter;

    /**
     * User has picked another instance - null default.
     */
    private CatalogID catalogID = null;
    /**
     * Refilled by showResults and wrapped with the query into an XMLSearchResultSet when an
     * article is shown.
     */
    private final List<Article> articles = new ArrayList<Article>();
    /**
     * For user's look & feel: What you searched for.
     */
    private String query;
    /**
     * Saved and restored across recreation so showResults can reopen the same article in dual pane
     * mode.
     */
    private int lastSelectedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.search_results_layout, viewGroup, false);
        final ListView lv = (ListView) view.findViewById(R.id.search_results_list_view);

        final Context context = getActivity().getApplicationContext();

        // Get stuff ready
        adapter = new SearchResultAdapter<Article>(context, R.layout.search_article_item, articles, query);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnSearchItemClickListener());
        lv.setOnItemLongClickListener(new OnSearchItemLongClickListener());
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Must come first: showResults searches with the query and catalog that this sets.
        handleArguments(savedInstanceState);
        showResults(lastSelectedPosition);
        // Runs after showResults so the reported count is the number of hits just loaded.
        reportStatistic();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones handleBundle reads back through ActivityUtility.get.
        outState.putString("com.velrotor.reader.query", query);
        outState.putSerializable("com.velrotor.reader.catalog", catalogID);
        outState.putInt("com.velrotor.reader.selected_position", lastSelectedPosition);
    }

    @Override
    public void update(Object object) {
        if (object instanceof SearchResultSet) {
            query = ((SearchResultSet) object).getQuery();
        } else {
            query = (String) object;
        }
        showResults(0);
    }

    // *********************
    // *** Main Helpers ***
    // *********************

    /**
     * Track search results.
     */
    private void reportStatistic() {
        // A set catalog means the search was limited to one catalog (Current); null means a search
        // over all local content (Local).
        final TrackingInterface.Action action = (catalogID != null) //
                ? TrackingInterface.Action.Current //
                : TrackingInterface.Action.Local;
        final SearchResultReporting reporting = new SearchResultReporting(catalogID, action);
        reporting.setCount((adapter == null) //
                ? 0 //
                : adapter.getCount());
        reporting.setQuery(query);
        reporting.report();
    }

    private void handleArguments(final Bundle savedInstanceState) {
        // Saved state takes priority over the arguments from newInstance, so values changed since
        // creation survive a restore.
        if (savedInstanceState != null) {
            handleBundle(savedInstanceState);
        } else {
            handleBundle(getArguments());
        }
    }

    private void handleBundle(final Bundle bundle) {
        final Intent intent = getActivity().getIntent();
        // A catalog passed in the search app data takes precedence; the intent or bundle is
        // consulted only when that yields nothing.
        final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        if (appData != null) {
            catalogID = (CatalogID) appData.getSerializable("com.velrotor.reader.catalog");
        }
        if (catalogID == null) {
            catalogID = (CatalogID) ActivityUtility.get(intent, bundle, "com.velrotor.reader.catalog");
        }
        // When the activity was started by ACTION_SEARCH, the query always comes from the intent
        // and is saved as a suggestion again, even on a restore. In every other case it comes from
        // the intent or bundle and defaults to "".
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            saveSuggestion();
        } else {
            query = ActivityUtility.get(intent, bundle, "com.velrotor.reader.query", "");
        }
        lastSelectedPosition = ActivityUtility.get(intent, bundle, "com.velrotor.reader.selected_position", 0);
    }

    /**
     * Do database lookup, present results, and possibly display an article.
     *
     * @param position Article to present if dual pane
     */
    private void showResults(final int position) {
        final SearchActivity activity = ((SearchActivity) getActivity());
        final Context context = getActivity().getApplicationContext();
        // The lookup runs synchronously on the calling thread and is filtered by catalogID.
        final DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
        final TextView noResults = (TextView) getView().findViewById(R.id.no_results);
        final List<Article> foundArticles = dbHelper.search(query, catalogID);

        // Update the (shown) query
        adapter.setQuery(query);
        adapter.setCatalogID(catalogID);

        // With no hits the label is shown and the adapter emptied; nothing is opened in the second
        // pane.
        if (foundArticles.isEmpty()) {
            noResults.setVisibility(View.VISIBLE);
            adapter.clear();
        } else {
            noResults.setVisibility(View.GONE);
            // articles is refreshed before the adapter so that showArticle builds its result set
            // from the same list the adapter shows.
            articles.clear();
            articles.addAll(foundArticles);
            adapter.clear();
            for (final Article a : foundArticles) {
                adapter.add(a);
            }
            // Dual pane: present the article at the given position
            if (activity.isDualPane()) {
                showArticle(position);
            }
        }
        // Refreshes the list in both branches.
        adapter.notifyDataSetChanged();
    }

    /**
     * Store query, so auto complete can hint previous searches.
     */
    private void saveSuggestion() {
        final Context context = getActivity().getApplicationContext();
        // Mode 1 is the queries-only mode of SearchRecentSuggestionsProvider; it must match the
        // mode the provider is set up with, and only the query is stored, with no second line.
        final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                ArticleHistorySuggestionsProvider.AUTHORITY, 1);
        suggestions.saveRecentQuery(query, null);
    }

    // *********************
    // *** Click Helpers ***
    // *********************

    /**
     * Presents an article.
     *
     * @param position Content to fetch
     */
    private void startArticleActivity(final int position) {
        // Stored before showing so that onSaveInstanceState keeps the user's choice.
        lastSelectedPosition = position;
        showArticle(position);
    }

    /**
     * Present the article at the given position.
     *
     * @param position Article to present in right hand fragment
     * @see SearchActivity#showSnippet
     */
    private void showArticle(final int position) {
        final SearchActivity activity = ((SearchActivity) getActivity());
        // The snippet receives the whole result set for the current query along with the chosen
        // article.
        final XMLSearchResultSet source = new XMLSearchResultSet(query, articles);
        final Article article = adapter.getItem(position);
        activity.showSnippet(source, article);
    }

    /**
     * Class handling single click of Articles in the list.
     */
    private class OnSearchItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
            // A click and a long click do the same thing.
            startArticleActivity(position);
        }
    }

    /**
     * Class handling long click of Articles in the list.
     */
    private class OnSearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
            startArticleActivity(position);
            // Returning true consumes the long press, so no further long-click handling such as a
            // context menu follows.
            return true;
        }
    }

    /**
     * The arguments are read by handleBundle when there is no saved state; no position is stored,
     * so the selection starts at 0.
     */
    public static XMLSearchResultFragment newInstance(final CatalogID catalogID, final String query){
        final XMLSearchResultFragment fragment = new XMLSearchResultFragment();
        final Bundle args = new Bundle();
        args.putSerializable("com.velrotor.reader.catalog", catalogID);
        args.putString("com.velrotor.reader.query", query);
        fragment.setArguments(args);
        return fragment;
    }
}
