package com.velrotor.reader.model.network;

import android.content.Context;

import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the boxes of the words a search hit on the pages being shown and hands them, by page
 * number, to a {@link WordBoxesNotifier}. Runs on a worker thread.
 * Fetching the boxes of each hit page comes with the archive search issue; until then every page
 * shown that a hit lies on gets no boxes.
 */
public class DownloadWordBoxes implements Runnable {

    private final Context context;
    private final WordBoxesNotifier notifier;
    private final List<SearchResult> results;
    private final int[] pages;
    private final String query;

    public DownloadWordBoxes(Context context, WordBoxesNotifier notifier, List<SearchResult> results, int[] pages, String query) {
        this.context = context.getApplicationContext();
        this.notifier = notifier;
        this.results = results != null ? results : Collections.<SearchResult>emptyList();
        this.pages = pages != null ? pages : new int[0];
        this.query = query;
    }

    public DownloadWordBoxes(Context context, WordBoxesNotifier notifier, SearchResultSet resultSet, Spread spread) {
        this(context, notifier,
                resultSet != null ? resultSet.getSearchResults() : null,
                spread != null ? new int[] { spread.pages.leftPage, spread.pages.rightPage } : null,
                resultSet != null ? resultSet.getQuery() : null);
    }

    /** The hits that lie on the pages shown. */
    List<SearchResult> getResultsOnPages() {
        List<SearchResult> onPages = new ArrayList<SearchResult>();
        for (SearchResult result : results) {
            for (int page : pages) {
                if (page > 0 && result.getPage() == page) {
                    onPages.add(result);
                    break;
                }
            }
        }
        return onPages;
    }

    @Override
    public void run() {
        HashMap<Integer, List<Word>> words = new HashMap<Integer, List<Word>>();
        if (query != null && query.trim().length() > 0) {
            for (SearchResult result : getResultsOnPages()) {
                if (!words.containsKey(result.getPage())) {
                    words.put(result.getPage(), new ArrayList<Word>());
                }
            }
        }
        notifier.setWords(words);
    }
}
