/*
 * Issue reference read from a banner's "data" object. If a field is absent, title stays at -1 and
 * issue stays null.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetIssueData {
    @JsonProperty("title")
    public int title = -1;
    @JsonProperty("issue")
    public String issue = null;

    public String getIssue() {
        return issue;
    }

    public int getTitle() {
        return title;
    }
}
