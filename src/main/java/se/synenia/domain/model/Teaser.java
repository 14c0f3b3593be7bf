/*
 * Pairs an article id with its headline, both read from JSON by key or passed to the two-argument
 * constructor; unknown JSON keys are ignored.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true) public class Teaser {
  @JsonProperty("article_id") private String mArticleId;
  @JsonProperty("headline") private String mHeadline;

  /**
   * Lets code build a teaser directly without going through JSON.
   */
  public Teaser(String articleId, String headline) {
    mArticleId = articleId;
    mHeadline = headline;
  }

  public Teaser() {
    // Jacksons object mapper requires a default parameterless constructor.
  }

  public String getArticleId() {
    return mArticleId;
  }

  public String getHeadline() {
    return mHeadline;
  }

  public void setArticleId(String articleId) {
    mArticleId = articleId;
  }

  public void setHeadline(String headline) {
    mHeadline = headline;
  }
}
