/*
 * A Dagger MembersInjector for AudioDownloadService: injectMembers fills the service's three
 * @Inject fields from their providers. AudioDownloadService.onCreate injects before it calls
 * super.onCreate. As a result, audioDownloadManager, which the service's getDownloadManager
 * returns, is already set when the ExoPlayer DownloadService setup asks for it.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioDownloadService_MembersInjector implements MembersInjector<AudioDownloadService> {
  private final Provider<DownloadManager> audioDownloadManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadService_MembersInjector(Provider<DownloadManager> audioDownloadManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.audioDownloadManagerProvider = audioDownloadManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioDownloadService> create(Provider<DownloadManager> audioDownloadManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadService_MembersInjector(audioDownloadManagerProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  /**
   * The providers are asked again on each call, so injecting the same service twice replaces all
   * three fields.
   */
  @Override
  public void injectMembers(AudioDownloadService instance) {
    // The download manager goes in first. The other two fields are not read by any of the
    // service's own overrides.
    injectAudioDownloadManager(instance, audioDownloadManagerProvider.get());
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  /**
   * The manager set here is the one whose queue the service works through. Until it is set,
   * getDownloadManager throws UninitializedPropertyAccessException from the lateinit field.
   */
  public static void injectAudioDownloadManager(AudioDownloadService instance, DownloadManager audioDownloadManager) {
    instance.audioDownloadManager = audioDownloadManager;
  }

  public static void injectAudioPlayerHelper(AudioDownloadService instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(AudioDownloadService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
