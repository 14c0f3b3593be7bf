/*
 * Pairs one list of archive search entries with a totalCount that the caller supplies rather than
 * one computed from the list size.
 */
package se.synenia.domain.model.archive;

import java.util.ArrayList;
import java.util.List;

public class ArchiveSearchResult {
    private List<ArchiveSearchEntry> searchResults;
    private int totalCount;

    public ArchiveSearchResult(List<ArchiveSearchEntry> searchResults, int totalCount) {
        this.searchResults = searchResults;
        this.totalCount = totalCount;
    }

    public ArchiveSearchResult() {
    }

    public List<ArchiveSearchEntry> getSearchResults() {
        // Returns a fresh copy, so callers cannot change the stored list; for an instance made by
        // the no-arg constructor the list is null and the copy throws NullPointerException.
        return new ArrayList<>(searchResults);
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "ArchiveSearchResult{" +
                "searchResults=" + searchResults +
                ", totalCount=" + totalCount +
                '}';
    }
}
