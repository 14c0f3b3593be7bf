/*
 * Value object that ties together a list of title ids, an issue limit and a list of issue ids,
 * with an equality test that ignores the order of the titles.
 */
package se.synenia.domain.model.startpage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class StartPageComponentData {
    private final List<Integer> titles;

    private final int limit;

    private final List<String> issueIds;

    /**
     * Null lists are replaced by new empty lists, so titles and issueIds are non-null afterwards.
     * Non-null lists are stored as passed, not copied.
     */
    public StartPageComponentData(
            List<Integer> titles, int limit, List<String> issueIds) {
        this.titles = titles == null ? new ArrayList<>() : titles;
        this.limit = limit;
        this.issueIds = issueIds == null ? new ArrayList<>() : issueIds;
    }

    /**
     * True only when both title lists are non-empty and this one contains every title of the
     * other. Example: this [1, 2, 3] against [3, 1] gives true, while [1] against [1, 2] gives
     * false.
     */
    public boolean compareTitle(StartPageComponentData data) {
        if (this.titles.isEmpty()) {
            return false;
        }
        if (data.titles.isEmpty()) {
            return false;
        }
        return new HashSet<>(this.titles).containsAll(data.titles);
    }

    @Override
    public boolean equals(Object data) {
        if (data == null) {
            return false;
        }
        if (!(data instanceof StartPageComponentData)) {
            return false;
        }
        // Titles compare as sets, so [1, 2] equals [2, 1, 1]. Issue ids compare as ordered lists,
        // so [a, b] does not equal [b, a].
        return new HashSet<>(this.titles).equals(new HashSet<>(((StartPageComponentData) data).titles))
                && this.limit == ((StartPageComponentData) data).limit
                && this.issueIds.equals(((StartPageComponentData) data).issueIds);
    }

    @Override
    public int hashCode() {
        // Hashes the title set rather than the list, so objects that are equal under equals get
        // equal hashes.
        return Objects.hash(new HashSet<>(this.titles), this.limit, this.issueIds);
    }

    public List<String> getIssueIds() {
        return this.issueIds;
    }

    public int getLimit() {
        return this.limit;
    }

    public List<Integer> getTitles() {
        return this.titles;
    }

    public boolean hasIssuesIds() {
        return this.issueIds != null;
    }
}
