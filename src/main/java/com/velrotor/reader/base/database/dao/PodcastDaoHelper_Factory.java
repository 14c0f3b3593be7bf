/*
 * Builds PodcastDaoHelper objects for Dagger from the app database, audio preferences, a Storage
 * object and an ExoPlayer Cache used for audio. The providers are kept until get(), which resolves
 * each one once per call. get() passes the results through newInstance() to the helper's
 * constructor.
 */
package com.velrotor.reader.base.database.dao;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.utilities.storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastDaoHelper_Factory implements Factory<PodcastDaoHelper> {
  private final Provider<VelrotorDatabase> vlDbProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<Storage> storageProvider;

  /**
   * Typed as ExoPlayer's upstream Cache interface, so whichever Cache the graph binds is accepted
   * here.
   */
  private final Provider<Cache> audioCacheProvider;

  public PodcastDaoHelper_Factory(Provider<VelrotorDatabase> vlDbProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> audioCacheProvider) {
    this.vlDbProvider = vlDbProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.storageProvider = storageProvider;
    this.audioCacheProvider = audioCacheProvider;
  }

  @Override
  public PodcastDaoHelper get() {
    // The argument order is database, preferences, storage, cache, matching the helper's
    // constructor. A provider that throws stops construction before the later providers run.
    return newInstance(vlDbProvider.get(), audioPreferencesProvider.get(), storageProvider.get(), audioCacheProvider.get());
  }

  public static PodcastDaoHelper_Factory create(Provider<VelrotorDatabase> vlDbProvider,
      Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider,
      Provider<Cache> audioCacheProvider) {
    return new PodcastDaoHelper_Factory(vlDbProvider, audioPreferencesProvider, storageProvider, audioCacheProvider);
  }

  /**
   * Creates a helper directly from resolved values, skipping providers. The caller must supply all
   * four dependencies.
   */
  public static PodcastDaoHelper newInstance(VelrotorDatabase vlDb,
      AudioPreferences audioPreferences, Storage storage, Cache audioCache) {
    return new PodcastDaoHelper(vlDb, audioPreferences, storage, audioCache);
  }
}
