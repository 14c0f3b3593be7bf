/*
 * Builds AudioUniverseViewModel instances for Dagger from four providers. get() resolves the audio
 * repository, audio preferences, app resources and navigator in that order and passes them to
 * newInstance, which calls the view model's constructor. No instance is cached, so each get()
 * yields a new view model with dependencies freshly requested from their providers.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioUniverseViewModel_Factory implements Factory<AudioUniverseViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioUniverseViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AppResources> appResourcesProvider, Provider<Navigator> navigatorProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Each call creates a new view model, and the providers are asked in constructor-argument order,
   * so an error from an earlier provider stops the later ones from being called.
   */
  @Override
  public AudioUniverseViewModel get() {
    return newInstance(audioRepositoryProvider.get(), audioPreferencesProvider.get(), appResourcesProvider.get(), navigatorProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the providers in the same order.
   */
  public static AudioUniverseViewModel_Factory create(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AppResources> appResourcesProvider, Provider<Navigator> navigatorProvider) {
    return new AudioUniverseViewModel_Factory(audioRepositoryProvider, audioPreferencesProvider, appResourcesProvider, navigatorProvider);
  }

  /**
   * Builds a view model from values already in hand, skipping the providers, with arguments in the
   * view model constructor's order.
   */
  public static AudioUniverseViewModel newInstance(AudioRepository audioRepository,
      AudioPreferences audioPreferences, AppResources appResources, Navigator navigator) {
    return new AudioUniverseViewModel(audioRepository, audioPreferences, appResources, navigator);
  }
}
