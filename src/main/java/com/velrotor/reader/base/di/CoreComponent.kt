/*
 * Defines the application-wide Dagger component. Its builder takes the Application as a bound
 * instance, and ViewModelFactoryModule supplies the view-model factory. Provision methods publish
 * shared objects such as the network APIs, cache, preferences, database helpers and audio players.
 * Dependent components such as AudioComponent see only what those methods expose. The inject
 * methods fill the fields of the application, download services, receiver and audio bottom sheet,
 * which the platform creates rather than Dagger.
 */
package com.velrotor.reader.base.di

import android.app.Application

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadService
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.DownloadService
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.utilities.android.VolatileResources

import androidx.lifecycle.ViewModelProvider
import dagger.BindsInstance
import dagger.Component
import retrofit2.Retrofit

@AppScope
@Component(modules = [ViewModelFactoryModule::class])
interface CoreComponent {
    // Exposed to sub-graphs.
    fun cache(): Cache
    /**
     * A dependent component can only use a core type that has a provision method here; removing
     * one breaks every component that relies on it.
     */
    fun retrofitBuilder(): Retrofit.Builder
    fun contentApi(): ContentApi
    fun cacheApi(): CacheApi
    fun navigator(): Navigator
    fun application(): Application

    fun appResources(): AppResources
    fun volatileResources(): VolatileResources
    fun authManager(): AuthenticateManager
    fun audioPlayerManager(): AudioPlayerManager
    fun audioPlayerHelper(): AudioPlayerHelper
    fun appPrefs(): AppPrefs
    fun userPrefs(): UserPreferences
    fun audioPrefs(): AudioPreferences
    fun databaseHelper(): DatabaseHelper
    fun podcastDaoHelper(): PodcastDaoHelper
    /**
     * Returns the factory bound in ViewModelFactoryModule, which builds view models from their
     * registered providers.
     */
    fun viewModelFactory(): ViewModelProvider.Factory

    fun inject(application: Application)
    fun inject(autoDownloadReceiver: AutoDownloadReceiver)
    fun inject(downloadService: DownloadService)
    fun inject(downloadJobService: DownloadJobService)
    fun inject(audioDownloadQueueService: AudioDownloadQueueService)
    fun inject(audioDownloadService: AudioDownloadService)
    fun inject(audioStreamingService: AudioStreamingService)
    fun inject(audioPlayerUIBottomSheet: AudioPlayerUIBottomSheet)


    // Builder so we can set the Application on creation.
    @Component.Builder
    interface Builder {
        // Makes the Application injectable anywhere in the graph; build throws if this was never
        // called.
        @BindsInstance fun application(application: Application): Builder
        fun build(): CoreComponent
    }
}
