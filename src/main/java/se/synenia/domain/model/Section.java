/*
 * Represents one section of an issue read from JSON. It lists its articles by id and resolves them
 * through the issue given with setIssue, so article lookups need that call first. The issue itself
 * is left out of JSON. Equality and hashing use only the id, article ids, name and template name.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Section extends TemplateModel {

    private final static String TAG = "Section";

    @JsonProperty("id") private int Id;
    @JsonProperty("name") private String name;
    /**
     * These lists start empty, so getArticleCount is 0 when the JSON omits the keys.
     */
    @JsonProperty("article_ids") private ArrayList<Integer> articleIds = new ArrayList<>();
    @JsonProperty("section_page_article_ids") private ArrayList<Integer> sectionPageArticleIds = new ArrayList<>();
    @JsonProperty("media") private ArrayList<Media> media;
    @JsonProperty("meta") private SectionMeta meta;
    @JsonProperty("template") private String templateName;
    @JsonIgnore private Issue issue;

    @Override
    public int hashCode() {
        int result = Id;
        result = 31 * result + articleIds.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (templateName != null ? templateName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        if (Id != section.Id) return false;
        if (!articleIds.equals(section.articleIds)) return false;
        if (!name.equals(section.name)) return false;
        return Objects.equals(templateName, section.templateName);

    }

    @JsonIgnore
    public Article getArticleById(Integer articleId) {
        return issue.getArticle(articleId);
    }

    @JsonIgnore
    public Article getArticleByPosition(int position) {
        // position indexes articleIds, so it must be in 0 to getArticleCount()-1. The id found
        // there is then resolved through the issue.
        return issue.getArticle(articleIds.get(position).intValue());
    }

    public int getArticleCount() {
        return articleIds.size();
    }

    public ArrayList<Integer> getArticleIds() {
        return articleIds;
    }

    @JsonIgnore
    public List<Article> getArticles() {
        ArrayList<Article> articles = new ArrayList<>();
        // Keeps the order of articleIds, with one entry per id, duplicates included.
        for(Integer id : articleIds) {
            articles.add(issue.getArticle(id.intValue()));
        }
        return articles;
    }

    public int getId() {
        return Id;
    }

    @JsonIgnore
    public Issue getIssue() {
        return issue;
    }

    public List<Media> getMedia() {
        // A null media list gives a fresh empty list; otherwise the stored list itself is
        // returned, so changes to it affect this section.
        return media == null ? new ArrayList<Media>() : media;
    }

    public SectionMeta getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }


    public ArrayList<Integer> getSectionPageArticleIds() {
        return sectionPageArticleIds;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setArticleIds(ArrayList<Integer> articleIds) {
        this.articleIds = articleIds;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setMedia(ArrayList<Media> media) {
        this.media = media;
    }

    public void setMeta(SectionMeta meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionPageArticleIds(ArrayList<Integer> sectionPageArticleIds) {
        this.sectionPageArticleIds = sectionPageArticleIds;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * A JSON title key is written into name too, so whichever of name and title comes later in the
     * JSON wins.
     */
    @JsonProperty("title")
    public void setTitle(String title) {
        this.name = title;
    }
}
