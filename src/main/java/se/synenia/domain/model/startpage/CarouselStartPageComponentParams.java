/*
 * Settings for a start page carousel: texts, title ids, paging and day values, color strings, a
 * size, and per-title rules for showing parts and inserts. Jackson can bind it from JSON through
 * the snake_case keys on its public fields, or fromMap can fill it from a parsed map with the same
 * keys. Missing numbers and flags become zero or false, and size falls back to medium. getSize
 * turns the size string into a CarouselSize, and showPartsForTitle and showInsertsForTitle combine
 * the per-title sets with the blanket flags.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselStartPageComponentParams {
    @JsonProperty("header")
    public String header = null;

    @JsonProperty("description")
    public String description = null;

    @JsonProperty("issue_header")
    public String cellHeader = null;

    @JsonProperty("issue_subheader")
    public String cellSubheader = null;

    @JsonProperty("titles")
    public List<Integer> titles = new ArrayList<>();

    @JsonProperty("use_user_preferred_title")
    public boolean useUserPreferredTitle = false;

    @JsonProperty("show_parts_for_user_preferred_title")
    public boolean showPartsForUserPreferredTitle = false;

    @JsonProperty("show_inserts_for_user_preferred_title")
    public boolean showInsertsForUserPreferredTitle = false;

    @JsonProperty("start_index")
    public int startIndex = 0;

    @JsonProperty("limit")
    public int issueLimit = 0;

    @JsonProperty("number_of_days")
    public int numberOfDays = 0;

    @JsonProperty("start_day")
    public int startDay = 0;

    @JsonProperty("issues")
    public List<IssueFilter> issues = null;

    @JsonProperty("background_color")
    public String backgroundColor = null;

    /**
     * Has no JsonProperty, so Jackson binds this public field under its Java name, while fromMap
     * reads it from cell_background_color.
     */
    public String backgroundColorCell = null;

    @JsonProperty("header_text_color")
    public String textColorHeader = null;

    @JsonProperty("description_text_color")
    public String textColorDescription = null;

    @JsonProperty("cell_text_color")
    public String textColorCell = null;

    @JsonProperty("cell_header_text_color")
    public String textColorCellHeader = null;

    @JsonProperty("cell_subheader_text_color")
    public String textColorCellSubheader = null;

    /**
     * The default medium stays in place whenever the size key is missing, whether the object is
     * bound by Jackson or built by fromMap.
     */
    @JsonProperty("size")
    public String size = "medium";

    /**
     * Stays null after Jackson binding when the key is missing, whereas fromMap always sets a set;
     * the show methods check for null.
     */
    @JsonProperty("show_parts_for_titles")
    public HashSet<Integer> showPartsForTitles = null;

    @JsonProperty("show_inserts_for_titles")
    public HashSet<Integer> showInsertsForTitles = null;

    @JsonProperty("use_favorite_titles")
    public boolean useFavoriteTitles = false;

    @JsonProperty("show_parts_for_favorite_titles")
    public boolean showPartsForFavoriteTitles = false;

    @JsonProperty("show_inserts_for_favorite_titles")
    public boolean showInsertsForFavoriteTitles = false;

    @JsonProperty("show_issue_download_button")
    public boolean showIssueDownloadButton = false;

    @JsonProperty("count_issues_per_title")
    public boolean countIssuesPerTitle = false;


    /**
     * With a null map this returns only the field defaults: an empty titles list, null sets and
     * size medium. Otherwise each key is read in turn, and a value of the wrong type throws
     * ClassCastException at its cast.
     */
    static public CarouselStartPageComponentParams fromMap(Map<String, Object> map) {
        CarouselStartPageComponentParams params = new CarouselStartPageComponentParams();

        if (map != null) {
            Object paramsList = map.get("titles");
            if (paramsList instanceof List) {
                // Keeps the map's own list rather than a copy, and element types are not checked.
                params.titles = (List<Integer>)paramsList;
            } else {
                params.titles = new ArrayList<>();
            }

            paramsList = map.get("show_parts_for_titles");
            if (paramsList instanceof List) {
                // Copying into a HashSet drops duplicate ids and makes the later contains checks
                // constant time on average.
                params.showPartsForTitles = new HashSet<>((List<Integer>)paramsList);
            } else {
                params.showPartsForTitles = new HashSet<>();
            }

            paramsList = map.get("show_inserts_for_titles");
            if (paramsList instanceof List) {
                params.showInsertsForTitles = new HashSet<>((List<Integer>)paramsList);
            } else {
                params.showInsertsForTitles = new HashSet<>();
            }

            params.header = (String)map.get("header");
            params.cellHeader = (String)map.get("issue_header");
            params.cellSubheader = (String)map.get("issue_subheader");
            params.description = (String)map.get("description");

            // Each number and flag is null-checked before its cast, so a missing key gives 0 or
            // false instead of a NullPointerException from unboxing.
            params.startIndex = (map.get("start_index") != null ? (Integer)map.get("start_index") : 0);
            params.numberOfDays = (map.get("number_of_days") != null ? (Integer)map.get("number_of_days") : 0);
            params.countIssuesPerTitle = (map.get("count_issues_per_title") != null ? (boolean)map.get("count_issues_per_title") : false);
            params.issueLimit = (map.get("limit") != null ? (Integer)map.get("limit") : 0);
            params.startDay = (map.get("start_day") != null ? (Integer)map.get("start_day") : 0);
            params.showInsertsForUserPreferredTitle =
                    (map.get("show_inserts_for_user_preferred_title") != null ?
                            (boolean)map.get("show_inserts_for_user_preferred_title") : false);
            params.showPartsForUserPreferredTitle =
                    (map.get("show_parts_for_user_preferred_title") != null ?
                            (boolean)map.get("show_parts_for_user_preferred_title") : false);
            params.useFavoriteTitles =
                    (map.get("use_favorite_titles") != null ?
                            (boolean)map.get("use_favorite_titles") : false);
            params.showPartsForFavoriteTitles =
                    (map.get("show_parts_for_favorite_titles") != null ?
                            (boolean)map.get("show_parts_for_favorite_titles") : false);
            params.showInsertsForFavoriteTitles =
                    (map.get("show_inserts_for_favorite_titles") != null ?
                            (boolean)map.get("show_inserts_for_favorite_titles") : false);
            params.useUserPreferredTitle =
                    (map.get("use_user_preferred_title") != null ?
                            (boolean)map.get("use_user_preferred_title") : false);
            params.showIssueDownloadButton =
                    (map.get("show_issue_download_button") != null ?
                            (boolean)map.get("show_issue_download_button") : false);

            params.backgroundColor = (String)map.get("background_color");
            params.backgroundColorCell = (String)map.get("cell_background_color");
            params.textColorHeader = (String)map.get("header_text_color");
            params.textColorDescription = (String)map.get("description_text_color");
            params.textColorCell = (String)map.get("cell_text_color");
            params.textColorCellHeader = (String)map.get("cell_header_text_color");
            params.textColorCellSubheader = (String)map.get("cell_subheader_text_color");

            // Keeps the default medium when size is absent; any other string is stored as is, even
            // one that no case in getSize matches.
            params.size = (map.get("size") != null ? (String)map.get("size") : params.size);
        }

        return params;
    }

    public Set<Integer> getShowPartsForTitles() {
        // Returns the stored set itself, which can be null when Jackson bound the object without
        // that key.
        return showPartsForTitles;
    }

    public CarouselSize getSize() {
        // Example: small, medium and large map to their constants, while xlarge and any other
        // string, such as huge, reach xlarge through the shared default label. A null size throws
        // NullPointerException at the switch.
        switch (size) {
            case "small":
                return CarouselSize.small;
            case "medium":
                return CarouselSize.medium;
            case "large":
                return CarouselSize.large;

            default:
            case "xlarge":
                return CarouselSize.xlarge;
        }
    }

    public boolean isCountIssuesPerTitle() {
        return countIssuesPerTitle;
    }

    public void setCountIssuesPerTitle(boolean countIssuesPerTitle) {
        this.countIssuesPerTitle = countIssuesPerTitle;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean showInsertsForTitle(int id) {
        // Either blanket flag turns inserts on for every id; otherwise the id must be in
        // showInsertsForTitles. Example: with both flags false and the set {3, 5}, id 5 gives true
        // and id 4 gives false.
        return (showInsertsForUserPreferredTitle || showInsertsForFavoriteTitles ||
                (showInsertsForTitles != null && showInsertsForTitles.contains(id)));
    }

    public boolean showPartsForTitle(int id) {
        // Parts follow the same rule as inserts: either blanket flag overrides the set, and a null
        // set counts as containing no ids.
        return (showPartsForUserPreferredTitle || showPartsForFavoriteTitles ||
                (showPartsForTitles != null && showPartsForTitles.contains(id)));
    }
}
