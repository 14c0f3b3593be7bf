package com.velrotor.reader.base.audio;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.d_2;

import g.a.a;

public final class AudioRepository_Factory implements d_2<AudioRepository> {
    private final a<DatabaseHelper> databaseProvider;

    private final a<PodcastDaoHelper> podcastDaoHelperProvider;

    private final a<AppResources> appResourcesProvider;

    private final a<TeaserRepository> teaserRepositoryProvider;

    private final a<CacheApi> cacheApiProvider;

    private final a<AudioPreferences> audioPreferencesProvider;

    public AudioRepository_Factory(a<DatabaseHelper> databaseProvider, a<PodcastDaoHelper> podcastDaoHelperProvider, a<AppResources> appResourcesProvider, a<TeaserRepository> teaserRepositoryProvider, a<CacheApi> cacheApiProvider, a<AudioPreferences> audioPreferencesProvider) {
        this.databaseProvider = databaseProvider;
        this.podcastDaoHelperProvider = podcastDaoHelperProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.teaserRepositoryProvider = teaserRepositoryProvider;
        this.cacheApiProvider = cacheApiProvider;
        this.audioPreferencesProvider = audioPreferencesProvider;
    }

    public static AudioRepository_Factory create(a<DatabaseHelper> databaseProvider, a<PodcastDaoHelper> podcastDaoHelperProvider, a<AppResources> appResourcesProvider, a<TeaserRepository> teaserRepositoryProvider, a<CacheApi> cacheApiProvider, a<AudioPreferences> audioPreferencesProvider) {
        return new AudioRepository_Factory(databaseProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
    }

    public static AudioRepository newInstance(DatabaseHelper databaseHelper, PodcastDaoHelper podcastDaoHelper, AppResources appResources, TeaserRepository teaserRepository, CacheApi cacheApi, AudioPreferences audioPreferences) {
        return new AudioRepository(databaseHelper, podcastDaoHelper, appResources, teaserRepository, cacheApi, audioPreferences);
    }

    @Override
    public AudioRepository get() {
        return new AudioRepository(this.databaseProvider.get(), this.podcastDaoHelperProvider.get(), this.appResourcesProvider.get(), this.teaserRepositoryProvider.get(), this.cacheApiProvider.get(), this.audioPreferencesProvider.get());
    }
}
