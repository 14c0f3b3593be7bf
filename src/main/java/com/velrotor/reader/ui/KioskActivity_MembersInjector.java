package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets KioskActivity's injected fields: the four of BaseKtActivity first, then its own teaser and
 * audio repositories.
 */
public final class KioskActivity_MembersInjector implements MembersInjector<KioskActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  /**
   * For KioskActivity's own audioRepository field, apart from the provider for BaseKtActivity's
   * field of that type.
   */
  private final Provider<AudioRepository> audioRepository2Provider;

  public KioskActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<AudioRepository> audioRepository2Provider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.audioRepository2Provider = audioRepository2Provider;
  }

  public static MembersInjector<KioskActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<AudioRepository> audioRepository2Provider) {
    return new KioskActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, teaserRepositoryProvider, audioRepository2Provider);
  }

  @Override
  public void injectMembers(KioskActivity instance) {
    // The base class's four fields are set through its own injector before the subclass's fields.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
    injectAudioRepository(instance, audioRepository2Provider.get());
  }

  /**
   * Assigns the field directly, so it must stay non-private.
   */
  public static void injectTeaserRepository(KioskActivity instance, TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }

  /**
   * Writes KioskActivity's own field only; BaseKtActivity's audio repository is set by its own
   * injector.
   */
  public static void injectAudioRepository(KioskActivity instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
