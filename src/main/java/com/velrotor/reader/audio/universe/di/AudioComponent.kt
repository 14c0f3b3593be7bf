/*
 * Declares the audio-scoped Dagger component that fills the @Inject fields of the audio universe,
 * podcast overview and audio queue activities and their fragments. It depends on CoreComponent, so
 * beyond AudioViewModelModule it can only draw on what CoreComponent's provision methods expose.
 */
package com.velrotor.reader.audio.universe.di

import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment
import com.velrotor.reader.base.di.CoreComponent

import dagger.Component

@AudioScope
@Component(dependencies = [CoreComponent::class], modules = [AudioViewModelModule::class])
interface AudioComponent {
    fun inject(audioUniverseActivity: AudioUniverseActivity)
    fun inject(audioUniverseFragment: AudioUniverseFragment)
    fun inject(podcastOverviewActivity: PodcastOverviewActivity)
    fun inject(podcastOverviewFragment: PodcastOverviewFragment)
    fun inject(audioQueueActivity: AudioQueueActivity)
    fun inject(audioQueueFragment: AudioQueueFragment)
}
