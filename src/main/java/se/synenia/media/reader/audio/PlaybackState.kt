/*
 * Playback states; active is false only for Released and Stopped.
 */
package se.synenia.media.reader.audio

enum class PlaybackState(val active: Boolean = false) {
    Released(false),
    Stopped(false),
    Error(true),
    Playing(true),
    Loading(true),
    Paused(true),
}
