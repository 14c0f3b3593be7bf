package com.velrotor.reader;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.d_2;

import g.a.a;

public final class DynamicActivityViewModel_Factory implements d_2<DynamicActivityViewModel> {
  private final a<AudioPlayerManager> audioPlayerManagerProvider;

  private final a<AudioPlayerHelper> audioPlayerHelperProvider;

  public DynamicActivityViewModel_Factory(
      a<AudioPlayerManager> audioPlayerManagerProvider,
      a<AudioPlayerHelper> audioPlayerHelperProvider) {
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
  }

  @Override
  public DynamicActivityViewModel get() {
    return newInstance(audioPlayerManagerProvider.get(), audioPlayerHelperProvider.get());
  }

  public static DynamicActivityViewModel_Factory create(
      a<AudioPlayerManager> audioPlayerManagerProvider,
      a<AudioPlayerHelper> audioPlayerHelperProvider) {
    return new DynamicActivityViewModel_Factory(audioPlayerManagerProvider, audioPlayerHelperProvider);
  }

  public static DynamicActivityViewModel newInstance(AudioPlayerManager audioPlayerManager,
      AudioPlayerHelper audioPlayerHelper) {
    return new DynamicActivityViewModel(audioPlayerManager, audioPlayerHelper);
  }
}
