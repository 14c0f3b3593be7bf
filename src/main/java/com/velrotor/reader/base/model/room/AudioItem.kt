package com.velrotor.reader.base.model.room

import java.util.concurrent.TimeUnit

/**
 * Something the audio player can play: a podcast episode or a narrated article. Its [mediaId] keys
 * the player's state and the stored playback position.
 */
interface AudioItem {
    /**
     * The stored playback position is found by this id, so it has to stay the same for the same
     * sound from one session to the next.
     */
    val mediaId: String
    val title: String?
    val author: String?
    val imageUrl: String?
    val duration: Long
    /**
     * The unit of duration. NarratedArticle defaults it to seconds.
     */
    val durationUnit: TimeUnit

    /** Where the sound is fetched from; null while the item has none. */
    val audioUrl: String?
        get() = null

    /** Where the player stopped last time, 0 if it never played. */
    val lastKnowPositionInMillis: Long
        get() = 0L

    /** The local file that caches [imageUrl]. */
    fun absolutePathToLocaleImage(): String?
}
