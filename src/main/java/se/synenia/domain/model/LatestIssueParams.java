/*
 * Display settings for a latest-issue view: header and subheader text, button text, logotype, an
 * issue ID, title IDs, colour strings and a download-button flag. Jackson fills the annotated
 * fields from JSON, ignoring unknown keys, and fromMap() builds the same object from a generic
 * key-value map that uses the same key names. Getters return the stored values as they are, except
 * getTitles(), which never returns null.
 */
package se.synenia.domain.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatestIssueParams {

    @JsonProperty("header")
    private String mHeader;

    @JsonProperty("subheader")
    private String mSubheader;

    /**
     * May stay null; getTitles() substitutes an empty list.
     */
    @JsonProperty("titles")
    private List<Integer> mTitles;

    @JsonProperty("button_text")
    public String buttonText;

    @JsonProperty("logotype")
    private String mLogotype;

    @JsonProperty("issue_id")
    private String mIssueId = null;

    @JsonProperty("show_issue_download_button")
    public boolean showIssueDownloadButton = false;

    @JsonProperty("background_color")
    public String mBackgroundColor;

    @JsonProperty("description_background_color")
    public String mDescriptionBackgroundColor;

    @JsonProperty("primary_text_color")
    public String mPrimaryTextColor;

    @JsonProperty("secondary_text_color")
    public String mSecondaryTextColor;

    @JsonProperty("button_background_color")
    public String mButtonBackroundColor;

    @JsonProperty("button_text_color")
    public String mButtonTextColor;

    /**
     * A null map gives an object with every field at its default. Every value except titles and
     * the button flag is cast to String, so a non-String value under those keys throws
     * ClassCastException out of this method. buttonText has no entry here and stays null.
     */
    static public LatestIssueParams fromMap(Map<String, Object> args) {
        LatestIssueParams params = new LatestIssueParams();

        if (args != null) {
            params.setHeader((String) args.get("header"));
            params.setSubheader((String) args.get("subheader"));

            try {
                // The raw List cast does not check element types; a non-List value throws
                // ClassCastException, which is caught and logged, leaving the titles null.
                params.setTitles((List) args.get("titles"));
            } catch(Exception ex) {
                Log.d("No titles", ex.getMessage());
            }


            params.setIssueId((String) args.get("issue_id"));
            params.setLogotype((String) args.get("logotype"));
            params.setBackgroundColor((String) args.get("background_color"));
            params.setDescriptionBackgroundColor((String) args.get("description_background_color"));
            params.setPrimaryTextColor((String) args.get("primary_text_color"));
            params.setSecondaryTextColor((String) args.get("secondary_text_color"));
            params.setButtonBackroundColor((String) args.get("button_background_color"));
            params.setButtonTextColor((String) args.get("button_text_color"));
            // Only a Boolean TRUE value enables the button; a missing key, a null value or the
            // string "true" all give false.
            params.showIssueDownloadButton = Boolean.TRUE.equals(args.get("show_issue_download_button"));
        }

        return params;
    }

    public String getBackgroundColor() { return mBackgroundColor; }
    public String getButtonBackroundColor() { return mButtonBackroundColor; }
    public String getButtonText() { return buttonText; }
    public String getButtonTextColor() { return mButtonTextColor; }
    public String getDescriptionBackgroundColor() { return mDescriptionBackgroundColor; }
    public String getHeader() { return mHeader; }
    public String getIssueId() { return mIssueId; }
    public String getLogotype() { return mLogotype; }
    public String getPrimaryTextColor() { return mPrimaryTextColor; }
    public String getSecondaryTextColor() { return mSecondaryTextColor; }
    public String getSubheader() { return mSubheader; }

    public List<Integer> getTitles() {
        // A null list yields a fresh empty list on each call, so items added to that list are not
        // kept.
        return mTitles == null ? new ArrayList<Integer>() : mTitles;
    }

    public void setBackgroundColor(String color) { mBackgroundColor = color; }
    public void setButtonBackroundColor(String color) { mButtonBackroundColor = color; }
    public void setButtonTextColor(String color) { mButtonTextColor = color; }
    public void setDescriptionBackgroundColor(String color) { mDescriptionBackgroundColor = color;}
    public void setHeader(String value) { mHeader = value; }
    public void setIssueId(String value) { mIssueId = value; }
    public void setLogotype(String value) { mLogotype = value; }
    public void setPrimaryTextColor(String color) { mPrimaryTextColor = color; }
    public void setSecondaryTextColor(String color) { mSecondaryTextColor = color; }
    public void setSubheader(String value) { mSubheader = value; }
    public void setTitles(List<Integer> value) { mTitles = value; }
}
