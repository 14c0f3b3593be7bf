/*
 * Builds the audio objects that playback and downloads share. One database provider serves both
 * the SimpleCache in an "audio" folder and the download manager. The data source factory copies
 * its timeouts from the client named "audio". The download manager is built last, from the
 * database, the cache and that factory.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.UserPreferences
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Named

/**
 * ExoPlayer's objects for the audio player and its downloads: the download database, the cache
 * that downloaded and streamed audio is kept in, the data source and the download manager.
 */
@Module
class CoreAudioModule {

    /**
     * StandaloneDatabaseProvider opens one SQLite database, used by both the cache index and the
     * download records.
     */
    @Provides
    @AppScope
    fun provideAudioDatabaseProvider(application: Application): DatabaseProvider =
        StandaloneDatabaseProvider(application)

    /** Downloaded audio stays until it is deleted, so the cache never evicts. */
    @Provides
    @AppScope
    fun provideAudioCache(appResources: AppResources, databaseProvider: DatabaseProvider): Cache {
        val context = com.velrotor.reader.Application.getAppContext()
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        // SimpleCache locks its folder, so building a second one on the same folder while the
        // first is live throws.
        return SimpleCache(File(base, AUDIO_CACHE_FOLDER), NoOpCacheEvictor(), databaseProvider)
    }

    /** The client that audio is fetched with: the app's client, with the player's timeouts. */
    @Provides
    @AppScope
    @Named("audio")
    fun getAudioHttpClient(okHttpClient: OkHttpClient, userPreferences: UserPreferences): OkHttpClient =
        okHttpClient.newBuilder()
            .retryOnConnectionFailure(true)
            .build()

    @Provides
    @AppScope
    fun provideDefaultDataSourceFactory(application: Application, @Named("audio") audioHttpClient: OkHttpClient): DataSource.Factory {
        // Only the two timeouts come from the audio client, and requests go through
        // DefaultHttpDataSource, not OkHttp. If the base client is CoreNetworkModule's, newBuilder
        // keeps its timeouts, so both are 30 000 ms.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(USER_AGENT)
            .setConnectTimeoutMs(audioHttpClient.connectTimeoutMillis)
            .setReadTimeoutMs(audioHttpClient.readTimeoutMillis)
            .setAllowCrossProtocolRedirects(true)
        // File, asset and content URIs are read locally, and http and https go to httpFactory.
        return DefaultDataSource.Factory(application, httpFactory)
    }

    /**
     * The fixed pool of DOWNLOAD_THREADS (2) does the download work: at most two tasks run on it
     * at once, and the rest queue.
     */
    @Provides
    @AppScope
    fun provideAudioDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        cache: Cache,
        dataSourceFactory: DataSource.Factory
    ): DownloadManager = DownloadManager(
        application, databaseProvider, cache, dataSourceFactory, Executors.newFixedThreadPool(DOWNLOAD_THREADS)
    )

    companion object {
        private const val AUDIO_CACHE_FOLDER = "audio"
        private const val USER_AGENT = "VelrotorReader"
        private const val DOWNLOAD_THREADS = 2
    }
}
