/*
 * Carries a section's primary and secondary colors as strings read from JSON. It also defines two
 * default colors as packed ARGB ints.
 */
package se.synenia.domain.model;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionMeta implements Serializable {

    /**
     * Color.rgb sets alpha to 255, so both defaults are opaque: 0xFF000000 for the secondary and
     * 0xFF555555 for the primary.
     */
    public static final int DEFAULT_SECONDARY_COLOR = Color.rgb(0, 0, 0); // Black
    public static final int DEFAULT_PRIMARY_COLOR = Color.rgb(85, 85, 85); // Dark grey

    @JsonProperty("primary_color") private String mPrimaryColor;
    @JsonProperty("secondary_color") private String mSecondaryColor;

    public SectionMeta() {

    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public void setPrimaryColor(String color) {
        mPrimaryColor = color;
    }

    public void setSecondaryColor(String color) {
        mSecondaryColor = color;
    }

}
