/*
 * Fetches one search URL on a background thread with the shared OkHttp client and turns the JSON
 * answer into a result set. doInBackground handles the network call and the status check, and the
 * static parse handles the JSON, so parse can also be called on a string directly. A failed
 * status, a missing body, a read error or malformed JSON each end as a logged warning and a null
 * result.
 */
package com.velrotor.reader.ui.parser;

import android.os.AsyncTask;

import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSnippet;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one archive search (the URL of {@code R.string.url_search}, filled) and reads the server's
 * JSON answer: {@code {query, offset, rows, count, next_offset, results: [{customer, catalog,
 * folder, published, page, refid, title, content, snippet, snippet_url, thumb}]}}. The result set
 * is null when the server could not be reached or answered no such JSON.
 */
public class ArchiveSearchParser extends AsyncTask<Void, Void, ArchiveSearchResultSet> {

    private static final String TAG = ArchiveSearchParser.class.getSimpleName();

    private final String url;

    public ArchiveSearchParser(String url) {
        this.url = url;
    }

    @Override
    protected ArchiveSearchResultSet doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and with it the body, on every path, including
        // the early null return.
        try (Response response = OkHttpFactory.INSTANCE.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                L.w(TAG, "Archive search answered " + response.code());
                return null;
            }
            return parse(body.string());
        } catch (IOException | JSONException | IllegalArgumentException e) {
            L.w(TAG, "Archive search failed: " + e.getMessage(), e);
            return null;
        }
    }

    /** The result set of the server's JSON answer. */
    public static ArchiveSearchResultSet parse(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        // A missing or non-array results field leaves the list empty, and entries that are not
        // objects are skipped, so the list can be shorter than the array.
        JSONArray hits = answer.optJSONArray("results");
        List<ArchiveSearchResult> results = new ArrayList<ArchiveSearchResult>();
        if (hits != null) {
            for (int i = 0; i < hits.length(); i++) {
                JSONObject hit = hits.optJSONObject(i);
                if (hit != null) {
                    results.add(parseHit(hit));
                }
            }
        }
        int offset = answer.optInt("offset", 0);
        // Without count or rows in the answer, both fall back to the number of hits read; for
        // example, three parsed hits give count 3 and rows 3.
        int count = answer.optInt("count", results.size());
        int rows = answer.optInt("rows", results.size());
        ArchiveSearchResultSet resultSet = new ArchiveSearchResultSet(offset, count, rows, results);
        // When the key is absent the null fallback leaves the set's query unset.
        String query = answer.optString("query", null);
        if (query != null) {
            resultSet.setQuery(query);
        }
        return resultSet;
    }

    private static ArchiveSearchResult parseHit(JSONObject hit) {
        // The snippet falls back to content, then to an empty string, and content in turn falls
        // back to the snippet, so a hit with only one of the two fills both.
        String snippet = hit.optString("snippet", hit.optString("content", ""));
        // The thumb also serves as the snippet URL when snippet_url is missing.
        String thumb = hit.optString("thumb", "");
        // Missing numbers default to catalog -1 and page 1, and missing strings to empty.
        return new ArchiveSearchResult(
                hit.optString("customer", ""),
                hit.optInt("catalog", -1),
                hit.optString("folder", ""),
                hit.optString("published", ""),
                hit.optInt("page", 1),
                hit.optString("title", ""),
                hit.optString("content", snippet),
                thumb,
                hit.optString("refid", ""),
                new ArchiveSearchResultSnippet(snippet, hit.optString("snippet_url", thumb)));
    }
}
