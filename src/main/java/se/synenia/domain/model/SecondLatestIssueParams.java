/*
 * Extends the latest-issue parameters with a display_options object read from JSON. Unknown keys
 * are ignored, and the no-argument constructor is what Jackson uses to create instances.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecondLatestIssueParams extends LatestIssueParams {
    @JsonProperty("display_options")
    private DisplayOptions mDisplayOptions;

    public SecondLatestIssueParams() {
        super();
    }

    public DisplayOptions getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayOptions(DisplayOptions displayOptions) {
        mDisplayOptions = displayOptions;
    }
}
