/*
 * Single issue component. It asks for exactly one issue, the one named by params.issueId, and
 * reports the titles from the same params.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartSingleIssue extends StartPagePart {

    @JsonProperty("params")
    public SingleIssueStartPageComponentParams params = null;

    static protected final String COMPONENT_NAME = "single-issue";

    public StartPagePartSingleIssue() {

    }

    public StartPagePartSingleIssue(Map<String, Object> parameters) {
        this.params = SingleIssueStartPageComponentParams.fromMap(parameters);
    }

    public int getIssueLimit() {
        return 1;
    }

    /**
     * Returns a one-element list holding the issue id, or null when no id is set, rather than the
     * base class's empty list. Callers must therefore handle null.
     */
    public List<String> getIssues() {
        String issueId = this.params.issueId;
        if (issueId != null) {
            ArrayList<String> result = new ArrayList<>();
            result.add(issueId);
            return result;
        }
        return null;
    }

    public List<Integer> getTitleIds() {
        // Null titles become a new empty list.
        if (this.params.titles != null) {
            return this.params.titles;
        }
        return new ArrayList<>();
    }
}
