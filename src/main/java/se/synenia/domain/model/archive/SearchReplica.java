/*
 * Locates a search hit on the replica by spread id, spread number and page number; equality and
 * hashing use all three values.
 */
package se.synenia.domain.model.archive;

import java.util.Objects;

public class SearchReplica {
    private int spreadNo;
    private int pageNo;
    private int spreadId;

    /**
     * Takes spreadId first, unlike the field order, so callers must pass the arguments as
     * spreadId, spreadNo, pageNo.
     */
    public SearchReplica(int spreadId, int spreadNo, int pageNo) {
        this.spreadNo = spreadNo;
        this.pageNo = pageNo;
        this.spreadId = spreadId;
    }

    public SearchReplica() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchReplica that = (SearchReplica) o;
        return spreadId == that.spreadId && spreadNo == that.spreadNo && pageNo == that.pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getSpreadId() {
        return spreadId;
    }

    public int getSpreadNo() {
        return spreadNo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spreadId, spreadNo, pageNo);
    }


}
