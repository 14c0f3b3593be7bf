/*
 * Wraps a single audio URL string in an immutable data class.
 */
package se.synenia.domain.model

data class PodcastEpisodeAudio(
    val audioUrl: String
)
