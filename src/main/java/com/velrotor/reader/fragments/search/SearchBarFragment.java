/*
 * Shows a search bar over the reader with a hit count label, a clear button and previous/next
 * buttons that jump between search hits around the current spread. The host activity must
 * implement both SearchBarInterface and SpreadNavigationInterface, because the fragment casts
 * getActivity() to each. onViewCreated restores the result set from saved state or arguments, then
 * wires the buttons. Each successful jump recomputes the neighbouring hits. Label text passed to
 * updateText before the view exists is cached and applied when the view is created.
 */
package com.velrotor.reader.fragments.search;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadNavigationInterface;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.List;

public class SearchBarFragment extends Fragment {

    private static final String TAG = SearchBarFragment.class.toString();
    private View clearResults;
    private TextView searchResults;
    /**
     * Holds the last label text, so a call to updateText made before onCreateView is not lost.
     */
    private String searchResultsText;
    private View previous;
    /**
     * Set by setResultBefore and read by the previous button's click handler.
     */
    private SearchResult previousResult;
    private View next;
    /**
     * Set by setResultsAfter and read by the next button's click handler.
     */
    private SearchResult nextResult;
    private SearchResultSet searchResultSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_bar_layout, container, false);

        // Consume touches so they don't reach the views underneath the bar
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks every touch as handled, so it stops at the bar.
                return true;
            }
        });


        searchResults = (TextView) view.findViewById(R.id.search_results);
        // Applies text cached by an earlier updateText call, which could not reach the label
        // because it did not exist yet.
        if (searchResultsText != null) {
            searchResults.setText(searchResultsText);
        }
        clearResults = view.findViewById(R.id.clear_search);

        previous = view.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToResult(previousResult);
            }
        });

        next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToResult(nextResult);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // handleIntent must run first, because setupSearchResultListListener reads the
        // searchResultSet that it fills in.
        handleIntent(savedInstanceState);
        setupClearSearch();
        setupNavigateButtons();
        setupSearchResultListListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as newInstance and handleBundle, so a recreated fragment finds this
        // set in savedInstanceState.
        outState.putSerializable("com.velrotor.reader.search_result_set", searchResultSet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousResult = null;
        nextResult = null;
        searchResultSet = null;
    }

    public void updateText(Context c, int numHitslayouts, int maxhits) {
        // For example, with numHitslayouts 3 and maxhits 40, the plural form for 3 is formatted
        // with 3, then a space, then of_results formatted with 40.
        searchResultsText = c.getResources().getQuantityString(R.plurals.showing_search_results_of, numHitslayouts, numHitslayouts) + " " + c.getString(R.string.of_results, maxhits);
        if (searchResults != null) {
            searchResults.setText(searchResultsText);
        }
    }


    private void setupSearchResultListListener() {
        // Only archive result sets make the label clickable to open the result list dialog; for
        // any other set the label gets no listener.
        if (searchResultSet != null && searchResultSet instanceof ArchiveSearchResultSet) {
            final ArchiveSearchResultSet archiveSearchResultSet = (ArchiveSearchResultSet) searchResultSet;
            searchResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArchiveSearchResultFragment.showSearchResultDialogFragment(getActivity(), archiveSearchResultSet);
                }
            });
        }
    }

    private void setupClearSearch() {
        clearResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the host activity does not implement
                // SearchBarInterface.
                SearchBarInterface searchBarInterface = (SearchBarInterface) getActivity();
                searchBarInterface.clearSearchResults();
            }
        });
    }


    public void setupNavigateButtons() {
        setupNextResult();
        setupPreviousResult();
    }

    private void setupNextResult() {
        if (next != null && setResultsAfter()) {
            next.setEnabled(true);
            // INVISIBLE hides the button but keeps its space, so the bar layout does not shift.
            next.setVisibility(View.VISIBLE);
        } else if (next != null) {
            next.setEnabled(false);
            next.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the first hit, in list order, whose page lies past both pages of the spread. For
     * spread pages 4 and 5 and hits on pages 2, 5, 7 and 9, it picks 7. When it returns false,
     * nextResult keeps its earlier value.
     */
    private boolean setResultsAfter() {
        SpreadNavigationInterface spreadNavigationInterface = (SpreadNavigationInterface) getActivity();
        Spread spread = spreadNavigationInterface.getCurrentSpread();
        SearchBarInterface searchBarInterface = (SearchBarInterface) getActivity();
        SearchResultSet resultSet = searchBarInterface.getSearchResultSet();
        List<SearchResult> searchResults = resultSet.getSearchResults();
        for (SearchResult searchResult : searchResults) {
            if ((searchResult.getPage() > spread.pages.leftPage) && (searchResult.getPage() > spread.pages.rightPage)) {
                nextResult = searchResult;
                return true;
            }
        }
        return false;
    }

    private void setupPreviousResult() {
        if (previous != null && setResultBefore()) {
            previous.setEnabled(true);
            previous.setVisibility(View.VISIBLE);
        } else if (previous != null) {
            previous.setEnabled(false);
            previous.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the last hit seen before the first hit on or after the left page. For left page 4 and
     * hits on pages 2, 3 and 6, it picks 3. If no hit comes earlier, it leaves null and returns
     * false.
     */
    private boolean setResultBefore() {

        SpreadNavigationInterface spreadNavigationInterface = (SpreadNavigationInterface) getActivity();
        Spread currentSpread = spreadNavigationInterface.getCurrentSpread();
        SearchBarInterface searchBarInterface = (SearchBarInterface) getActivity();
        SearchResultSet resultSet = searchBarInterface.getSearchResultSet();
        List<SearchResult> searchResults = resultSet.getSearchResults();
        SearchResult last = null;
        for (SearchResult searchResult : searchResults) {
            if (searchResult.getPage() >= currentSpread.pages.leftPage) {
                previousResult = last;
                break;
            } else {
                last = searchResult;
            }
        }

        // The value that counts: after a break, and after a full scan with no hit at or past the
        // left page, last is the nearest earlier hit.
        previousResult = last;
        return previousResult != null;
    }

    private void goToResult(SearchResult searchResult) {
        SpreadNavigationInterface spreadNavigationInterface = (SpreadNavigationInterface) getActivity();
        // The buttons are recomputed only when goToPage reports success; otherwise they still
        // point at the old neighbours.
        if (spreadNavigationInterface.goToPage(searchResult.getPage())) {
            setupNavigateButtons();
        }
    }

    private void handleIntent(Bundle savedInstanceState) {

        // After recreation, saved state takes priority over the original fragment arguments.
        if (savedInstanceState != null) {
            handleBundle(savedInstanceState);
        } else {
            handleBundle(getArguments());
        }
    }

    private void handleBundle(Bundle bundle) {
        Intent intent = getActivity().getIntent();
        searchResultSet = (SearchResultSet) ActivityUtility.get(intent, bundle, "com.velrotor.reader.search_result_set");
    }

    /**
     * Stores the set under the same key that handleBundle and onSaveInstanceState use.
     */
    public static SearchBarFragment newInstance(SearchResultSet searchResultSet) {
        SearchBarFragment searchBarFragment = new SearchBarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.velrotor.reader.search_result_set", searchResultSet);
        searchBarFragment.setArguments(bundle);
        return searchBarFragment;
    }

    /**
     * Contract the host activity must implement; the clear button calls clearSearchResults, and
     * the navigation buttons read their hits from getSearchResultSet.
     */
    public interface SearchBarInterface {
        public void clearSearchResults();

        public SearchResultSet getSearchResultSet();
    }

}
