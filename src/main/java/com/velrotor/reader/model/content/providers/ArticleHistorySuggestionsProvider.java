package com.velrotor.reader.model.content.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The recent queries of the search in an issue's articles, offered as suggestions by the search
 * view (saved through {@link android.provider.SearchRecentSuggestions} with this {@link #AUTHORITY}
 * and {@link #MODE}).
 */
public class ArticleHistorySuggestionsProvider extends SearchRecentSuggestionsProvider {

    /** The authority this provider is declared with in the manifest and the searchable configuration. */
    public static final String AUTHORITY = "com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider";

    /** Only the queries are saved (one line each). */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public ArticleHistorySuggestionsProvider() {
        // SearchRecentSuggestions must be created with this same authority and mode when queries
        // are saved, or they will not match this provider.
        setupSuggestions(AUTHORITY, MODE);
    }
}
