/*
 * Fills the streaming service's three injected fields (the player helper, the navigator and the
 * audio repository) from providers kept since construction. injectMembers asks each provider once
 * per call, in that order, and passes the value to a static setter that writes the field. The
 * setters can also be used alone with values at hand.
 */
package com.velrotor.reader.base.audio.utils;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioStreamingService_MembersInjector implements MembersInjector<AudioStreamingService> {
  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioStreamingService_MembersInjector(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.navigatorProvider = navigatorProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioStreamingService> create(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioStreamingService_MembersInjector(audioPlayerHelperProvider, navigatorProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioStreamingService instance) {
    // Each get() runs at injection time, so whether the service shares an instance with other
    // users depends on the provider's scope; an exception from one get() leaves the later fields
    // unset.
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static void injectAudioPlayerHelper(AudioStreamingService instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectNavigator(AudioStreamingService instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAudioRepository(AudioStreamingService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
