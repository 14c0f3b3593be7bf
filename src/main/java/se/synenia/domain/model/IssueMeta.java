/*
 * Jackson-mapped issue metadata: teaser list, label, article count and description in private
 * fields with plain getters and setters; unknown JSON keys are ignored.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueMeta {

    private static final String TAG = "IssueMeta";

    /**
     * Returned by getTeasers() as stored, so it can be null when nothing set it.
     */
    @JsonProperty("teasers")
    private List<Teaser> mTeasers;

    @JsonProperty("issue_label")
    private String mIssueLabel;

    @JsonProperty("article_count")
    private int mArticleCount;

    @JsonProperty("issue_description")
    private String mIssueDescription;

    public int getArticleCount() { return mArticleCount; }

    public String getIssueDescription() {
        return mIssueDescription;
    }

    public String getIssueLabel() {
        return mIssueLabel;
    }

    public List<Teaser> getTeasers() {
        return mTeasers;
    }

    public void setArticleCount(int count) { mArticleCount = count; }

    public void setIssueDescription(String description) {
        // An empty string is stored as null, so this setter leaves the description either null or
        // non-empty; for example "" becomes null.
        mIssueDescription = description != null && description.length() > 0 ? description : null;
    }

    public void setIssueLabel(String label) {
        mIssueLabel = label;
    }

    public void setTeasers(List<Teaser> teasers) {
        mTeasers = teasers;
    }
}
