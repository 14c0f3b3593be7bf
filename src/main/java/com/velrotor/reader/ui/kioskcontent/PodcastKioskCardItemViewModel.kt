/*
 * Fills one podcast card on the kiosk screen. setupPodcastModule picks an audio feed: the
 * arguments first, then the selected region's "audio" object, then the kiosk's. It loads that
 * feed's episodes off the main thread, keeps the newest ones and hands them to the adapter as
 * items whose clicks call back into this class. When the list is not empty, a once-a-second poll
 * pushes the stored position of the playing episode into its row. Each setup replaces both
 * subscriptions and registers them with disposeOnDetach, and the show-all button reads the feed
 * fields that setup left behind.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.exception.InvalidConfigurationException
import com.velrotor.reader.base.exception.NoInternetException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.getAudioDirectory
import com.velrotor.reader.base.utils.android.getAudioFileName
import com.velrotor.reader.base.utils.android.getId
import com.velrotor.reader.base.utils.android.getRegionId
import com.velrotor.reader.base.utils.android.getRegions
import com.velrotor.reader.base.utils.extensions.setMargin
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class PodcastKioskCardItemViewModel(
    val appResources: AppResources,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    private val navigator: Navigator
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    // Need to keep track of these to support the "show all" button
    var audioDirectory: String? = null
    /**
     * Holds the feed file name resolved by setupPodcastModule. The show-all listener reads it, so
     * it stays null until a setup has run.
     */
    var audioFileName: String? = null
    /**
     * Disposed before each fetch so a slower earlier feed cannot submit its list after a newer
     * setup.
     */
    private var getPodcastTask: Disposable? = null
    /**
     * Only one progress poll is kept; a new list replaces the old one.
     */
    private var audioProgressUpdater: Disposable? = null

    private val clickListener = View.OnClickListener { view ->
        if (view.id == R.id.podcast_card_show_all) {
            // This resource flag decides whether show-all opens the audio universe scoped to the
            // resolved feed or unscoped.
            when (appResources.getBoolean(R.bool.show_single_feed_in_audio_universe)) {
                true -> navigator.startAudioUniverse(audioDirectory, audioFileName)
                else -> navigator.startAudioUniverse()
            }
        }
    }

    private fun setupObserverForProgress(
        items: List<PodcastKioskItem>,
        viewHolder: PodcastCardViewHolder
    ) {
        // Without this dispose, each re-setup would stack another one-second timer on the same
        // rows.
        audioProgressUpdater?.dispose()
        audioProgressUpdater =
            Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .filter {
                    // Drops ticks where the current track is none of the shown episodes, so idle
                    // cards do no work.
                    val playingItem = audioPlayerHelper.currentPlayingSong()
                    items.any { it.podcastEpisode.mediaId == playingItem?.mediaId }
                }
                .map {
                    // The track is read again here and may have changed since the filter, which is
                    // why firstOrNull can yield null and the null check below exists.
                    val playingItem = audioPlayerHelper.currentPlayingSong()
                    items.firstOrNull { it.podcastEpisode.mediaId == playingItem?.mediaId }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    it?.let { nonNullItem ->
                        val itemViewHolder =
                            viewHolder.podcastModuleRecyclerView?.findViewHolderForItemId(
                                nonNullItem.podcastEpisode.hashCode().toLong()
                            )
                        audioRepository.getAudioItemForMediaId(nonNullItem.podcastEpisode.mediaId)
                            ?.let {
                                // Progress comes from the stored AudioItem, not from the player,
                                // so episodes with no stored item never update.
                                val progress = it.lastKnowPositionInMillis
                                if (itemViewHolder is PodcastKioskListAdapter.KioskPodcastViewHolder) {
                                    nonNullItem.updateProgress(itemViewHolder, progress)
                                }
                            }
                    }
                }
        audioProgressUpdater?.let {
            disposeOnDetach(it)
        }
    }

    val adapter = PodcastKioskListAdapter()

    init {
        // Stable ids are needed for the findViewHolderForItemId lookup in the progress poll.
        adapter.setHasStableIds(true)
    }

    /**
     * Queues the episode on the io scheduler. Only two error types are handled: a cancelled login
     * is just logged, and no network shows a dialog.
     */
    override fun onDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.queueAudioItem(episode, AudioTrackingSource.AudioUniverse)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { error ->
                when (error) {
                    is CancellationException -> {
                        // User canceled login, dont need to show toast
                        Logging.debug(this, "onDownloadClicked: User canceled login")
                    }
                    is NoInternetException -> {
                        // The dialog helper may be null, and the returned stream is subscribed
                        // with no handlers.
                        this.dialogHelper?.showDismissibleDialog(
                            R.string.network_error,
                            R.string.no_network
                        )
                            ?.subscribe()
                    }
                }
            })
    }

    /**
     * Both removing a download and stopping one go through removing the episode from the queue.
     */
    override fun onRemoveDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    override fun onStopDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    override fun onPlayClick(audioItem: AudioItem) {
        // Unlike the download path, no schedulers are set here, and the dialog helper is passed
        // along to the manager.
        audioPlayerManager.playAudioItem(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper)
            .subscribe({ }, { error ->
                when (error) {
                    is CancellationException -> {
                        // User canceled login, dont need to show toast
                        Logging.debug(this, "onPlayClicked: User canceled login")
                    }
                    is NoInternetException -> {
                        this.dialogHelper?.showDismissibleDialog(
                            R.string.network_error,
                            R.string.no_network
                        )
                            ?.subscribe()
                    }
                }
            })
    }

    /**
     * Call this again for each binding. It replaces the feed fields, the fetch and the progress
     * poll, but it reuses the same adapter.
     */
    fun setupPodcastModule(
        tempAudioFileName: String?,
        tempAudioDirectory: String?,
        moduleTitle: String?,
        viewHolder: PodcastCardViewHolder
    ) {
        val title = moduleTitle
            ?: appResources.getString(R.string.kiosk_podcast_card_title)

        // When no module title is given, the default card title from resources is used.
        viewHolder.moduleTitleTextView?.setText(title)
        val showAll =
            appResources.getString(R.string.kiosk_podcast_card_show_all)
        viewHolder.showAllButton?.setText(showAll)
        viewHolder.showAllButton?.setOnClickListener(clickListener)
        viewHolder.podcastModuleRecyclerView?.adapter = adapter

        // Temporarily save to instance variables to be used in show all card
        audioDirectory = tempAudioDirectory
        // The arguments are stored before the lookup below, so a feed passed in takes priority
        // over the config.
        audioFileName = tempAudioFileName

        // Check if we should fetch audio feed from kiosk or region
        val kiosk = AppConfig.getConfig().navigation.selectedKiosk
        if (audioDirectory.isNullOrBlank() && audioDirectory.isNullOrBlank()) {
            // A value of -1 means the kiosk has no selected region, which skips the region search.
            val selectedRegionId = UserConfig.getSelectedRegion(kiosk.getId())
            if (selectedRegionId != -1) {
                for (region in JSONHelper.iterator(kiosk.getRegions())) {
                    // The loop does not stop at a match, so if several regions share the id, the
                    // last one with an "audio" object wins.
                    if (region.getRegionId() == selectedRegionId) {
                        (region.opt("audio") as JSONObject?)?.let { audioObject ->
                            audioFileName = audioObject.getAudioFileName()
                            audioDirectory = audioObject.getAudioDirectory()
                        }
                    }
                }
            }
            // If we didn't find audio object for region, try find it in kiosk-
            if (selectedRegionId == -1 || (audioDirectory.isNullOrBlank() && audioFileName.isNullOrBlank())) {
                (kiosk.opt("audio") as JSONObject?)?.let { audioObject ->
                    audioFileName = audioObject.getAudioFileName()
                    // This runs when no region is selected or the region left both fields blank. A
                    // kiosk with no "audio" object leaves the fields unchanged.
                    audioDirectory = audioObject.getAudioDirectory()
                }
            }
        }

        // Cancels the previous feed's fetch before a new one starts or before the card is left as
        // it is.
        getPodcastTask?.dispose()
        // Check if we have audio feed and use audio repo to find podcasts with given feed
        if (!audioFileName.isNullOrBlank() && !audioDirectory.isNullOrBlank()) {
            // The blank checks just above make both values non-null here.
            getPodcastTask = audioRepository.getPodcasts(audioDirectory!!, audioFileName!!)
                .subscribeOn(Schedulers.io())
                .map {
                    Logging.info(this, "Setting podcasts feed for $audioDirectory/$audioFileName. Found ${it.map { it.title }}")
                    // Episodes from every podcast in the feed are merged, newest first, and cut to
                    // the configured count. With 3 and 4 episodes and a limit of 5, the 7 are
                    // sorted and the 5 newest are kept.
                    it.flatMap { it.episodes }
                        .sortedByDescending { it.date }
                        .take(appResources.getInteger(R.integer.amount_of_podcast_episodes_in_kiosk_card))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.isEmpty()) {
                            // Hide if we got empty list, and clear recylcerview
                            adapter.submitList(listOf())
                            // The card is hidden and its margin set to zero so it leaves no gap in
                            // the kiosk layout.
                            viewHolder.podcastModuleContainer?.visibility = View.GONE
                            viewHolder.podcastModuleCard?.setMargin(0)
                        } else {
                            viewHolder.podcastModuleContainer?.visibility = View.VISIBLE
                            // Showing the card again restores the margin that the empty case set
                            // to zero.
                            val margin = appResources.getDimensionPixelSize(R.dimen.card_margin)
                            viewHolder.podcastModuleCard?.setMargin(margin)
                            Logging.info(this, "Found these episodes to show ${it.map { it.title }}")
                            val adapterList = it.map {
                                // The podcast lookup runs once per episode on the main thread.
                                val podcast = audioRepository.getPodcastForId(it.podcastId)
                                PodcastKioskItem(
                                    podcastEpisode = it,
                                    podcast = podcast,
                                    appResources = appResources,
                                    audioPlayerHelper = audioPlayerHelper,
                                    callback = this
                                )
                            }
                            adapter.submitList(adapterList)
                            // The poll starts only for a non-empty list and watches exactly the
                            // items just submitted.
                            setupObserverForProgress(adapterList, viewHolder)
                        }
                    },
                    {
                        // A failed fetch is handled the same way as an empty feed: the card is
                        // hidden, has no margin and its list is cleared.
                        Logging.error(this, "Failed to setup podcast card in kiosk with configuration $audioDirectory/$audioFileName", it)
                        viewHolder.podcastModuleContainer?.visibility = View.GONE
                        viewHolder.podcastModuleCard?.setMargin(0)
                        adapter.submitList(listOf())
                    }
                )
                .also {
                    disposeOnDetach(it)
                }
        } else {
            // Only debug builds throw here. In release builds nothing more happens, so the adapter
            // keeps whatever list it last held.
            if (appResources.isDebug) {
                val kioskId = kiosk.getId()
                throw InvalidConfigurationException(
                    "Podcast module for kiosk with id '$kioskId' is invalid. Maybe you have setup a module which tries to use the general AudioObject, but the kiosk doesn't contain one? See the README (Use the kiosk/region feed) in the audio feature module for help."
                )
            }
        }
    }
}
