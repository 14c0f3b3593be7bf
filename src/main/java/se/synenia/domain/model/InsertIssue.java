/*
 * Wraps one issue identifier read from JSON. Two instances are equal exactly when their
 * identifiers are equal, so equality and hashing follow IssueIdentifier's.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/** An issue inserted in another one (a supplement), or the main issue of an insert. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsertIssue implements Serializable {

    @JsonProperty("issue_identifier") private IssueIdentifier issueIdentifier;

    public IssueIdentifier getIssueIdentifier() {
        return issueIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain InsertIssue.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(issueIdentifier, ((InsertIssue) o).issueIdentifier);
    }

    @Override
    public int hashCode() {
        // A null identifier hashes to 0, which matches equals treating two null identifiers as
        // equal.
        return Objects.hashCode(issueIdentifier);
    }
}
