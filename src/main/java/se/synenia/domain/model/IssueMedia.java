/*
 * Pairs an issue identifier with one media item; toString() joins both with a space and needs both
 * non-null.
 */
package se.synenia.domain.model;

public class IssueMedia {

    public final IssueIdentifier issueId;
    public final Media media;

    public IssueMedia(IssueIdentifier issueId, Media media) {
        this.issueId = issueId;
        this.media = media;
    }

    @Override
    public String toString() {
        return this.issueId.toString() + " " + this.media.toString();
    }
}
