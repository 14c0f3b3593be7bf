/*
 * Constructs AudioPlayerHelper objects for Dagger from seven providers: an ExoPlayer Cache and
 * DataSource.Factory, the Application, audio preferences, the audio repository, a download tracker
 * and the database. The providers are stored untouched at construction and read only inside get(),
 * which passes their values to the helper constructor and returns a fresh helper each time.
 * newInstance skips the providers for callers that already hold the seven values.
 */
package com.velrotor.reader.base.audio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerHelper_Factory implements Factory<AudioPlayerHelper> {
    private final Provider<Cache> audioCacheProvider;

    /**
     * DataSource.Factory is ExoPlayer's nested factory type, not the Dagger Factory this class
     * implements; the two share only a simple name.
     */
    private final Provider<DataSource.Factory> dataSourceFactoryProvider;

    /**
     * Typed as Application even though it is named for an app context, so the binding it draws on
     * must be for the Application type.
     */
    private final Provider<Application> appContextProvider;

    private final Provider<AudioPreferences> audioPrefsProvider;

    private final Provider<AudioRepository> audioRepositoryProvider;

    private final Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

    private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

    public AudioPlayerHelper_Factory(Provider<Cache> audioCacheProvider, Provider<DataSource.Factory> dataSourceFactoryProvider, Provider<Application> appContextProvider, Provider<AudioPreferences> audioPrefsProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioDownloadTracker> audioDownloadTrackerProvider, Provider<VelrotorDatabase> velrotorDatabaseProvider) {
        this.audioCacheProvider = audioCacheProvider;
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
        this.appContextProvider = appContextProvider;
        this.audioPrefsProvider = audioPrefsProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
        this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    }

    public static AudioPlayerHelper_Factory create(Provider<Cache> audioCacheProvider, Provider<DataSource.Factory> dataSourceFactoryProvider, Provider<Application> appContextProvider, Provider<AudioPreferences> audioPrefsProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioDownloadTracker> audioDownloadTrackerProvider, Provider<VelrotorDatabase> velrotorDatabaseProvider) {
        return new AudioPlayerHelper_Factory(audioCacheProvider, dataSourceFactoryProvider, appContextProvider, audioPrefsProvider, audioRepositoryProvider, audioDownloadTrackerProvider, velrotorDatabaseProvider);
    }

    public static AudioPlayerHelper newInstance(Cache cache, DataSource.Factory dataSourceFactory, Application application, AudioPreferences audioPreferences, AudioRepository audioRepository, AudioDownloadTracker audioDownloadTracker, VelrotorDatabase velrotorDatabase) {
        return new AudioPlayerHelper(cache, dataSourceFactory, application, audioPreferences, audioRepository, audioDownloadTracker, velrotorDatabase);
    }

    @Override
    public AudioPlayerHelper get() {
        // A new helper per call means each caller gets its own instance, built from whatever the
        // seven providers return. Repeated calls ask every provider again, in argument order.
        return new AudioPlayerHelper(this.audioCacheProvider.get(), this.dataSourceFactoryProvider.get(), this.appContextProvider.get(), this.audioPrefsProvider.get(), this.audioRepositoryProvider.get(), this.audioDownloadTrackerProvider.get(), this.velrotorDatabaseProvider.get());
    }
}
