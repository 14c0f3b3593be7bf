/*
 * Wraps an issue with an optional section and article as one readable page. An article takes
 * precedence, a section alone makes a section page, and neither leaves only the issue. Id, name
 * and template data come from whichever of article or section applies. The template name falls
 * back to the issue's when the article has none.
 */
package se.synenia.domain.model;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.LocalDate;

public class Page implements Serializable {
    private Issue issue;
    private boolean isShareable;
    private Section section;
    private Article article;

    public Page(Issue issue) {
        this.issue = issue;
    }

    public Page(Issue issue, Section section) {
        this.issue = issue;
        this.section = section;
    }

    public Page(Issue issue, Section section, Article article) {
        this.issue = issue;
        this.section = section;
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }

    /**
     * Uses the article's id when an article is set, otherwise the section's id.
     */
    public int getId() {
        return isArticle() ? article.getId() : section.getId();
    }

    public Issue getIssue() {
        return issue;
    }

    public String getName() {
        return isSection() ? section.getName() : article.getTitle();
    }

    public LocalDate getPublicationDate() {
        return issue.getPublicationDate();
    }

    public Section getSection() {
        return section;
    }

    public Map<String, Object> getTemplateData() {
        return isArticle() ? article.getTemplateData() : section.getTemplateData();
    }

    /**
     * Uses the article's own template, else the issue's. A section page uses the section's
     * template, and a page with neither returns null.
     */
    public String getTemplateName() {
        if (isArticle()) {
            return article.getTemplateName() == null ? issue.getTemplateName() : article.getTemplateName();
        }
        return isSection() ? section.getTemplateName() : null;
    }

    public int getTitleId() {
        return issue.getTitleId();
    }

    public boolean isArticle() {
        return article != null;
    }

    /**
     * False whenever an article is set, so isArticle and isSection never both hold.
     */
    public boolean isSection() {
        return article == null && section != null;
    }

    public boolean isShareable() {
        return isShareable;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public void setShareable(boolean shareable) {
        isShareable = shareable;
    }
}
