/*
 * Carries per-title styling read from JSON: an id kept as a string plus background, primary and
 * secondary colour strings. Unknown keys are skipped and missing keys leave their field null,
 * while the no-argument constructor and the setters let an instance be filled field by field.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageTitle {
    @JsonProperty("background_color")
    private String mBackgroundColor;
    @JsonProperty("id")
    private String mId;
    @JsonProperty("primary_color")
    private String mPrimaryColor;
    @JsonProperty("secondary_color")
    private String mSecondaryColor;

    public StartPageTitle() { }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getId() {
        return mId;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setPrimaryColor(String primaryColor) {
        mPrimaryColor = primaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        mSecondaryColor = secondaryColor;
    }
}
