/*
 * Carries one podcast episode as shown on a start page, including its channel's slug and title,
 * and is Parcelable through @Parcelize so it can travel in Android bundles.
 */
package se.synenia.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.joda.time.LocalDate

@Parcelize
data class PodcastStartPageEpisode(
    val slug: String,
    val guid: String,
    val channelSlug: String,
    val channelTitle: String,
    val coverImageUrl: String?,
    val title: String,
    val description: String,
    val category: String,
    val publishDate: LocalDate,
    val episodeNumber: Int?,
    val isPremium: Boolean,
    val showPremiumLabel: Boolean,
    val audio: Audio,
    val audioUrl: String?,
) : Parcelable
