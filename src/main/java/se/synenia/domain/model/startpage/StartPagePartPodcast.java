/*
 * Podcast component that takes its params and id from JSON only. fromName builds it with no
 * arguments, and it keeps every base default.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartPodcast extends StartPagePart {
    @JsonProperty("params")
    public PodcastStartPageComponentParams params = null;

    @JsonProperty("id")
    public int id;

    static protected final String COMPONENT_NAME = "podcasts";
}
