/*
 * Builds AudioPlayerUIViewModel objects for Dagger from an audio repository, a player helper and a
 * navigator. create() and the constructor only store the three providers. get() resolves the
 * providers at call time and hands the values to newInstance(), which forwards them unchanged to
 * the view model's constructor.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerUIViewModel_Factory implements Factory<AudioPlayerUIViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioPlayerUIViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioPlayerUIViewModel get() {
    // Providers are resolved left to right in the constructor's parameter order: repository,
    // helper, navigator. If one throws, the later ones are not asked and no view model is created.
    return newInstance(audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), navigatorProvider.get());
  }

  /**
   * Static entry point for wiring code. It has the same effect as calling the constructor with the
   * same providers.
   */
  public static AudioPlayerUIViewModel_Factory create(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<Navigator> navigatorProvider) {
    return new AudioPlayerUIViewModel_Factory(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
  }

  /**
   * Builds a view model from values already in hand, bypassing the providers. It can serve callers
   * that supply the dependencies themselves.
   */
  public static AudioPlayerUIViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerHelper audioPlayerHelper, Navigator navigator) {
    return new AudioPlayerUIViewModel(audioRepository, audioPlayerHelper, navigator);
  }
}
