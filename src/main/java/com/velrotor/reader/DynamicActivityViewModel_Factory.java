/*
 * Creates DynamicActivityViewModel objects for Dagger. get() draws an AudioPlayerManager and an
 * AudioPlayerHelper from the two providers captured at construction and passes them to
 * newInstance, which calls the view model constructor directly.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DynamicActivityViewModel_Factory implements Factory<DynamicActivityViewModel> {
  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  public DynamicActivityViewModel_Factory(
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
  }

  @Override
  public DynamicActivityViewModel get() {
    return newInstance(audioPlayerManagerProvider.get(), audioPlayerHelperProvider.get());
  }

  public static DynamicActivityViewModel_Factory create(
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    return new DynamicActivityViewModel_Factory(audioPlayerManagerProvider, audioPlayerHelperProvider);
  }

  /**
   * Static so a caller already holding both dependencies can build the view model without
   * providers. The argument order must match the constructor: manager first, then helper.
   */
  public static DynamicActivityViewModel newInstance(AudioPlayerManager audioPlayerManager,
      AudioPlayerHelper audioPlayerHelper) {
    return new DynamicActivityViewModel(audioPlayerManager, audioPlayerHelper);
  }
}
