/*
 * Configuration for an articles component on the start page. It holds header and description
 * texts, an issue uid, two audio flags, title ids and a set of color strings. Jackson can fill it
 * from JSON through the snake_case keys on its fields, or fromMap can fill it from an already
 * parsed map with the same keys. The getters smooth over missing values: both audio flags read
 * false when absent, and the title list reads empty.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticlesParams {
    @JsonProperty("header")
    private String header = null;

    @JsonProperty("description")
    private String description = null;

    @JsonProperty("issue_uid")
    private String issueId = null;

    /**
     * Boxed so that an absent key stays null, distinct from false; the getter turns null into
     * false.
     */
    @JsonProperty("show_audio_play_all")
    private Boolean showAudioPlayAll;

    @JsonProperty("show_audio_play_and_queue")
    private Boolean showAudioPlayAndQueue;

    /**
     * Stays null when Jackson finds no titles key; getTitles hides that from callers.
     */
    @JsonProperty("titles")
    private List<Integer> titles;

    /**
     * Colors are kept as the raw strings received; nothing here checks their format.
     */
    @JsonProperty("background_color")
    private String backgroundColor;

    @JsonProperty("article_background_color")
    private String articleBackgroundColor;

    @JsonProperty("article_image_background_color")
    private String articleImageBackgroundColor;

    @JsonProperty("header_text_color")
    private String headerTextColor;

    @JsonProperty("description_text_color")
    private String descriptionTextColor;

    @JsonProperty("article_label_text_color")
    private String articleLabelTextColor;

    @JsonProperty("article_heading_text_color")
    private String articleHeadingTextColor;

    @JsonProperty("article_excerpt_text_color")
    private String articleExcerptTextColor;

    @JsonProperty("play_icon_color")
    private String playIconColor;

    @JsonProperty("queue_icon_color")
    private String queueIconColor;

    /**
     * Copies each known key with a plain cast. A value of the wrong type, such as a number under
     * header, throws ClassCastException, and a missing key leaves the field null. A null map
     * throws NullPointerException at the first get.
     */
    public static ArticlesParams fromMap(Map<String, Object> map) {
        ArticlesParams params = new ArticlesParams();

        params.setHeader((String)map.get("header"));
        params.setDescription((String)map.get("description"));
        params.setIssueId((String)map.get("issue_uid"));
        params.setShowAudioPlayAll((Boolean)map.get("show_audio_play_all"));
        params.setShowAudioPlayAndQueue((Boolean)map.get("show_audio_play_and_queue"));
        params.setBackgroundColor((String)map.get("background_color"));
        params.setArticleBackgroundColor((String)map.get("article_background_color"));
        params.setArticleImageBackgroundColor((String)map.get("article_image_background_color"));
        params.setHeaderTextColor((String)map.get("header_text_color"));
        params.setDescriptionTextColor((String)map.get("description_text_color"));
        params.setArticleLabelTextColor((String)map.get("article_label_text_color"));
        params.setArticleHeadingTextColor((String)map.get("article_heading_text_color"));
        params.setArticleExcerptTextColor((String)map.get("article_excerpt_text_color"));
        params.setPlayIconColor((String)map.get("play_icon_color"));
        params.setQueueIconColor((String)map.get("queue_icon_color"));

        Object titles = map.get("titles");
        // Only the outer List type is tested, so element types are not checked here. A missing or
        // non-list value gives an empty immutable list.
        params.setTitles(titles instanceof List ? (List<Integer>)titles : Collections.emptyList());

        return params;
    }

    public String getArticleBackgroundColor() {
        return articleBackgroundColor;
    }

    public String getArticleExcerptTextColor() {
        return articleExcerptTextColor;
    }

    public String getArticleHeadingTextColor() {
        return articleHeadingTextColor;
    }

    public String getArticleImageBackgroundColor() {
        return articleImageBackgroundColor;
    }

    public String getArticleLabelTextColor() {
        return articleLabelTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public String getHeader() {
        return header;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getPlayIconColor() {
        return playIconColor;
    }

    public String getQueueIconColor() {
        return queueIconColor;
    }

    public boolean getShowAudioPlayAll() {
        // Boolean.TRUE.equals gives false for both null and FALSE, so a null field is never
        // unboxed.
        return Boolean.TRUE.equals(showAudioPlayAll);
    }

    public boolean getShowAudioPlayAndQueue() {
        return Boolean.TRUE.equals(showAudioPlayAndQueue);
    }

    public List<Integer> getTitles() {
        // Returns the stored list itself, not a copy, or an empty immutable list when the field is
        // null.
        return titles == null ? Collections.emptyList() : titles;
    }

    public void setArticleBackgroundColor(String articleBackgroundColor) {
        this.articleBackgroundColor = articleBackgroundColor;
    }

    public void setArticleExcerptTextColor(String articleExcerptTextColor) {
        this.articleExcerptTextColor = articleExcerptTextColor;
    }

    public void setArticleHeadingTextColor(String articleHeadingTextColor) {
        this.articleHeadingTextColor = articleHeadingTextColor;
    }

    public void setArticleImageBackgroundColor(String articleImageBackgroundColor) {
        this.articleImageBackgroundColor = articleImageBackgroundColor;
    }

    public void setArticleLabelTextColor(String articleLabelTextColor) {
        this.articleLabelTextColor = articleLabelTextColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextColor(String descriptionTextColor) {
        this.descriptionTextColor = descriptionTextColor;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHeaderTextColor(String headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setPlayIconColor(String playIconColor) {
        this.playIconColor = playIconColor;
    }

    public void setQueueIconColor(String queueIconColor) {
        this.queueIconColor = queueIconColor;
    }

    public void setShowAudioPlayAll(Boolean showAudioPlayAll) {
        this.showAudioPlayAll = showAudioPlayAll;
    }

    public void setShowAudioPlayAndQueue(Boolean showAudioPlayAndQueue) {
        this.showAudioPlayAndQueue = showAudioPlayAndQueue;
    }

    /**
     * Stores the list as given; fromMap passes in the map's own list.
     */
    public void setTitles(List<Integer> titles) {
        this.titles = titles;
    }
}
