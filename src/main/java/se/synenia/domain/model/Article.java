/*
 * Holds an article's id, parent article id, template name, title and media list as Jackson reads
 * them from JSON, skipping unknown keys. There are no setters, so the values come only from
 * deserialisation.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** An article of an issue: its place under a parent article, its template and its media. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article extends TemplateModel {

    @JsonProperty("id") private int id;
    /**
     * Stays 0 when the JSON has no parent_article_id, because the field is a primitive int.
     */
    @JsonProperty("parent_article_id") private int parentArticleId;
    @JsonProperty("template") private String templateName;
    @JsonProperty("title") private String title;
    /**
     * Stays null when the media key is absent.
     */
    @JsonProperty("media") private List<Media> media;

    public int getId() {
        return id;
    }

    public int getParentArticleId() {
        return parentArticleId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTitle() {
        return title;
    }

    public List<Media> getMedia() {
        return media;
    }
}
