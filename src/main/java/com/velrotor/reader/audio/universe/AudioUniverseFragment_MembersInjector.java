/*
 * Fills an AudioUniverseFragment's injected fields from two Dagger providers. Both values are
 * handed to BaseFragment_MembersInjector's static setters, so the fragment gets only its
 * base-fragment dependencies here.
 */
package com.velrotor.reader.audio.universe;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioUniverseFragment_MembersInjector implements MembersInjector<AudioUniverseFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  /**
   * Keeps the providers unresolved until injectMembers is called.
   */
  public AudioUniverseFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static MembersInjector<AudioUniverseFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new AudioUniverseFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider);
  }

  /**
   * The view-model factory is set before app resources, each taken from its provider at the moment
   * of injection.
   */
  @Override
  public void injectMembers(AudioUniverseFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
  }
}
