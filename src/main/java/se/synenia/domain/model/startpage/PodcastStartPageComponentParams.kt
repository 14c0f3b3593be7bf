/*
 * Carries the settings of a podcast start page component: header texts, channel ids, sort order,
 * episode limit, included elements and color strings, each optional with a default.
 */
package se.synenia.domain.model.startpage

/**
 * Matching of sortOrder is exact and case-sensitive, so a null or "PUBLISH_DATE_ASC" value yields
 * PUBLISH_DATE_DESC, while "publish_date_asc" yields PUBLISH_DATE_ASC.
 */
data class PodcastStartPageComponentParams(
    val header: String? = null,
    val description: String? = null,
    val podcastChannelIds: List<Long> = emptyList(),
    val sortOrder: String? = null, // publish_date_desc | publish_date_asc
    val episodesLimit: Int = 30,
    val includeElements: List<String>? = null,
    val backgroundColor: String? = null,
    val headerTextColor: String? = null,
    val descriptionTextColor: String? = null,
    val playIconColor: String? = null,
    val queueIconColor: String? = null,
    val podcastEpisodeBackgroundColor: String? = null,
    val podcastImageBackgroundColor: String? = null,
    val textLabelColor: String? = null,
    val episodeNameTextColor: String? = null,
    val podcastsLinkTextColor: String? = null
) {
    /** Type-safe sort order; unknown values fall back to PUBLISH_DATE_DESC. */
    val sortOrderType: SortOrderType
        get() = SortOrderType.entries.find { it.value == sortOrder }
            ?: SortOrderType.PUBLISH_DATE_DESC
}
