/*
 * A Dagger MembersInjector for AudioDownloadQueueService: it holds one provider for each of the
 * service's two @Inject fields, and injectMembers fills both fields from them. The fields are
 * Kotlin lateinit properties, so reading either one before injection throws
 * UninitializedPropertyAccessException.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioDownloadQueueService_MembersInjector implements MembersInjector<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_MembersInjector(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioDownloadQueueService> create(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_MembersInjector(velrotorDatabaseProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioDownloadQueueService instance) {
    // Both providers are asked again on every injectMembers call, so a second injection can
    // replace both fields.
    injectVelrotorDatabase(instance, velrotorDatabaseProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  /**
   * The static setters write the field directly, without needing an injector instance or a
   * provider.
   */
  public static void injectVelrotorDatabase(AudioDownloadQueueService instance, VelrotorDatabase velrotorDatabase) {
    instance.velrotorDatabase = velrotorDatabase;
  }

  public static void injectAudioRepository(AudioDownloadQueueService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
