package com.velrotor.reader.audio.universe.overview

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/** The model of [PodcastOverviewFragment]: one podcast and its episodes. */
// Its job comes with the audio player issue.
class PodcastOverviewViewModel(
    val appResources: AppResources,
    val audioPlayerManager: AudioPlayerManager,
    val audioPlayerHelper: AudioPlayerHelper,
    val podcastDaoHelper: PodcastDaoHelper,
    val navigator: Navigator
) : BaseViewModel<Any>()
