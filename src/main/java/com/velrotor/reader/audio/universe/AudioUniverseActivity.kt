/*
 * Hosts the audio universe screen. onCreate inflates the layout, wires the back and play-queue
 * buttons and sets the title. It then adds AudioUniverseFragment to the container only when no
 * fragment with its tag exists. The fragment opens on a given podcast file when the launching
 * intent carries a non-blank filename, and as the first screen otherwise.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator

import javax.inject.Inject

class AudioUniverseActivity : BaseKtActivity() {

    @Inject lateinit var navigator: Navigator

    /**
     * One string both finds a restored fragment and tags a newly added one, so both uses must stay
     * identical.
     */
    private val audioUniverseFragmentTag = AudioUniverseFragment::class.java.simpleName

    /**
     * Builds the audio component on top of the process-wide core component and fills navigator;
     * navigator is lateinit, so a queue click before this runs would throw.
     */
    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(
                CoreComponentWrapper.getCoreComponent(application)
            )
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.audio_universe_activity)

        // Back button.
        (findViewById<View>(R.id.back_button_audio) as? ImageView)?.setOnClickListener { finish() }

        // Play queue button (go to queue).
        (findViewById<View>(R.id.iv_audio_go_to_play_queue) as? ImageView)?.setOnClickListener {
            navigator.startAudioQueueActivity()
        }

        // Page title.
        (findViewById<View>(R.id.title_of_audio_universe) as? TextView)?.apply {
            text = appResources.getString(R.string.audio_universe_title)
        }

        // After recreation the fragment manager restores the tagged fragment by itself, so adding
        // again here would stack a second copy.
        if (supportFragmentManager.findFragmentByTag(audioUniverseFragmentTag) == null) {
            // Check if a specific podcast filename is provided in the intent extras
            val podcastFilename = intent.extras?.getString("podcast_filename_key")
            val podcastDirectory = intent.extras?.getString("podcast_directory_key")

            // A null or blank filename falls back to the first-screen fragment; when a filename is
            // given, the directory is passed on even if it is null.
            val audioUniverseFragment = if (podcastFilename != null && !podcastFilename.isBlank()) {
                // Open audio universe with the specific podcast file
                AudioUniverseFragment.newInstance(podcastDirectory, podcastFilename)
            } else {
                // Default behavior
                AudioUniverseFragment.newInstance(isFirstScreen = true)
            }

            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.audio_universe_fragment_container,
                    audioUniverseFragment, audioUniverseFragmentTag
                ).commit()
        }
    }
}
