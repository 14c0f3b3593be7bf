/*
 * Creates AudioPlayerManager objects for Dagger from eight dependencies: authentication, player
 * helper, audio repository, kiosk repository, database, podcast DAO helper, audio preferences and
 * download tracker. The constructor and create() only store the providers, so nothing is resolved
 * when the factory is built. Each get() asks every provider once and passes the results to
 * newInstance(). newInstance() forwards them unchanged to the manager's constructor, keeping the
 * same parameter order throughout.
 */
package com.velrotor.reader.base.audio.utils;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerManager_Factory implements Factory<AudioPlayerManager> {
  /**
   * Providers are held rather than resolved values. This leaves each dependency's lifetime and
   * sharing to whoever supplies the provider, and defers resolution until a manager is actually
   * requested.
   */
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  /**
   * All eight parameter types differ, so passing providers in the wrong order here, in create() or
   * in newInstance() fails to compile instead of silently swapping dependencies.
   */
  public AudioPlayerManager_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
  }

  @Override
  public AudioPlayerManager get() {
    // Providers are called left to right in constructor order. If any provider throws, the later
    // providers are not asked and no manager is built. Calling get() twice yields two managers,
    // though they may share dependencies if their providers return the same objects.
    return newInstance(authenticateManagerProvider.get(), audioPlayerHelperProvider.get(), audioRepositoryProvider.get(), kioskRepositoryProvider.get(), velrotorDatabaseProvider.get(), podcastDaoHelperProvider.get(), audioPreferencesProvider.get(), audioDownloadTrackerProvider.get());
  }

  /**
   * Equivalent to calling the public constructor. It takes the same eight providers in the same
   * order.
   */
  public static AudioPlayerManager_Factory create(
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<PodcastDaoHelper> podcastDaoHelperProvider,
      Provider<AudioPreferences> audioPreferencesProvider,
      Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    return new AudioPlayerManager_Factory(authenticateManagerProvider, audioPlayerHelperProvider, audioRepositoryProvider, kioskRepositoryProvider, velrotorDatabaseProvider, podcastDaoHelperProvider, audioPreferencesProvider, audioDownloadTrackerProvider);
  }

  /**
   * Builds a manager from already resolved values without consulting any provider. The argument
   * order matches the AudioPlayerManager constructor one to one.
   */
  public static AudioPlayerManager newInstance(AuthenticateManager authenticateManager,
      AudioPlayerHelper audioPlayerHelper, AudioRepository audioRepository,
      KioskRepository kioskRepository, VelrotorDatabase velrotorDatabase,
      PodcastDaoHelper podcastDaoHelper, AudioPreferences audioPreferences,
      AudioDownloadTracker audioDownloadTracker) {
    return new AudioPlayerManager(authenticateManager, audioPlayerHelper, audioRepository, kioskRepository, velrotorDatabase, podcastDaoHelper, audioPreferences, audioDownloadTracker);
  }
}
