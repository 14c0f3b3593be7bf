/*
 * Supplies the four dependencies that RssActivity inherits from BaseKtActivity. Each assignment is
 * delegated to the static inject helpers of the base activity's injector, so these fields are set
 * the same way as for any other subclass. Providers are held rather than instances, so each
 * injectMembers call asks every provider for a value at that moment.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RssActivity_MembersInjector implements MembersInjector<RssActivity> {

	private final Provider<ViewModelFactory> viewModelFactoryProvider;
	private final Provider<AppResources> appResourcesProvider;
	private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;
	private final Provider<AudioRepository> audioRepositoryProvider;

	public RssActivity_MembersInjector(final Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
		this.viewModelFactoryProvider = viewModelFactoryProvider;
		this.appResourcesProvider = appResourcesProvider;
		this.audioPlayerHelperProvider = audioPlayerHelperProvider;
		this.audioRepositoryProvider = audioRepositoryProvider;
	}

	/**
	 * Static factory that takes the providers in the same order as the constructor.
	 */
	public static MembersInjector<RssActivity> create(final Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
		return new RssActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
	}

	@Override
	public void injectMembers(final RssActivity instance) {
		// The four fields are set in a fixed order with one provider lookup each; if a provider
		// throws, the fields set before it stay set.
		BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
		BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
		BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
		BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
	}

}
