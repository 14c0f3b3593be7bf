package com.velrotor.reader.model.network;

import android.content.Context;
import android.net.Uri;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.WordBox;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the boxes of the words a search hit on the pages being shown and hands them, by page
 * number, to a {@link WordBoxesNotifier}. Runs on a worker thread.
 * The boxes of each hit page shown come from the server ({@code R.string.url_search_word_boxes}) as
 * {@code {page, width, height, words: [{text, boxes: [[x1, y1, x2, y2]]}]}}, measured on a page of
 * width x height; a page whose boxes cannot be had gets none.
 */
public class DownloadWordBoxes implements Runnable {

    private static final String TAG = DownloadWordBoxes.class.getSimpleName();

    private final Context context;
    private final WordBoxesNotifier notifier;
    private final List<SearchResult> results;
    private final int[] pages;
    private final String query;

    /**
     * Null results or pages become empty, so run() finds no hits and reports an empty map. Only
     * the application context is kept, so the worker thread never holds on to a screen.
     */
    public DownloadWordBoxes(Context context, WordBoxesNotifier notifier, List<SearchResult> results, int[] pages, String query) {
        this.context = context.getApplicationContext();
        this.notifier = notifier;
        this.results = results != null ? results : Collections.<SearchResult>emptyList();
        this.pages = pages != null ? pages : new int[0];
        this.query = query;
    }

    /**
     * A spread shows two pages, left and right. A missing result set or spread gives no hits.
     */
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
                // A page number of 0 or less matches no hit. The break adds a hit once, even when
                // both sides carry the same number.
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
        // A blank query downloads nothing, but the notifier is still called, with an empty map.
        if (query != null && query.trim().length() > 0) {
            for (SearchResult result : getResultsOnPages()) {
                // There is one download per page: further hits on the same page reuse the first
                // answer.
                if (!words.containsKey(result.getPage())) {
                    words.put(result.getPage(), download(result));
                }
            }
        }
        // This is always called, on this worker thread, whether or not anything was found.
        notifier.setWords(words);
    }

    /** The boxes of the query's words on the page of the hit. */
    private List<Word> download(SearchResult result) {
        List<Word> pageWords = new ArrayList<Word>();
        // The hit's CUSTOMER is set after enrichUrl, so it takes over the app's own customer. The
        // query is trimmed and encoded before it goes in.
        String url = URLHelper.enrichUrl(Replace.in(context.getString(R.string.url_search_word_boxes)))
                .replaceOptional("QUERY", Uri.encode(query.trim()))
                .replaceOptional("CUSTOMER", result.getCustomer())
                .replaceOptional("CATALOG", result.getCatalog())
                .replaceOptional("PAGE", result.getPage())
                .format().toString();
        try {
            // An answer other than 2xx arrives here as an IOException and gives the page no words.
            JSONObject answer = new JSONObject(StreamHandling.getContent(URLHelper.getInputStream(url)));
            JSONArray found = answer.getJSONArray("words");
            for (int i = 0; i < found.length(); i++) {
                JSONArray boxes = found.getJSONObject(i).getJSONArray("boxes");
                List<WordBox> wordBoxes = new ArrayList<WordBox>();
                for (int j = 0; j < boxes.length(); j++) {
                    JSONArray box = boxes.getJSONArray(j);
                    wordBoxes.add(new WordBox((float) box.getDouble(0), (float) box.getDouble(1), (float) box.getDouble(2), (float) box.getDouble(3)));
                }
                // Width and height belong to the page, so every word of the page carries the same
                // pair.
                pageWords.add(new Word(found.getJSONObject(i).getString("text"), answer.getInt("width"), answer.getInt("height"), wordBoxes));
            }
        } catch (IOException | JSONException e) {
            L.w(TAG, "No word boxes for page " + result.getPage(), e);
        }
        return pageWords;
    }
}
