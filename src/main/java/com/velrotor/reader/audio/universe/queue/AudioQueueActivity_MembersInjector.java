/*
 * Injects an AudioQueueActivity with the four dependencies the base activity type declares: the
 * view model factory, app resources, the audio player helper and the audio repository. The
 * providers are captured at construction. injectMembers reads each one and passes its value to the
 * matching static setter on BaseKtActivity_MembersInjector.
 */
package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioQueueActivity_MembersInjector implements MembersInjector<AudioQueueActivity> {
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    private final Provider<AppResources> appResourcesProvider;

    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private final Provider<AudioRepository> audioRepositoryProvider;

    public AudioQueueActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
    }

    /**
     * A static entry point that only wraps the constructor; it keeps the providers as given and
     * reads none of them yet.
     */
    public static MembersInjector<AudioQueueActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
        return new AudioQueueActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
    }

    /**
     * Values are fetched on every call, one get() per provider, in the order shown. If a provider
     * throws, the fields before it are already written and those after it stay unset.
     */
    public void injectMembers(AudioQueueActivity audioQueueActivity) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(audioQueueActivity, this.viewModelFactoryProvider.get());
        BaseKtActivity_MembersInjector.injectAppResources(audioQueueActivity, this.appResourcesProvider.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(audioQueueActivity, this.audioPlayerHelperProvider.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(audioQueueActivity, this.audioRepositoryProvider.get());
    }
}
