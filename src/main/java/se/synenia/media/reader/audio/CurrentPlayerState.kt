/*
 * Bundles playback status, queue contents and whether skipping back or forward is possible.
 */
package se.synenia.media.reader.audio

data class CurrentPlayerState(
    val playbackDetails: PlaybackDetails,
    val queue: List<AudioQueueItem>,
    val previousItemAvailable: Boolean,
    val nextItemAvailable: Boolean,
)
