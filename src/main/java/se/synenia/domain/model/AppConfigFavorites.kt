/*
 * Holds whether title favorites are enabled, read from the JSON key titles_enabled; unknown keys
 * are ignored, and titlesEnabled is false when absent.
 */
package se.synenia.domain.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public data class AppConfigFavorites(
    @JsonProperty("titles_enabled")
    public var titlesEnabled: Boolean = false,
)
