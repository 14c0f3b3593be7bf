/*
 * Banner component whose issue and title ids come from its target, but only when that target is a
 * BannerTargetIssue. Any other target, or missing params, gives empty lists.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import se.synenia.domain.model.startpage.banner.BannerParams;
import se.synenia.domain.model.startpage.banner.BannerTarget;
import se.synenia.domain.model.startpage.banner.BannerTargetIssue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartBanner extends StartPagePart {

    @JsonProperty("params")
    public BannerParams params = null;

    static protected final String COMPONENT_NAME = "banner";

    /**
     * Keeps the base value of one issue.
     */
    public int getIssueLimit() {
        return 1;
    }

    /**
     * Returns at most one issue id. It is added only when params is set, the target is an issue
     * target and that target's issue id is non-null.
     */
    public List<String> getIssues() {
        List<String> result = new ArrayList<>();
        if (this.params != null) {
            BannerTarget target = this.params.target;
            if (target instanceof BannerTargetIssue) {
                BannerTargetIssue issue = (BannerTargetIssue) target;
                if (issue.getIssueIdentifier().getIssueId() != null) {
                    result.add(issue.getIssueIdentifier().getIssueId());
                }
            }
        }
        return result;
    }

    public List<Integer> getTitleIds() {
        List<Integer> result = new ArrayList<>();
        if (this.params != null) {
            BannerTarget target = this.params.target;
            if (target instanceof BannerTargetIssue) {
                BannerTargetIssue issue = (BannerTargetIssue) target;
                // Only positive title ids are reported, so a title id of 0 or below yields an
                // empty list.
                if (issue.getIssueIdentifier().getTitleId() > 0) {
                    result.add(issue.getIssueIdentifier().getTitleId());
                }
            }
        }
        return result;
    }
}
