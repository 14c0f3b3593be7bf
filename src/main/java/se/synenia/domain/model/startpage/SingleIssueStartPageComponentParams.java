/*
 * Parameters of a single-issue start page component. They are filled either by Jackson from the
 * snake_case JSON keys or by fromMap from a raw property map that uses the same keys.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SingleIssueStartPageComponentParams {
    @JsonProperty("titles")
    public List<Integer> titles = new ArrayList<>();

    @JsonProperty("issue_id")
    public String issueId = null;

    @JsonProperty("header")
    public String header = null;

    @JsonProperty("subheader")
    public String subHeader = null;

    @JsonProperty("background_color")
    public String backgroundColor = null;

    @JsonProperty("header_text_color")
    public String textColorHeader = null;

    @JsonProperty("subheader_text_color")
    public String textColorSubheader = null;

    @JsonProperty("body_text_color")
    public String textColorBody = null;

    @JsonProperty("button_color")
    public String buttonColor = null;

    @JsonProperty("show_issue_download_button")
    public boolean showIssueDownloadButton = false;

    @SuppressWarnings("unchecked")
    public static SingleIssueStartPageComponentParams fromMap(Map<String, Object> map) {
        SingleIssueStartPageComponentParams params = new SingleIssueStartPageComponentParams();
        if (map != null) {
            params.titles = (List<Integer>) map.get("titles");
            params.issueId = (String) map.get("issue_id");
            params.header = (String) map.get("header");
            params.subHeader = (String) map.get("subheader");
            params.backgroundColor = (String) map.get("background_color");
            params.textColorHeader = (String) map.get("header_text_color");
            params.textColorSubheader = (String) map.get("subheader_text_color");
            params.textColorBody = (String) map.get("body_text_color");
            params.buttonColor = (String) map.get("button_color");
            // Only a Boolean true enables the button; a missing key, a null value or the string
            // "true" all give false.
            params.showIssueDownloadButton = Boolean.TRUE.equals(map.get("show_issue_download_button"));
        }
        return params;
    }
}
