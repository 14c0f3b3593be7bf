/*
 * Dagger factory for PodcastKioskCardItemViewModel that keeps one provider per constructor
 * argument. get pulls a value from each provider and passes them to newInstance, so every call
 * builds a new view model, and whether its dependencies are shared depends on the providers'
 * scopes. create wraps a set of providers in a factory, and newInstance builds a view model
 * straight from ready values without any providers.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastKioskCardItemViewModel_Factory implements Factory<PodcastKioskCardItemViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public PodcastKioskCardItemViewModel_Factory(Provider<AppResources> appResourcesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.appResourcesProvider = appResourcesProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public PodcastKioskCardItemViewModel get() {
    // Arguments go in the constructor's order: resources, audio repository, player helper, player
    // manager, then navigator.
    return newInstance(appResourcesProvider.get(), audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), audioPlayerManagerProvider.get(), navigatorProvider.get());
  }

  /**
   * Static entry point used in place of the constructor; nothing is resolved until get is called.
   */
  public static PodcastKioskCardItemViewModel_Factory create(
      Provider<AppResources> appResourcesProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new PodcastKioskCardItemViewModel_Factory(appResourcesProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
  }

  /**
   * Usable without providers, for callers that already hold the five dependencies.
   */
  public static PodcastKioskCardItemViewModel newInstance(AppResources appResources,
      AudioRepository audioRepository, AudioPlayerHelper audioPlayerHelper,
      AudioPlayerManager audioPlayerManager, Navigator navigator) {
    return new PodcastKioskCardItemViewModel(appResources, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
  }
}
