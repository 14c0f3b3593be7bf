package com.velrotor.reader.base.model.room

import com.velrotor.reader.utilities.DateHelper
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * Built once, on first use. The English locale lets day and month names parse whatever the device
 * locale is.
 */
val podcastTimeFormatterFromFeed: DateTimeFormatter by lazy { DateHelper.formatter("EE, d MMM y H:m:s Z", Locale.ENGLISH) }

/**
 * A podcast: one channel of a podcast feed, found through the feed's [directory] and [fileName],
 * with its [episodes] newest first.
 */
data class Podcast(
    val id: Long,
    val directory: String,
    val fileName: String,
    val title: String,
    val description: String?,
    val author: String?,
    val imageUrl: String?,
    val episodes: List<PodcastEpisode>
)
