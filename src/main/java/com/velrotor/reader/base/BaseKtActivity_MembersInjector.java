/*
 * Sets the four @Inject fields of a BaseKtActivity: the view model factory, the app resources, the
 * audio player helper and the audio repository. Each is taken from its provider when injectMembers
 * runs. The providers are stored unresolved, so building this injector asks for no values. The
 * public static setters allow a subclass's injector to set each field on its own.
 */
package com.velrotor.reader.base;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseKtActivity_MembersInjector implements MembersInjector<BaseKtActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public BaseKtActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<BaseKtActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new BaseKtActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  /**
   * These are the fields BaseKtActivity subclasses read after super.onCreate, such as appResources
   * and audioRepository for the podcast page's title. Since they are lateinit, reading any of them
   * before injection throws.
   */
  @Override
  public void injectMembers(BaseKtActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectAppResources(instance, appResourcesProvider.get());
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static void injectViewModelFactory(BaseKtActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAppResources(BaseKtActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAudioPlayerHelper(BaseKtActivity instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(BaseKtActivity instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
