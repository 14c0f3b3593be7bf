package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.d_2;

import g.a.a;

public final class AudioUniverseViewModel_Factory implements d_2<AudioUniverseViewModel> {
  private final a<AudioRepository> audioRepositoryProvider;

  private final a<AudioPreferences> audioPreferencesProvider;

  private final a<AppResources> appResourcesProvider;

  private final a<Navigator> navigatorProvider;

  public AudioUniverseViewModel_Factory(a<AudioRepository> audioRepositoryProvider,
      a<AudioPreferences> audioPreferencesProvider,
      a<AppResources> appResourcesProvider, a<Navigator> navigatorProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioUniverseViewModel get() {
    return newInstance(audioRepositoryProvider.get(), audioPreferencesProvider.get(), appResourcesProvider.get(), navigatorProvider.get());
  }

  public static AudioUniverseViewModel_Factory create(
      a<AudioRepository> audioRepositoryProvider,
      a<AudioPreferences> audioPreferencesProvider,
      a<AppResources> appResourcesProvider, a<Navigator> navigatorProvider) {
    return new AudioUniverseViewModel_Factory(audioRepositoryProvider, audioPreferencesProvider, appResourcesProvider, navigatorProvider);
  }

  public static AudioUniverseViewModel newInstance(AudioRepository audioRepository,
      AudioPreferences audioPreferences, AppResources appResources, Navigator navigator) {
    return new AudioUniverseViewModel(audioRepository, audioPreferences, appResources, navigator);
  }
}
