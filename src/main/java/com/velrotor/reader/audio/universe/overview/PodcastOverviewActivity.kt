/*
 * Hosts one podcast's page. It reads the podcast id from the launching intent and titles the
 * screen with that podcast's title. It then adds a PodcastOverviewFragment for the same id, and
 * that fragment loads the episodes itself. BaseKtActivity.onCreate runs injectDaggerComponent
 * before anything else, so the injected audioRepository and appResources are already set when this
 * onCreate reads them.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator

/** One podcast's page: its description and episodes ([PodcastOverviewFragment]). */
class PodcastOverviewActivity : BaseKtActivity() {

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
        // -1 stands in for a missing extra. When getPodcastForId gives null for the id, the title
        // falls back to the generic audio title.
        val podcastId = intent.getLongExtra(Navigator.EXTRA_PODCAST_ID, -1L)
        (findViewById<View>(R.id.audio_screen_title) as? TextView)?.text =
            audioRepository.getPodcastForId(podcastId)?.title ?: appResources.getString(R.string.audio_universe_title)
        // After a recreation the fragment manager has already restored the fragment under TAG;
        // adding it again would stack a second copy on top.
        if (supportFragmentManager.findFragmentByTag(TAG) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.audio_screen_fragment_container, PodcastOverviewFragment.newInstance(podcastId), TAG)
                .commit()
        }
    }

    companion object {
        private val TAG = PodcastOverviewFragment::class.java.simpleName
    }
}
