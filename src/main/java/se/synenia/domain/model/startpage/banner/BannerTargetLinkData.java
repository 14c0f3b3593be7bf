/*
 * Holds the URL read from a link target's "url" field, or null when that field is absent.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetLinkData {
    @JsonProperty("url")
    public String url = null;
}
