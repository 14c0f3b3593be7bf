/*
 * Describes an embedded video by hash, video URL, embed code, image URL, page URL and provider,
 * read from JSON keys or given to the six-argument constructor. With no setters, Jackson fills the
 * annotated private fields directly, and a missing key leaves its field null as the no-argument
 * constructor sets it; unknown keys are skipped.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true) public class Video {
  @JsonProperty("hash") private String hash;
  @JsonProperty("video_url") private String videoUrl;
  @JsonProperty("embed_code") private String embedCode;
  @JsonProperty("image_url") private String imageUrl;
  @JsonProperty("page_url") private String pageUrl;
  @JsonProperty("provider") private String provider;

  public Video() {
    hash = null;
    videoUrl = null;
    embedCode = null;
    imageUrl = null;
    pageUrl = null;
    provider = null;
  }

  public Video(String hash, String videoUrl, String embedCode, String imageUrl, String pageUrl, String provider) {
    this.hash = hash;
    this.videoUrl = videoUrl;
    this.embedCode = embedCode;
    this.imageUrl = imageUrl;
    this.pageUrl = pageUrl;
    this.provider = provider;
  }

  public String getEmbedCode() {
    return embedCode;
  }

  public String getHash() {
    return hash;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getProvider() {
    return provider;
  }
}
