/*
 * Jackson maps the snake_case JSON keys to the two sharing flags and skips unknown keys. Kotlin
 * callers get false for any flag they omit.
 */
package se.synenia.domain.model

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
data class TitleSharing(
    @JsonProperty("article_sharing_enabled") val articleSharingEnabled: Boolean = false,
    @JsonProperty("spread_sharing_enabled") val spreadSharingEnabled: Boolean = false
)
