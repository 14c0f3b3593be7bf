/*
 * Dagger MembersInjector that fills the injected fields of KioskNarratedArticleFragment. It holds
 * one provider per field, and injectMembers takes a fresh value from each on every call. The two
 * base-fragment fields are set through BaseFragment_MembersInjector, and the audio helper is
 * assigned directly.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskNarratedArticleFragment_MembersInjector implements MembersInjector<KioskNarratedArticleFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  public KioskNarratedArticleFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
  }

  public static MembersInjector<KioskNarratedArticleFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    return new KioskNarratedArticleFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider);
  }

  @Override
  public void injectMembers(KioskNarratedArticleFragment instance) {
    // Base-class fields are set first, then the fragment's own field.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
  }

  /**
   * Static so that it can also be called directly; the target field must be non-private for this
   * plain assignment to compile.
   */
  public static void injectAudioPlayerHelper(KioskNarratedArticleFragment instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }
}
