/*
 * Issue header component backed by LatestIssueParams. It overrides only getTitleIds, so the issue
 * limit and the issues keep the base defaults.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.LatestIssueParams;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartLatestIssueHeader extends StartPagePart {

    @JsonProperty("params")
    public LatestIssueParams params = null;

    static protected final String COMPONENT_NAME = "issue-header";

    public StartPagePartLatestIssueHeader() {

    }

    /**
     * Builds params through LatestIssueParams.fromMap from the raw properties.
     */
    public StartPagePartLatestIssueHeader(Map<String, Object> parameters) {
        this.params = LatestIssueParams.fromMap(parameters);
    }

    public List<Integer> getTitleIds() {
        // Calls getTitles twice, once to test and once to return it. A null result is replaced by
        // a new empty list.
        if (this.params.getTitles() != null) {
            return this.params.getTitles();
        }
        return new ArrayList<>();
    }
}
