package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import f.a;

public final class RssActivity_MembersInjector implements a<RssActivity> {

	private final g.a.a<ViewModelFactory> viewModelFactoryProvider;
	private final g.a.a<AppResources> appResourcesProvider;
	private final g.a.a<AudioPlayerHelper> audioPlayerHelperProvider;
	private final g.a.a<AudioRepository> audioRepositoryProvider;

	public RssActivity_MembersInjector(final g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
		this.viewModelFactoryProvider = viewModelFactoryProvider;
		this.appResourcesProvider = appResourcesProvider;
		this.audioPlayerHelperProvider = audioPlayerHelperProvider;
		this.audioRepositoryProvider = audioRepositoryProvider;
	}

	public static a<RssActivity> create(final g.a.a<ViewModelFactory> viewModelFactoryProvider, g.a.a<AppResources> appResourcesProvider, g.a.a<AudioPlayerHelper> audioPlayerHelperProvider, g.a.a<AudioRepository> audioRepositoryProvider) {
		return new RssActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
	}

	@Override
	public void injectMembers(final RssActivity instance) {
		BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
		BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
		BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
		BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
	}

}
