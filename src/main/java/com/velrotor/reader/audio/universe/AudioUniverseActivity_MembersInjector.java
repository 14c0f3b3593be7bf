/*
 * Fills the injected fields of an AudioUniverseActivity from five Dagger providers. The four
 * fields it shares with its base activity are set through BaseKtActivity_MembersInjector's static
 * helpers, and navigator is set by this class's own injectNavigator. Every injectMembers call asks
 * each provider for a value again, so whether instances are shared depends on how each provider is
 * scoped.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioUniverseActivity_MembersInjector implements MembersInjector<AudioUniverseActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Only the providers are kept here, so no dependency is built until injectMembers runs.
   */
  public AudioUniverseActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<Navigator> navigatorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static MembersInjector<AudioUniverseActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider, Provider<Navigator> navigatorProvider) {
    return new AudioUniverseActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, navigatorProvider);
  }

  /**
   * The base-class fields are filled first and navigator last, each from a fresh provider get() at
   * call time, so a failing provider leaves the later fields unset.
   */
  @Override
  public void injectMembers(AudioUniverseActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  /**
   * Assigns the field directly, so navigator cannot be private and must be visible within this
   * package; it is public and static so other injection code can set it without a provider.
   */
  public static void injectNavigator(AudioUniverseActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
