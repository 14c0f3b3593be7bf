package com.velrotor.reader.base.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Starts the screens that view models and services ask for, from the application context they
 * are given (so each start opens a new task unless the context is an activity).
 *
 * The audio screens are named by class name: they belong to the audio job and enter the build
 * with it.
 */
open class Navigator(private val context: Context) {

    /** The podcast universe, with all feeds. */
    open fun startAudioUniverse() {
        start(AUDIO_UNIVERSE_ACTIVITY, null)
    }

    /** The podcast universe opened on one feed, found by its directory and file name. */
    open fun startAudioUniverse(directory: String?, fileName: String?) {
        val extras = Bundle()
        // The directory is sent only together with a file name. A blank or null file name opens
        // the universe with all feeds, the same as the no-argument form.
        if (!fileName.isNullOrBlank()) {
            extras.putString(EXTRA_PODCAST_FILENAME, fileName)
            extras.putString(EXTRA_PODCAST_DIRECTORY, directory)
        }
        start(AUDIO_UNIVERSE_ACTIVITY, extras)
    }

    /** The play queue of the audio player. */
    open fun startAudioQueueActivity() {
        start(AUDIO_QUEUE_ACTIVITY, null)
    }

    /** One podcast's page: its description and episodes. */
    open fun startPodcastOverview(podcastId: Long) {
        val extras = Bundle()
        extras.putLong(EXTRA_PODCAST_ID, podcastId)
        start(PODCAST_OVERVIEW_ACTIVITY, extras)
    }

    /** The intent that [start] sends, for a screen class name and its extras. */
    fun intentFor(className: String, extras: Bundle?): Intent {
        // The class is looked up in the context's own package. A renamed or moved screen fails
        // only when it is started, not when it is built.
        val intent = Intent().setClassName(context, className)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on Android.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    private fun start(className: String, extras: Bundle?) {
        context.startActivity(intentFor(className, extras))
    }

    companion object {
        /**
         * These strings must match the screens' full class names exactly. Nothing checks them at
         * compile time.
         */
        const val AUDIO_UNIVERSE_ACTIVITY = "com.velrotor.reader.audio.universe.AudioUniverseActivity"
        const val AUDIO_QUEUE_ACTIVITY = "com.velrotor.reader.audio.universe.queue.AudioQueueActivity"
        const val PODCAST_OVERVIEW_ACTIVITY = "com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity"

        /** The extra that `PodcastOverviewActivity` reads: the podcast's id. */
        const val EXTRA_PODCAST_ID = "podcast_id_key"

        /** The extras that `AudioUniverseActivity` reads to open one feed. */
        const val EXTRA_PODCAST_FILENAME = "podcast_filename_key"
        const val EXTRA_PODCAST_DIRECTORY = "podcast_directory_key"
    }
}
