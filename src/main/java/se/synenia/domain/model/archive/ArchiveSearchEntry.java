/*
 * Holds one archive search hit. It carries the text fields description, excerpt, headline and
 * type, plus the issue, section, replica, article, title and media it came from and its list of
 * ReplicaPageBox hit boxes. The full constructor sets everything in one step, and there are no
 * setters afterwards. equals and hashCode rest on the text fields and on issue, section, article
 * and title, so two entries that differ only in replica, media or hit boxes count as equal.
 */
package se.synenia.domain.model.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.Media;

public class ArchiveSearchEntry {
    private String description;
    private String excerpt;
    private String headline;
    private String type;
    private SearchIssue issue;
    private SearchSection section;
    private SearchReplica replica;
    private SearchArticle article;
    private SearchTitle title;
    private Media media;

    private List<ReplicaPageBox> hitBoxes;

    /**
     * A null hitBoxes is replaced by an empty list, so getHitBoxes never returns null for entries
     * built here. A non-null list is stored as given, so later changes the caller makes to it show
     * through the getter.
     */
    public ArchiveSearchEntry(String description, String excerpt, String headline, String type, SearchIssue issue, SearchSection section, SearchReplica replica, SearchArticle article, SearchTitle title, List<ReplicaPageBox> hitBoxes,Media media) {
        this.description = description;
        this.excerpt = excerpt;
        this.headline = headline;
        this.type = type;
        this.issue = issue;
        this.section = section;
        this.replica = replica;
        this.article = article;
        this.title = title;
        this.media = media;
        if (hitBoxes != null) {
            this.hitBoxes = hitBoxes;
        } else {
            this.hitBoxes = new ArrayList<>();
        }
    }

    /**
     * Leaves every field null, hitBoxes included, so callers of getHitBoxes and getIssueIdentifier
     * on such an entry must handle null.
     */
    public ArchiveSearchEntry() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArchiveSearchEntry that = (ArchiveSearchEntry) o;
        // True only when all eight compared fields match by Objects.equals; replica, media and
        // hitBoxes are not compared.
        return !(!Objects.equals(description, that.description) ||
                !Objects.equals(excerpt, that.excerpt) ||
                !Objects.equals(headline, that.headline) ||
                !Objects.equals(type, that.type) ||
                !Objects.equals(issue, that.issue) ||
                !Objects.equals(title, that.title) ||
                !Objects.equals(article, that.article) ||
                !Objects.equals(section, that.section));
    }

    public SearchArticle getArticle() {
        return article;
    }

    public String getDescription() {
        return description;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHeadline() {
        return headline;
    }

    public List<ReplicaPageBox> getHitBoxes() {
        return hitBoxes;
    }

    public SearchIssue getIssue() {
        return issue;
    }

    public IssueIdentifier getIssueIdentifier() {
        // Builds a new IssueIdentifier on each call from the title id and the issue id, and throws
        // NullPointerException if title or issue is null.
        return new IssueIdentifier(title.getId(), issue.getId());
    }

    public Media getMedia() {
        return media;
    }

    public SearchReplica getReplica() {
        return replica;
    }

    public SearchSection getSection() {
        return section;
    }

    public SearchTitle getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes seven of the fields that equals compares, leaving out title; equal entries still
        // get equal hashes because every hashed field is also compared.
        return Objects.hash(description, excerpt, headline, type, issue, section, article);
    }

    @Override
    public String toString() {
        return "ArchiveSearchResult{" +
                "description='" + description + '\'' +
                ", excerpt='" + excerpt + '\'' +
                ", headline='" + headline + '\'' +
                ", type='" + type + '\'' +
                ", issue=" + issue +
                ", section=" + section +
                ", article=" + article +
                ", title=" + title +
                '}';
    }
}
