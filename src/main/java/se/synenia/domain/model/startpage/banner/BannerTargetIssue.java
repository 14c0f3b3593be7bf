/*
 * Banner target for the JSON type "issue". Its "data" object names a title number and an issue
 * string.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import se.synenia.domain.model.IssueIdentifier;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetIssue extends BannerTarget {

    public final static String componentName = "issue";

    @JsonProperty("data")
    public BannerTargetIssueData data = null;

    @Override
    public String getTargetName() {
        return "login";
    }

    /**
     * Builds a new IssueIdentifier on each call from the title and issue in data. Throws
     * NullPointerException if the "data" object was absent.
     */
    public IssueIdentifier getIssueIdentifier() {
        return new IssueIdentifier(data.getTitle(), data.getIssue());
    }
}
