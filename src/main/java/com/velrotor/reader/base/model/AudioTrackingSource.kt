package com.velrotor.reader.base.model

/** Where the listener started a sound from, as the statistics record it. */
sealed class AudioTrackingSource(val name: String) {
    /** The podcast universe (podcast cards and screens). */
    object AudioUniverse : AudioTrackingSource("audio_universe")

    /** The narrated articles of an issue's front page tab. */
    object FrontPage : AudioTrackingSource("front_page")

    /**
     * Returns the recorded name, so string templates carry "audio_universe" or "front_page".
     */
    override fun toString(): String = name
}
