/*
 * Holds one issue's metadata and local status (download flags, read and offline state, dates,
 * parts, linked issues), mapped to and from JSON by Jackson through annotated public fields, with
 * unknown JSON keys ignored. Instances come from JSON, from explicit values, from an Issue, or
 * from another IssueInfo through set(), which shares references but gives the copy its own list
 * objects. differs() detects a change in any compared field, while equals() and hashCode() use a
 * smaller set of fields: title, ID and dates. Most accessors synchronize on the instance, though
 * the fields themselves are public.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Contains information about an issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class IssueInfo {

    private static final String TAG = "Issue";

    @JsonProperty("uid")
    public String uid;

    /**
     * Numeric ID kept alongside uid; getId() falls back to it when uid is null and treats 0 as no
     * ID.
     */
    @JsonProperty("id")
    public int oldId;

    /**
     * Stays -1 until a constructor or the JSON supplies a title ID.
     */
    @JsonProperty("title_id")
    public int mTitleId = -1;

    @JsonProperty("last_modified")
    public DateTime mLastModified;

    @JsonProperty("slug")
    public String slug;

    @JsonProperty("name")
    public String mName;

    @JsonProperty("publication_date")
    public LocalDate mPublicationDate;

    @JsonProperty("article_count")
    public int mArticleCount = 0;

    @JsonProperty("download_date")
    public DateTime mDownloadedDate;

    /**
     * Excluded from JSON, so it is lost in a JSON round trip; set() still copies it and differs()
     * still compares it.
     */
    @JsonIgnore
    public DateTime mLastReadDate;

    @JsonProperty(required = false, value = "thumbnail")
    public Media mThumbnail;

    @JsonProperty("parts")
    public List<IssuePart> mParts = null;

    @JsonProperty("main_issues")
    public List<InsertIssue> mMainIssues = null;

    @JsonProperty("insert_issues")
    public List<InsertIssue> mInsertIssues = null;

    @JsonProperty("textDownloaded")
    public boolean mIsTextDownloaded = false;

    @JsonProperty("mediaDownloaded")
    public boolean mIsMediaDownloaded = false;

    @JsonProperty("availableOffline")
    public boolean mAvailableOffline = false;

    /**
     * Excluded from JSON and not copied by set(), so a copy made through the copy constructor
     * starts at 0; mFailedRequest below behaves the same way.
     */
    @JsonIgnore
    public int mState = 0;

    @JsonIgnore
    public boolean mFailedRequest = false;

    @JsonProperty("read")
    public boolean mIsRead = false;

    /**
     * Initializes all members.
     */
    public IssueInfo() { }

    /**
     * Initializes all members with the supplied title ID.
     *
     * @param titleId
     *            ID of the publication this issue belongs to.
     */
    public IssueInfo(int titleId) {
        mTitleId = titleId;
    }

    /**
     * Holds this issue's lock while the copy constructor reads its fields; the result shares
     * element references but has its own list objects.
     */
    public synchronized IssueInfo clone() { return new IssueInfo(this); }

    /**
     * Constructs an issue.
     *
     * @param titleId
     *            ID of the publication this issue belongs to.
     * @param id
     *            Issue's ID.
     * @param lastModified
     *            Timestamp when the metadata of the issue was last modified.
     * @param publicationDate
     *            When the issue was published.
     * @param thumbnail
     *            Issue's thumbnail.
     */
    public IssueInfo(int titleId, String id, DateTime lastModified, LocalDate publicationDate,
            Media thumbnail) {
        mTitleId = titleId;
        uid = id;
        mLastModified = lastModified;
        mPublicationDate = publicationDate;
        mThumbnail = thumbnail;
    }

    public IssueInfo(String id, int oldId, int titleId, String name, String slug,
                     LocalDate publicationDate, DateTime lastModified, Media thumbnail,
                     List<IssuePart> parts, List<InsertIssue> mainIssues, List<InsertIssue> insertIssues) {
        mTitleId = titleId;
        uid = id;
        this.oldId = oldId;
        mPublicationDate = publicationDate;
        mLastModified = lastModified;
        this.slug = slug;
        mName = name;
        mThumbnail = thumbnail;
        mParts = parts;
        mMainIssues = mainIssues;
        mInsertIssues = insertIssues;
    }

    /**
     * mParts, mMainIssues and oldId keep their defaults, and the article count is the size of the
     * Issue's article list, so that list must not be null.
     */
    public IssueInfo(Issue issue) {
        mTitleId = issue.getTitleId();
        uid = issue.getId();
        mName = issue.getName();
        mLastModified = issue.getLastModified();
        mPublicationDate = issue.getPublicationDate();
        mArticleCount = issue.getArticles().size();
        mThumbnail = issue.getThumbnail();
        mInsertIssues = issue.getInsertIssues();
        slug = issue.getSlug();
        mIsTextDownloaded = false;
        mIsMediaDownloaded = false;
        mAvailableOffline = false;
    }

    /**
     * Copies another issue - primitives by value, strings and other references by reference,
     * and the part and issue lists into new lists holding the same elements.
     *
     * @param issue
     *            Issue to copy.
     */
    public IssueInfo(IssueInfo issue) {
        set(issue);
    }

    /**
     * Same result as !Objects.equals: two nulls match, one null differs, otherwise lhs.equals(rhs)
     * decides.
     */
    private boolean objectsDiffer(Object lhs, Object rhs) {
        return (lhs == null && rhs != null) || (lhs != null && (!lhs.equals(rhs)));
    }

    /**
     * True if any compared field differs; mParts, mMainIssues, oldId, mState and mFailedRequest
     * are not compared. Dates go through equals(), which for DateTime also compares chronology and
     * zone, so the same instant in another zone counts as a difference here but not in equals().
     */
    public synchronized boolean differs(IssueInfo other) {
        return mTitleId != other.mTitleId ||
                !Objects.equals(uid, other.uid) ||
                (mArticleCount != other.mArticleCount) ||
                (mIsTextDownloaded != other.mIsTextDownloaded) ||
                (mIsMediaDownloaded != other.mIsMediaDownloaded) ||
                (mIsRead != other.mIsRead) ||
                (mAvailableOffline != other.mAvailableOffline) ||
                objectsDiffer(mLastModified, other.mLastModified) ||
                objectsDiffer(mPublicationDate, other.mPublicationDate) ||
                objectsDiffer(mDownloadedDate, other.mDownloadedDate) ||
                objectsDiffer(mLastReadDate, other.mLastReadDate) ||
                objectsDiffer(mThumbnail, other.mThumbnail) ||
                objectsDiffer(mInsertIssues, other.mInsertIssues) ||
                objectsDiffer(slug, other.slug) ||
                objectsDiffer(mName, other.mName);
    }

    /**
     * Equal when uid, title ID, offline flag and both dates match; dates use isEqual, so DateTime
     * values compare by instant only, and two nulls count as a match.
     */
    public synchronized boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IssueInfo that = (IssueInfo) o;

        return Objects.equals(uid, that.uid) &&
               mTitleId == that.mTitleId &&
               (mLastModified == null ? that.mLastModified == null
                       : that.mLastModified != null && mLastModified.isEqual(that.mLastModified)) &&
               isAvailableOffline() == that.isAvailableOffline() &&
               (mPublicationDate == null ? that.mPublicationDate == null
                       : that.mPublicationDate != null && mPublicationDate.isEqual(that.mPublicationDate));
    }

    public synchronized int getArticleCount() { return mArticleCount; }

    public synchronized DateTime getDownloadedDate() {
        return mDownloadedDate;
    }

    /**
     * Prefers the string uid, otherwise turns oldId into a string: uid null and oldId 42 gives
     * "42", while oldId 0 gives null.
     */
    public synchronized String getId() {
        return uid != null 
               ? uid 
               : (oldId == 0 ? null : String.valueOf(oldId));
    }

    /**
     * Get an identifier for this issue.
     *
     * @return
     *             Identifier made of the title ID and the issue ID.
     */
    public synchronized IssueIdentifier getIdentifier() {
        // Built from getId(), so the identifier carries the oldId fallback, or null when neither
        // ID is set.
        return new IssueIdentifier(mTitleId, getId());
    }

    public synchronized List<InsertIssue> getInsertIssues() { return mInsertIssues; }

    public synchronized DateTime getLastModified() {
        return mLastModified;
    }

    public synchronized DateTime getLastReadDate() {
        return mLastReadDate;
    }

    public synchronized List<InsertIssue> getMainIssues() {
        // A null list yields a new empty list on each call, so items added to that list are not
        // stored in this issue.
        return (mMainIssues == null) ? new ArrayList<InsertIssue>() : mMainIssues;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized List<IssuePart> getParts() {
        return mParts;
    }

    public synchronized LocalDate getPublicationDate() {
        return mPublicationDate;
    }

    public String getSlug() {
        return slug;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized Media getThumbnail() {
        return mThumbnail;
    }

    public synchronized int getTitleId() {
        return mTitleId;
    }

    public synchronized boolean hasFailedRequest() {
        return mFailedRequest;
    }

    /**
     * Combines title ID, uid, last-modified and publication date with the usual multiply-by-31
     * pattern; the offline flag is not included.
     */
    public synchronized int hashCode() {
        int result = mTitleId;
        result = 31 * result + Objects.hash(uid);
        result = 31 * result + Objects.hashCode(mLastModified);
        result = 31 * result + Objects.hashCode(mPublicationDate);

        return result;
    }

    public synchronized boolean isAvailableOffline() { return mAvailableOffline; }

    public synchronized boolean isMediaDownloaded() {
        return mIsMediaDownloaded;
    }

    /**
     * Compares instants with isAfter, so equal timestamps return false; both issues need a
     * non-null last-modified timestamp.
     */
    public synchronized boolean isNewerThan(IssueInfo info) {
        return mLastModified.isAfter(info.mLastModified);
    }

    public synchronized boolean isPurchased() {
        return mIsRead;
    }

    public synchronized boolean isRead() {
        return mIsRead;
    }

    public synchronized boolean isTextDownloaded() {
        return mIsTextDownloaded;
    }

    /**
     * Sets the publication date by parsing the given string.
     * This method is used by Jackson to parse JSON.
     * @param date
     *          Publication date as a string
     */
    @JsonSetter
    public synchronized void setPublicationDate(String date) {
        // Parses through Joda's LocalDate constructor, which expects an ISO-style date and throws
        // IllegalArgumentException for text it cannot parse.
        mPublicationDate = new LocalDate(date);
    }

    /**
     * A null argument leaves this issue unchanged. Dates, thumbnail, strings and list elements are
     * shared with the source, but each non-null list is copied into a new ArrayList, so adding or
     * removing items on one side does not affect the other. mState and mFailedRequest keep this
     * instance's values.
     */
    public void set(IssueInfo other) {
        if ( other == null )
            return;

        mTitleId = other.mTitleId;
        uid = other.uid;
        oldId = other.oldId;
        mLastModified = other.mLastModified;
        mPublicationDate = other.mPublicationDate;
        mArticleCount = other.mArticleCount;
        mDownloadedDate = other.mDownloadedDate;
        mLastReadDate = other.mLastReadDate;
        mThumbnail = other.mThumbnail;
        mIsTextDownloaded = other.mIsTextDownloaded;
        mIsMediaDownloaded = other.mIsMediaDownloaded;
        mAvailableOffline = other.mAvailableOffline;
        slug = other.slug;

        if (other.mParts != null) {
            mParts = new ArrayList<>(other.mParts);
        } else {
            mParts = null;
        }
        if (other.mMainIssues != null) {
            mMainIssues = new ArrayList<>(other.mMainIssues);
        } else {
            mMainIssues = null;
        }
        if (other.mInsertIssues != null) {
            mInsertIssues = new ArrayList<>(other.mInsertIssues);
        } else {
            mInsertIssues = null;
        }
        mIsRead = other.mIsRead;
        // Read through the synchronized getter, so the name is taken under the source's lock,
        // unlike the direct field reads above.
        mName = other.getName();
    }
}
