package com.velrotor.reader.activityhelper;

import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;

/**
 * Implemented by a screen that shows the snippet of a search result chosen in its result list.
 */
public interface SearchShowSnippet {

    /**
     * Called when a result is chosen in the list; the set is the list it came from.
     */
    void showSnippet(SearchResultSet resultSet, SearchResult result);
}
