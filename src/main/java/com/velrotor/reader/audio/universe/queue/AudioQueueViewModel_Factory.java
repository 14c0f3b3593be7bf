/*
 * Creates AudioQueueViewModel objects for Dagger from five providers, one per constructor
 * argument: app resources, audio preferences, the audio repository, the audio player helper and
 * the audio player manager. get() resolves every provider on each call and constructs a new view
 * model, so nothing is kept between calls. newInstance builds one from values already in hand, and
 * create returns a new factory around the given providers.
 */
package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioQueueViewModel_Factory implements Factory<AudioQueueViewModel> {
    private final Provider<AppResources> appResourcesProvider;

    private final Provider<AudioPreferences> audioPreferencesProvider;

    private final Provider<AudioRepository> audioRepositoryProvider;

    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

    public AudioQueueViewModel_Factory(Provider<AppResources> appResourcesProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider) {
        this.appResourcesProvider = appResourcesProvider;
        this.audioPreferencesProvider = audioPreferencesProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    }

    public static AudioQueueViewModel_Factory create(Provider<AppResources> appResourcesProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioPlayerManager> audioPlayerManagerProvider) {
        return new AudioQueueViewModel_Factory(appResourcesProvider, audioPreferencesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
    }

    /**
     * Takes finished dependencies rather than providers, so callers that already hold them skip
     * the provider lookups. The parameter order must stay in step with the view model constructor.
     */
    public static AudioQueueViewModel newInstance(AppResources appResources, AudioPreferences audioPreferences, AudioRepository audioRepository, AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager) {
        return new AudioQueueViewModel(appResources, audioPreferences, audioRepository, audioPlayerHelper, audioPlayerManager);
    }

    @Override
    public AudioQueueViewModel get() {
        // Each call produces a separate AudioQueueViewModel. If a single shared object is wanted,
        // it must come from whatever wraps this factory, since nothing here caches.
        return new AudioQueueViewModel(this.appResourcesProvider.get(), this.audioPreferencesProvider.get(), this.audioRepositoryProvider.get(), this.audioPlayerHelperProvider.get(), this.audioPlayerManagerProvider.get());
    }
}
