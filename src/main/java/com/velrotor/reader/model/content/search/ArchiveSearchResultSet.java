package com.velrotor.reader.model.content.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of archive search hits: where it starts in the whole result, how many rows a page
 * holds, and how many hits there are in all.
 */
public class ArchiveSearchResultSet extends SearchResultSet {

    private final int offset;

    private final int resultCount;

    private final int rows;

    private final List<ArchiveSearchResult> results;

    public ArchiveSearchResultSet(int offset, int resultCount, List<ArchiveSearchResult> results) {
        // rows equals resultCount here, so the page is taken to hold every hit and getNextOffset
        // gives -1 for any offset of zero or more.
        this(offset, resultCount, resultCount, results);
    }

    @SuppressWarnings("unchecked")
    public ArchiveSearchResultSet(int offset, int resultCount, int rows, List<?> results) {
        this.offset = offset;
        this.resultCount = resultCount;
        this.rows = rows;
        // The list is copied, so later changes to the argument do not show here; the cast is
        // unchecked, so an element of another type fails only when read.
        this.results = new ArrayList<ArchiveSearchResult>((List<ArchiveSearchResult>) results);
    }

    public int getOffset() {
        return offset;
    }

    public int getRows() {
        return rows;
    }

    public int getResultCount() {
        return resultCount;
    }

    /** Where the next page of hits starts; -1 when this page is the last. */
    public int getNextOffset() {
        // E.g. offset 20, rows 10 and 45 hits give 30; offset 40 gives -1, since 50 is not below
        // 45.
        return offset + rows < resultCount ? offset + rows : -1;
    }

    /** How many hits there are in all (as {@link #getResultCount()}). */
    public int getResults() {
        return resultCount;
    }

    /** The hits of this page. */
    public List<ArchiveSearchResult> getResultList() {
        return results;
    }

    @Override
    public List<SearchResult> getSearchResults() {
        // A new list on each call; changing it leaves this page's hits as they are.
        return new ArrayList<SearchResult>(results);
    }
}
