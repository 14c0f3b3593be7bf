/*
 * Holds the issue a search hit belongs to: its string id, a Joda-Time publication date and a
 * default view string, all set through the constructor and then only read.
 */
package se.synenia.domain.model.archive;

import org.joda.time.LocalDate;

public class SearchIssue {
    private String id;
    private LocalDate publicationDate;
    private String defaultView;

    public SearchIssue(String id, LocalDate publicationDate, String defaultView) {
        this.id = id;
        this.publicationDate = publicationDate;
        this.defaultView = defaultView;
    }

    public SearchIssue() {
    }

    public String getDefaultView() {
        return defaultView;
    }

    public String getId() {
        return id;
    }

    public LocalDate getPublicationDate() {
        return publicationDate;
    }
}
