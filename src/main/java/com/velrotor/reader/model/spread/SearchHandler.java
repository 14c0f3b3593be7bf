/*
 * Holds the active search result set and a per-page cache of Word lists, fetching words for the
 * shown pages in the background and repainting the spread view when they arrive. onIntent restores
 * the result set and drops cached words. Each onPageFlip refreshes the search bar counts and,
 * unless every shown page is already cached, starts a DownloadWordBoxes thread for the results on
 * those pages. The download calls back through setWords, which posts to the activity's handler
 * before merging into the cache.
 */
package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.fragments.search.SearchBarFragment;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.search.EmptyArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.network.DownloadWordBoxes;
import com.velrotor.reader.model.network.WordBoxesNotifier;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.AbstractSpreadView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHandler implements Model, WordBoxesNotifier {

    private static final String TAG = SearchHandler.class.toString();

    private SpreadModel spreadModel;

    /**
     * Soft reference so this handler does not keep the activity alive; setWords and
     * clearSearchResults skip UI work once it is gone.
     */
    private SoftReference<SpreadActivity> spreadActivitySoftReference;

    private SearchResultSet searchResults;

    /**
     * Page number to words; null means nothing cached yet, and a missing page means its words
     * still need downloading.
     */
    private HashMap<Integer, List<Word>> words;

    private Context context;

    private SearchBarFragment searchBarFragment;

    public SearchHandler(SpreadActivity spreadActivity, SpreadModel spreadModel) {
        spreadActivitySoftReference = new SoftReference<SpreadActivity>(spreadActivity);
        context = spreadActivity.getApplicationContext();
        this.spreadModel = spreadModel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onIntent reads back.
        outState.putSerializable("com.velrotor.reader.search_result_set", searchResults);
    }

    @Override
    public void onDestroy() {
        context = null;
        spreadActivitySoftReference.clear();
        spreadModel = null;
        this.searchResults = null;
    }

    @Override
    public void onIntent(Intent intent, Bundle savedInstanceState) {
        searchResults = (SearchResultSet) ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.search_result_set");
        // Cached words belong to the earlier result set, so they are dropped and fetched again on
        // the next flip.
        words = null;
    }

    @Override
    public boolean onPageFlip(Direction direction) {
        // Runs before the cache check so the counts refresh even when no download is needed.
        updateSearchBarFragment();
        /* Check if words have already been downloaded for these pages */
        if (words != null) {
            boolean allWordsAlreadyBeenDownloaded = true;
            int[] pages = getPages();
            for (int pageNumber : pages) {
                // One uncached shown page is enough to fetch all shown pages again.
                if (words.get(pageNumber) == null) {
                    allWordsAlreadyBeenDownloaded = false;
                    break;
                }
            }
            if (allWordsAlreadyBeenDownloaded) {
                return true;
            }
        }
        /* Not all search words have been downloaded for the pagesShown, so do a download (even if the words might already exist) */
        if (searchResults != null) {
            // Only results on the current catalog, customer and shown pages are sent; the download
            // reports back to this handler through setWords.
            List<SearchResult> matchingArchives = findResultsToShow();
            String query = searchResults.getQuery();
            int[] pagesShown = getPages();
            Thread downloadWordBoxes = new Thread(new DownloadWordBoxes(context, this, matchingArchives, pagesShown, query));
            downloadWordBoxes.start();
        }
        // Returns true on every path.
        return true;
    }

    @Override
    public void setWords(final HashMap<Integer, List<Word>> words) {
        // store the words and update the ui on the ui-thread
        final SpreadActivity spreadActivity = spreadActivitySoftReference.get();
        if (spreadActivity != null) {
            // Merges on the activity's handler thread; if the activity is gone the downloaded
            // words are dropped.
            spreadActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Results were cleared while the download ran, so late words are discarded
                    // instead of being shown again.
                    if (searchResults == null) {
                        return;
                    }
                    if (SearchHandler.this.words == null) {
                        SearchHandler.this.words = words;
                    } else {
                        // Later downloads merge in, and a page that is already present gets its
                        // list replaced.
                        SearchHandler.this.words.putAll(words);
                    }
                    AbstractSpreadView spreadView = spreadActivity.getSpreadView();
                    if (spreadView != null) {
                        spreadView.invalidate();
                    }
                    updateSearchBarFragment();
                }
            });
        }
    }


    public void setSearchBarFragment(SearchBarFragment searchBarFragment) {
        this.searchBarFragment = searchBarFragment;
    }


    /**
     * Check to see if we got any search results
     *
     * @return true if there is a non-empty search result set
     */
    public boolean hasSearchResults() {
        return searchResults != null && !searchResults.getSearchResults().isEmpty();
    }


    public SearchResultSet getSearchResults() {
        return searchResults;
    }

    /**
     * Drops results and cached words and repaints. If an intent is given, an empty result set is
     * put into it under the key onIntent reads.
     */
    public void clearSearchResults(Intent intent) {
        searchResults = null;
        words = null;
        final SpreadActivity spreadActivity = spreadActivitySoftReference.get();
        if (spreadActivity != null) {
            AbstractSpreadView spreadView = spreadActivity.getSpreadView();
            if (spreadView != null) {
                spreadView.invalidate();
            }
        }
        if (intent != null) {
            /* Create an empty search result set */
            EmptyArchiveSearchResultSet emptyArchiveSearchResultSet = new EmptyArchiveSearchResultSet(context);
            intent.putExtra("com.velrotor.reader.search_result_set", emptyArchiveSearchResultSet);
        }
    }

    /**
     * @return a map with the WordBoxes for each page in the current spread
     */
    public SparseArray<List<Word>> getWordBoxes() {
        // Includes a key for each shown page even when its list is null; with no cache the loop
        // does not run and the map is empty. Example: page 6 with two pages shown gives keys 6 and
        // 7.
        SparseArray<List<Word>> mapToReturn = new SparseArray<List<Word>>();
        int numberOfPagesToShow = spreadModel.getNumberOfPagesToShow();
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        for (int i = 0; words != null && i < numberOfPagesToShow; i++) {
            int currentPage = currentPageNumber + i;
            mapToReturn.put(currentPage, words.get(currentPage));
        }
        return mapToReturn;
    }


    /**
     * Both counts read searchResults, so this relies on a result set being present whenever a
     * fragment is attached.
     */
    private void updateSearchBarFragment() {
        if (searchBarFragment != null) {
            int resultShown = findNumberOfResultsShown();
            int resultPages = findNumberOfPagesWithResults();
            searchBarFragment.updateText(context, resultShown, resultPages);
        }
    }

    /**
     * Find the number of currently shown pages that have results for the query
     *
     * @return the number of shown pages with results
     */
    private int findNumberOfResultsShown() {
        int numberOfResults = 0;
        List<SearchResult> searchResults1 = searchResults.getSearchResults();
        for (int i = 0; i < spreadModel.getNumberOfPagesToShow(); i++) {
            int page = spreadModel.getCurrentPageNumber() + i;
            // The break stops at the first match, so each shown page counts once: showing pages 4
            // and 5 with two results on page 5 gives 1.
            for (SearchResult searchResult : searchResults1) {
                if (searchResult.getPage() == page) {
                    numberOfResults++;
                    break;
                }
            }
        }
        return numberOfResults;
    }

    /**
     * Find the number of pages with results for the query
     *
     * @return the number of distinct pages with results
     */
    private int findNumberOfPagesWithResults() {
        SparseArray<Boolean> sparseArray = new SparseArray<Boolean>();
        List<SearchResult> searchResults1 = searchResults.getSearchResults();
        for (SearchResult searchResult : searchResults1) {
            // Sparse-array keys merge repeated pages: results on pages 3, 3 and 7 give 2.
            sparseArray.put(searchResult.getPage(), true);
        }
        return sparseArray.size();
    }

    private int countWordBoxesForWords(List<Word> wordBoxes) {
        int wordBoxesCount = 0;
        // Sums the box counts of every word in the list.
        for (Word word : wordBoxes) {
            wordBoxesCount += word.getBoxes().size();
        }
        return wordBoxesCount;
    }

    private int[] getPages() {
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        boolean showingOnePage = spreadModel.showingOnePage();
        // Two pages shown means the current page and the one after it.
        return showingOnePage ?
                new int[] { currentPageNumber } :
                new int[] { currentPageNumber, currentPageNumber + 1 };
    }

    private List<SearchResult> findResultsToShow() {
        List<SearchResult> searchResults1 = searchResults.getSearchResults();
        List<SearchResult> matchingArchive = new ArrayList<SearchResult>();
        for (SearchResult searchResult : searchResults1) {
            // Keeps only results that fall on the shown pages of the current catalog and customer.
            boolean localArchivePage = getArchiveResultForTheShownPages(searchResult);
            if (localArchivePage) {
                matchingArchive.add(searchResult);
            }
        }
        return matchingArchive;
    }

    private boolean getArchiveResultForTheShownPages(SearchResult searchResult) {
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        boolean showingOnePage = spreadModel.showingOnePage();
        CatalogID pc = spreadModel.getCatalogID();
        // With one page shown this equals the current page, so only that page can match.
        int otherPageNumber = showingOnePage ? currentPageNumber : currentPageNumber + 1;
        // The catalog is compared with == and the customer with equals on the model's customer.
        return searchResult.getCatalog() == pc.getCatalog() && pc.getCustomer().equals(searchResult.getCustomer()) && (searchResult.getPage() == currentPageNumber || searchResult.getPage() == otherPageNumber);
    }
}
