package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class AudioQueueActivity_MembersInjector implements a<AudioQueueActivity> {
    private final g.a.a<ViewModelFactory> viewModelFactoryProvider;

    private final g.a.a<AppResources> appResourcesProvider;

    private final g.a.a<AudioPlayerHelper> audioPlayerHelperProvider;

    private final g.a.a<AudioRepository> audioRepositoryProvider;

    public AudioQueueActivity_MembersInjector(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.audioPlayerHelperProvider = audioPlayerHelperProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
    }

    public static a<AudioQueueActivity> create(g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
        return new AudioQueueActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
    }

    public void injectMembers(AudioQueueActivity audioQueueActivity) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(audioQueueActivity, this.viewModelFactoryProvider.get());
        BaseKtActivity_MembersInjector.injectAppResources(audioQueueActivity, this.appResourcesProvider.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(audioQueueActivity, this.audioPlayerHelperProvider.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(audioQueueActivity, this.audioRepositoryProvider.get());
    }
}
