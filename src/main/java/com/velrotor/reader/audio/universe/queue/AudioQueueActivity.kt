/*
 * Hosts the play-queue screen. It titles the shared audio screen layout, closes on the back view,
 * and adds one AudioQueueFragment. BaseKtActivity.onCreate injects before this body runs, so
 * appResources is ready for the title.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** The audio player's play queue ([AudioQueueFragment]); opened by `Navigator.startAudioQueueActivity()`. */
class AudioQueueActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_fragment_activity)
        findViewById<View>(R.id.audio_screen_back)?.setOnClickListener { finish() }
        (findViewById<View>(R.id.audio_screen_title) as? TextView)?.text = appResources.getString(R.string.audio_queue_title)
        // A recreated activity already has the fragment restored under TAG; adding it again would
        // show two lists.
        if (supportFragmentManager.findFragmentByTag(TAG) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.audio_screen_fragment_container, AudioQueueFragment(), TAG)
                .commit()
        }
    }

    companion object {
        private val TAG = AudioQueueFragment::class.java.simpleName
    }
}
