/*
 * Holds the start page settings read from JSON: background colour and image, primary and secondary
 * colours, a layout of parts and a top bar. Jackson fills each field by the snake_case key on it
 * and skips any key not listed, so a missing key leaves its field null. Callers read the values
 * back through the getters, and the setters let code build or change the data without JSON.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import se.synenia.domain.model.startpage.StartPageTopBar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageData
{
    private static final String TAG = "StartPageData";
    @JsonProperty("background_color")
    private String mBackgroundColor;
    @JsonProperty("background_image")
    private String mBackgroundImage;
    @JsonProperty("layout")
    public StartPageLayout mLayout;
    @JsonProperty("primary_color")
    private String mPrimaryColor;
    @JsonProperty("secondary_color")
    private String mSecondaryColor;
    @JsonProperty("topbar")
    private StartPageTopBar mTopBar;

    public StartPageData() {
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getBackgroundImage() {
        return mBackgroundImage;
    }

    public StartPageLayout getLayout() {
        return mLayout;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public StartPageTopBar getTopBar() {
        return mTopBar;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        mBackgroundImage = backgroundImage;
    }

    public void setLayout(StartPageLayout layout) {
        mLayout = layout;
    }

    public void setPrimaryColor(String primaryColor) {
        mPrimaryColor = primaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        mSecondaryColor = secondaryColor;
    }

    public void setTopBar(StartPageTopBar topBar) {
        mTopBar = topBar;
    }
}
