/*
 * Converts a start-page episode to a PodcastEpisode, passing an empty string as the fifth argument
 * and dropping channelSlug, channelTitle and category.
 */
package se.synenia.domain.model

fun PodcastStartPageEpisode.toPodcastEpisode(): PodcastEpisode {
    return PodcastEpisode(
        slug,
        guid,
        title,
        description,
        "",
        coverImageUrl,
        episodeNumber,
        publishDate,
        audio,
        audioUrl,
        isPremium,
        showPremiumLabel,
    )
}
