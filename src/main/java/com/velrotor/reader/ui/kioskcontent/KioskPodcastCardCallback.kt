/*
 * Callbacks that a kiosk podcast card raises for episode downloads, download removal or
 * cancelling, and audio playback.
 */
package com.velrotor.reader.ui.kioskcontent

import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode

interface KioskPodcastCardCallback {
    fun onDownloadClicked(episode: PodcastEpisode)
    fun onPlayClick(audioItem: AudioItem)
    fun onRemoveDownloadClicked(episode: PodcastEpisode)
    fun onStopDownloadClicked(episode: PodcastEpisode)
}
