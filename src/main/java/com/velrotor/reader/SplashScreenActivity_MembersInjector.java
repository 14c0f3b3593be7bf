/*
 * Fills the injected fields of a SplashScreenActivity from seven providers. The constructor, or
 * create, only keeps the providers; no value is fetched until injectMembers runs. Each
 * injectMembers call takes one value from every provider. It hands the first four to
 * BaseKtActivity_MembersInjector, for the fields the base class declares. It then writes the last
 * three through the static methods here, straight into the activity's own fields. Each injection
 * gets whatever its provider returns at that moment.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  /**
   * A second AudioRepository provider, kept apart from the base class's. It feeds the field
   * written by injectAudioRepository below.
   */
  private final Provider<AudioRepository> audioRepository2Provider;

  private final Provider<AppPrefs> appPrefsProvider;

  /**
   * A second AppResources provider, likewise used only for the activity's own appResources field.
   */
  private final Provider<AppResources> appResources2Provider;

  public SplashScreenActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioRepository> audioRepository2Provider, Provider<AppPrefs> appPrefsProvider, Provider<AppResources> appResources2Provider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioRepository2Provider = audioRepository2Provider;
    this.appPrefsProvider = appPrefsProvider;
    this.appResources2Provider = appResources2Provider;
  }

  public static MembersInjector<SplashScreenActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<AudioRepository> audioRepository2Provider, Provider<AppPrefs> appPrefsProvider, Provider<AppResources> appResources2Provider) {
    return new SplashScreenActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider, audioRepositoryProvider, audioRepository2Provider, appPrefsProvider, appResources2Provider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // The base class's fields are set first and the activity's own fields after them. Where both
    // write the same field, the later value is the one kept.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectAudioRepository(instance, audioRepository2Provider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
    injectAppResources(instance, appResources2Provider.get());
  }

  /**
   * These public static setters write one field directly. They take any instance and value and
   * call no provider.
   */
  public static void injectAudioRepository(SplashScreenActivity instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  public static void injectAppPrefs(SplashScreenActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAppResources(SplashScreenActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
