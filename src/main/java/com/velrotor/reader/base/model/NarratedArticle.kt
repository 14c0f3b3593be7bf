package com.velrotor.reader.base.model

import com.velrotor.reader.base.model.room.AudioItem
import java.util.concurrent.TimeUnit

/** An article of an issue read aloud: an [AudioItem] the audio player plays from the kiosk. */
data class NarratedArticle(
    override val mediaId: String,
    override val title: String?,
    override val author: String?,
    val category: String?,
    /** The page the article is on; -1 when unknown. */
    val page: Int,
    override val imageUrl: String?,
    override val audioUrl: String?,
    override val duration: Long,
    override val durationUnit: TimeUnit = TimeUnit.SECONDS,
    val localImagePath: String = "",
    override var lastKnowPositionInMillis: Long = 0L,
    /** The issue the article belongs to: playing it needs access to that issue. */
    val customer: String = "",
    val catalog: Int = -1
) : AudioItem {
    /**
     * Returns an empty string, not null, when no local image path was given.
     */
    override fun absolutePathToLocaleImage(): String = localImagePath
}
