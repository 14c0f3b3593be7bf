package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The audio player's settings and state, kept in the reader preferences ("reader_preferences")
 * next to the rest of the app's settings.
 */
open class AudioPreferences(private val context: Context) {

    /**
     * Looked up on every access rather than held, through the context given to the constructor.
     */
    val preferences: SharedPreferences
        get() = context.getSharedPreferences(READER_PREFERENCES, Context.MODE_PRIVATE)

    /** The playback speed the user chose (1.0 = normal). */
    var playbackSpeed: Float
        get() = preferences.getFloat(PLAYBACK_SPEED, 1f)
        set(value) = preferences.edit().putFloat(PLAYBACK_SPEED, value).apply()

    /** The id of the audio item played last, or null. */
    var lastPlayedAudioId: String?
        get() = preferences.getString(LAST_PLAYED_AUDIO_ID, null)
        set(value) = preferences.edit().putString(LAST_PLAYED_AUDIO_ID, value).apply()

    /** Whether audio may be downloaded over the mobile network (the app-wide download setting). */
    val downloadOnMobileNetwork: Boolean
        get() = preferences.getBoolean(DOWNLOAD_ON_MOBILE_NETWORK, true)

    /** Where playback of an item stopped, in milliseconds (0 when never played). */
    fun getPlaybackPosition(audioId: String): Long = preferences.getLong(PLAYBACK_POSITION + audioId, 0L)

    /**
     * One key per item, the prefix followed by the id, e.g. "audio_playback_position_42". The
     * write goes through apply(), so it is asynchronous.
     */
    fun setPlaybackPosition(audioId: String, positionMs: Long) =
        preferences.edit().putLong(PLAYBACK_POSITION + audioId, positionMs).apply()

    /**
     * Removes the key, so the next read of this item gives 0 again.
     */
    fun clearPlaybackPosition(audioId: String) = preferences.edit().remove(PLAYBACK_POSITION + audioId).apply()

    companion object {
        const val READER_PREFERENCES = "reader_preferences"
        const val PLAYBACK_SPEED = "audio_playback_speed"
        const val LAST_PLAYED_AUDIO_ID = "audio_last_played_id"
        // A key prefix, not a whole key: the audio id is appended.
        const val PLAYBACK_POSITION = "audio_playback_position_"
        // ReaderPreferences.DOWNLOAD_ON_MOBILE_NETWORK
        const val DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network"
    }
}
