/*
 * Holds the articles that a full text search of the stored issues found, with the query that found
 * them, and hands them out as generic search results.
 */
package com.velrotor.reader.model.content.search;

import com.velrotor.reader.model.content.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of the stored issues that a full text search found.
 */
public class XMLSearchResultSet extends SearchResultSet {

    private final List<Article> articles;

    public XMLSearchResultSet(String query, List<Article> articles) {
        this.articles = articles;
        setQuery(query);
    }

    public List<Article> getArticles() {
        return articles;
    }

    @Override
    public List<SearchResult> getSearchResults() {
        // A new list on each call, so a caller changing it leaves the stored article list as it
        // is; the articles themselves are shared.
        return new ArrayList<SearchResult>(articles);
    }
}
