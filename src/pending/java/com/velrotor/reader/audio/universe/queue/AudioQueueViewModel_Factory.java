package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.d_2;

import g.a.a;

public final class AudioQueueViewModel_Factory implements d_2<AudioQueueViewModel> {
    private final a<AppResources> appResourcesProvider;

    private final a<AudioPreferences> audioPreferencesProvider;

    private final a<AudioRepository> audioRepositoryProvider;

    private final a<AudioPlayerHelper> audioPlayerHelperProvider;

    private final a<AudioPlayerManager> audioPlayerManagerProvider;

    public AudioQueueViewModel_Factory(a<AppResources> appResourcesProvider, a<AudioPreferences> audioPreferencesProvider, a<AudioRepository> audioRepositoryProvider, a<AudioPlayerHelper> audioPlayerHelperProvider, a<AudioPlayerManager> audioPlayerManagerProvider) {
        this.appResourcesProvider = appResourcesProvider;
        this.audioPreferencesProvider = audioPreferencesProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    }

    public static AudioQueueViewModel_Factory create(a<AppResources> appResourcesProvider, a<AudioPreferences> audioPreferencesProvider, a<AudioRepository> audioRepositoryProvider, a<AudioPlayerHelper> audioPlayerHelperProvider, a<AudioPlayerManager> audioPlayerManagerProvider) {
        return new AudioQueueViewModel_Factory(appResourcesProvider, audioPreferencesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
    }

    public static AudioQueueViewModel newInstance(AppResources appResources, AudioPreferences audioPreferences, AudioRepository audioRepository, AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager) {
        return new AudioQueueViewModel(appResources, audioPreferences, audioRepository, audioPlayerHelper, audioPlayerManager);
    }

    @Override
    public AudioQueueViewModel get() {
        return new AudioQueueViewModel(this.appResourcesProvider.get(), this.audioPreferencesProvider.get(), this.audioRepositoryProvider.get(), this.audioPlayerHelperProvider.get(), this.audioPlayerManagerProvider.get());
    }
}
