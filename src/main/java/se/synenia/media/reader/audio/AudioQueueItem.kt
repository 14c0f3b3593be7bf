/*
 * Pairs a playable audio item with its queue identity and display text.
 */
package se.synenia.media.reader.audio

data class AudioQueueItem(
    val mediaId: String,
    val queueId: Long,
    val title: String,
    val subtitle: String,

    /** The actual media item. */
    val audioItem: AudioItem,
)
