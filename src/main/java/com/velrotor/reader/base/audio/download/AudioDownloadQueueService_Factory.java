/*
 * Builds AudioDownloadQueueService objects for Dagger. It creates the service through its
 * no-argument constructor and then sets its database and audio repository members one after the
 * other. The service therefore receives its dependencies after construction rather than through
 * constructor arguments.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadQueueService_Factory implements Factory<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_Factory(
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  @Override
  public AudioDownloadQueueService get() {
    // The service exists here with no dependencies set. Anything its constructor runs cannot use
    // the database or repository, because those are only assigned in the two injection calls that
    // follow.
    AudioDownloadQueueService instance = newInstance();
    // Each call to get() asks both providers again. Whether services share one database or
    // repository depends on how those providers are scoped.
    AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, velrotorDatabaseProvider.get());
    AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    return instance;
  }

  public static AudioDownloadQueueService_Factory create(
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_Factory(velrotorDatabaseProvider, audioRepositoryProvider);
  }

  /**
   * Returns a service with no members injected. A caller using this directly must perform both
   * injections itself, as get() does.
   */
  public static AudioDownloadQueueService newInstance() {
    return new AudioDownloadQueueService();
  }
}
