/*
 * Fills the bottom sheet's two injected fields from two providers. injectMembers asks each
 * provider for one value per call and hands it to the static setter, which writes the field
 * directly. The setters can also be called alone with a ready value.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioPlayerUIBottomSheet_MembersInjector implements MembersInjector<AudioPlayerUIBottomSheet> {
  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AudioPlayerUIBottomSheet_MembersInjector(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AppResources> appResourcesProvider) {
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static MembersInjector<AudioPlayerUIBottomSheet> create(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AppResources> appResourcesProvider) {
    return new AudioPlayerUIBottomSheet_MembersInjector(audioPlayerHelperProvider, appResourcesProvider);
  }

  @Override
  public void injectMembers(AudioPlayerUIBottomSheet instance) {
    // The helper is set first, then the resources; an exception from either get() ends the call
    // and leaves the later field unset.
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectResources(instance, appResourcesProvider.get());
  }

  public static void injectAudioPlayerHelper(AudioPlayerUIBottomSheet instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectResources(AudioPlayerUIBottomSheet instance, AppResources appResources) {
    instance.appResources = appResources;
  }
}
