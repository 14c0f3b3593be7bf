/*
 * Holds a start page's primary, secondary and background colors as strings read from JSON. Fields
 * stay null when their keys are missing, and unknown keys are ignored.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageColorParams {
    /**
     * The strings are stored exactly as given; nothing here parses or checks them as colors.
     */
    @JsonProperty("primary_color") private String mPrimaryColor;
    @JsonProperty("secondary_color") private String mSecondaryColor;
    @JsonProperty("background_color") private String mBackgroundColor;

    public StartPageColorParams() {
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.mPrimaryColor = primaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.mSecondaryColor = secondaryColor;
    }
}
