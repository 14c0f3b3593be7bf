package com.velrotor.reader.base.model.room

import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.threeten.bp.ZonedDateTime

/**
 * One episode of a podcast feed (an RSS `<item>`): [mediaId] is its guid, [date] its pubDate,
 * [audioUrl] its enclosure.
 */
data class PodcastEpisode(
    override val mediaId: String,
    val podcastId: Long,
    override val title: String,
    val description: String?,
    override val author: String?,
    val date: ZonedDateTime,
    override val audioUrl: String?,
    override val imageUrl: String?,
    override val duration: Long,
    override val durationUnit: TimeUnit = TimeUnit.SECONDS,
    val localImagePath: String = "",
    override var lastKnowPositionInMillis: Long = 0L
) : AudioItem {

    /** How far it has been listened to, in percent. */
    val songProgress: Int
        get() {
            // Converts to milliseconds first because the position is always in milliseconds. For
            // example, 1800 s is 1,800,000 ms, and a position of 450,000 ms gives 25. A duration
            // of zero or less gives 0, so the division never runs on it.
            val millis = durationUnit.toMillis(duration)
            return if (millis <= 0L) 0 else ((lastKnowPositionInMillis.toDouble() / millis) * 100).roundToInt()
        }

    override fun absolutePathToLocaleImage(): String = localImagePath
}
