/*
 * Produces AudioRepository objects for Dagger from six providers: a DatabaseHelper, the podcast
 * DAO helper, app resources, the teaser repository, a cache API and audio preferences. The
 * providers are captured at construction and resolved together only when get() runs, which hands
 * their values to the repository constructor in a fixed order. create wraps the constructor, and
 * newInstance builds a repository straight from values a caller already holds.
 */
package com.velrotor.reader.base.audio;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioRepository_Factory implements Factory<AudioRepository> {
    /**
     * Named for a database but typed as DatabaseHelper; its value becomes the repository's first
     * constructor argument.
     */
    private final Provider<DatabaseHelper> databaseProvider;

    private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private final Provider<AppResources> appResourcesProvider;

    private final Provider<TeaserRepository> teaserRepositoryProvider;

    private final Provider<CacheApi> cacheApiProvider;

    private final Provider<AudioPreferences> audioPreferencesProvider;

    public AudioRepository_Factory(Provider<DatabaseHelper> databaseProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider, Provider<AudioPreferences> audioPreferencesProvider) {
        this.databaseProvider = databaseProvider;
        this.podcastDaoHelperProvider = podcastDaoHelperProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.teaserRepositoryProvider = teaserRepositoryProvider;
        this.cacheApiProvider = cacheApiProvider;
        this.audioPreferencesProvider = audioPreferencesProvider;
    }

    public static AudioRepository_Factory create(Provider<DatabaseHelper> databaseProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider, Provider<AudioPreferences> audioPreferencesProvider) {
        return new AudioRepository_Factory(databaseProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
    }

    /**
     * Performs no provider lookups, so the arguments reach the constructor exactly as passed, null
     * included.
     */
    public static AudioRepository newInstance(DatabaseHelper databaseHelper, PodcastDaoHelper podcastDaoHelper, AppResources appResources, TeaserRepository teaserRepository, CacheApi cacheApi, AudioPreferences audioPreferences) {
        return new AudioRepository(databaseHelper, podcastDaoHelper, appResources, teaserRepository, cacheApi, audioPreferences);
    }

    @Override
    public AudioRepository get() {
        // Nothing is cached: two calls give two repositories, each built from values freshly
        // requested from all six providers, read left to right.
        return new AudioRepository(this.databaseProvider.get(), this.podcastDaoHelperProvider.get(), this.appResourcesProvider.get(), this.teaserRepositoryProvider.get(), this.cacheApiProvider.get(), this.audioPreferencesProvider.get());
    }
}
