/*
 * Supplies AudioDownloadTracker instances to Dagger by passing the DownloadManager taken from its
 * provider into the tracker's constructor.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadTracker_Factory implements Factory<AudioDownloadTracker> {
  private final Provider<DownloadManager> audioDownloadManagerProvider;

  public AudioDownloadTracker_Factory(Provider<DownloadManager> audioDownloadManagerProvider) {
    this.audioDownloadManagerProvider = audioDownloadManagerProvider;
  }

  @Override
  public AudioDownloadTracker get() {
    // The provider is asked on every call. Whether several trackers wrap the same DownloadManager
    // depends on that provider's scoping.
    return newInstance(audioDownloadManagerProvider.get());
  }

  public static AudioDownloadTracker_Factory create(
      Provider<DownloadManager> audioDownloadManagerProvider) {
    return new AudioDownloadTracker_Factory(audioDownloadManagerProvider);
  }

  /**
   * Builds a tracker directly from a DownloadManager the caller already holds, without going
   * through a provider.
   */
  public static AudioDownloadTracker newInstance(DownloadManager audioDownloadManager) {
    return new AudioDownloadTracker(audioDownloadManager);
  }
}
