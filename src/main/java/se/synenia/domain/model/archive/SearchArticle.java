/*
 * Identifies the article behind a search hit by id, version id, spread number and page number,
 * together with its author names. Authors are copied on the way in and again on the way out, so
 * callers never share the stored list. equals and hashCode cover all five fields.
 */
package se.synenia.domain.model.archive;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchArticle {
    private int id;
    private int articleVersionId;
    private int spreadNo;
    private int pageNo;
    /**
     * Maps the JSON key authors onto this private field, so Jackson can fill it even though the
     * class has no setter.
     */
    @JsonProperty("authors")
    private List<String> authors;

    public SearchArticle(int id, int articleVersionId, int spreadNo, int pageNo, List<String> authors) {
        this.id = id;
        this.articleVersionId = articleVersionId;
        this.spreadNo = spreadNo;
        this.pageNo = pageNo;
        // A null author list becomes an empty one, and a non-null list is copied, so the caller's
        // later edits do not reach this object.
        this.authors = authors == null ? new ArrayList<>() : new ArrayList<>(authors);
    }

    public SearchArticle() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchArticle that = (SearchArticle) o;
        return id == that.id &&
                articleVersionId == that.articleVersionId &&
                spreadNo == that.spreadNo &&
                Objects.equals(authors, that.authors) &&
                pageNo == that.pageNo;
    }

    public int getArticleVersionId() {
        return articleVersionId;
    }

    public List<String> getAuthors() {
        // Covers instances from the no-arg constructor or from JSON without authors, whose field
        // is null; callers always get a new list.
        if (authors == null) return new ArrayList<>();
        return new ArrayList<>(authors);
    }

    public int getId() {
        return id;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getSpreadNo() {
        return spreadNo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, articleVersionId, spreadNo, pageNo, authors);
    }

}
