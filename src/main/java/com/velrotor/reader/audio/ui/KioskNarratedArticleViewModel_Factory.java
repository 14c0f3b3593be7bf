/*
 * Dagger Factory for KioskNarratedArticleViewModel. Each get() asks both providers for a value and
 * passes them to the constructor, so every call builds a new view model.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  public KioskNarratedArticleViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    return newInstance(audioRepositoryProvider.get(), audioPlayerManagerProvider.get());
  }

  public static KioskNarratedArticleViewModel_Factory create(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    return new KioskNarratedArticleViewModel_Factory(audioRepositoryProvider, audioPlayerManagerProvider);
  }

  /**
   * Lets callers build the view model from dependencies they already hold, without going through
   * providers.
   */
  public static KioskNarratedArticleViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerManager audioPlayerManager) {
    return new KioskNarratedArticleViewModel(audioRepository, audioPlayerManager);
  }
}
