package com.velrotor.reader.model.content.search;

import java.io.Serializable;
import java.util.List;

/**
 * The hits of one search and the query that found them.
 */
public abstract class SearchResultSet implements Serializable {

    /**
     * Null until setQuery is called; ArchiveSearchResultSet's constructors never set it.
     */
    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public abstract List<SearchResult> getSearchResults();
}
