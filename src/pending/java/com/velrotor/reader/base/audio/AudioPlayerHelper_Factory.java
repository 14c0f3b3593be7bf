package com.velrotor.reader.base.audio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.q;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.d_2;

import g.a.a;

public final class AudioPlayerHelper_Factory implements d_2<AudioPlayerHelper> {
    private final a<Cache> audioCacheProvider;

    private final a<q> dataSourceFactoryProvider;

    private final a<Application> appContextProvider;

    private final a<AudioPreferences> audioPrefsProvider;

    private final a<AudioRepository> audioRepositoryProvider;

    private final a<AudioDownloadTracker> audioDownloadTrackerProvider;

    private final a<VelrotorDatabase> velrotorDatabaseProvider;

    public AudioPlayerHelper_Factory(a<Cache> audioCacheProvider, a<q> dataSourceFactoryProvider, a<Application> appContextProvider, a<AudioPreferences> audioPrefsProvider, a<AudioRepository> audioRepositoryProvider, a<AudioDownloadTracker> audioDownloadTrackerProvider, a<VelrotorDatabase> velrotorDatabaseProvider) {
        this.audioCacheProvider = audioCacheProvider;
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
        this.appContextProvider = appContextProvider;
        this.audioPrefsProvider = audioPrefsProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
        this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    }

    public static AudioPlayerHelper_Factory create(a<Cache> audioCacheProvider, a<q> dataSourceFactoryProvider, a<Application> appContextProvider, a<AudioPreferences> audioPrefsProvider, a<AudioRepository> audioRepositoryProvider, a<AudioDownloadTracker> audioDownloadTrackerProvider, a<VelrotorDatabase> velrotorDatabaseProvider) {
        return new AudioPlayerHelper_Factory(audioCacheProvider, dataSourceFactoryProvider, appContextProvider, audioPrefsProvider, audioRepositoryProvider, audioDownloadTrackerProvider, velrotorDatabaseProvider);
    }

    public static AudioPlayerHelper newInstance(Cache cache, q dataSourceFactory, Application application, AudioPreferences audioPreferences, AudioRepository audioRepository, AudioDownloadTracker audioDownloadTracker, VelrotorDatabase velrotorDatabase) {
        return new AudioPlayerHelper(cache, dataSourceFactory, application, audioPreferences, audioRepository, audioDownloadTracker, velrotorDatabase);
    }

    @Override
    public AudioPlayerHelper get() {
        return new AudioPlayerHelper(this.audioCacheProvider.get(), this.dataSourceFactoryProvider.get(), this.appContextProvider.get(), this.audioPrefsProvider.get(), this.audioRepositoryProvider.get(), this.audioDownloadTrackerProvider.get(), this.velrotorDatabaseProvider.get());
    }
}
