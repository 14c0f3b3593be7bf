/*
 * A value pairing a numeric title id with a string issue id that can travel through JSON and
 * through Android intents as a Parcel. equals and hashCode cover both fields, so instances work as
 * map keys. The Parcel constructor reads the fields in the same order writeToParcel writes them.
 * The String-taking overloads parse the title id with Integer.parseInt, which throws
 * NumberFormatException on non-numeric text.
 */
package se.synenia.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Unique identifier of an issue.
 * May be passed through intents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueIdentifier implements Parcelable {

    /**
     * Android needs this CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<IssueIdentifier> CREATOR = new Parcelable.Creator<IssueIdentifier>() {
        public IssueIdentifier createFromParcel(Parcel in) {
            return new IssueIdentifier(in);
        }

        public IssueIdentifier[] newArray(int size) {
            return new IssueIdentifier[size];
        }
    };
    @JsonProperty("title_id")
    private int mTitleId;
    @JsonProperty("issue_id")
    private String mIssueId;

    public IssueIdentifier() {
        mTitleId = 0;
        mIssueId = null;
    }

    public IssueIdentifier(int titleId, String issueId) {
        mTitleId = titleId;
        mIssueId = issueId;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a whole number, including
     * null.
     */
    public IssueIdentifier(String titleId, String issueId) {
        mTitleId = Integer.parseInt(titleId);
        mIssueId = issueId;
    }

    /**
     * Reads the int first and then the string, matching writeToParcel. Changing either side alone
     * would scramble the fields.
     */
    public IssueIdentifier(Parcel in) {
        mTitleId = in.readInt();
        mIssueId = in.readString();
    }

    public void set(int titleId, String issueId) {
        setTitleId(titleId);
        setIssueId(issueId);
    }

    public void set(String titleId, String issueId) {
        setTitleId(titleId);
        setIssueId(issueId);
    }

    /**
     * Copies both fields from another identifier.
     */
    public void set(IssueIdentifier other) {
        setTitleId(other.getTitleId());
        setIssueId(other.getIssueId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssueIdentifier that = (IssueIdentifier) o;
        // The title ids must be equal, and the issue ids must both be null or be equal strings.
        return mTitleId == that.mTitleId && Objects.equals(mIssueId, that.mIssueId);
    }

    public String getIssueId() {
        return mIssueId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTitleId, mIssueId);
    }

    public void setIssueId(String issueId) {
        mIssueId = issueId;
    }

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    public void setTitleId(String titleId) {
        mTitleId = Integer.parseInt(titleId);
    }

    @Override
    public String toString() {
        // A title id of 7 and an issue id of "abc" print as IssueId(7, abc).
        return "IssueId(" + mTitleId + ", " + mIssueId + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTitleId);
        out.writeString(mIssueId);
    }
}
