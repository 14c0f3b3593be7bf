/*
 * Creates KioskRepository instances for dependency injection. The constructor and create only
 * store four providers. get() asks each provider for a value in a fixed order (content API,
 * database helper, teaser repository, app resources) and passes the values to newInstance, which
 * calls the KioskRepository constructor in that same order. Nothing is cached, so every get()
 * builds a new repository.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskRepository_Factory implements Factory<KioskRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  /**
   * Each get() also draws a TeaserRepository from this provider, so building a kiosk repository
   * pulls in a teaser repository too.
   */
  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public KioskRepository_Factory(
      Provider<ContentApi> contentApiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    this.contentApiProvider = contentApiProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  public static KioskRepository_Factory create(
      Provider<ContentApi> contentApiProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AppResources> appResourcesProvider) {
    return new KioskRepository_Factory(
        contentApiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
  }

  /**
   * Lets a caller that already holds all four dependencies build a repository without going
   * through providers.
   */
  public static KioskRepository newInstance(
      ContentApi contentApi,
      DatabaseHelper databaseHelper,
      TeaserRepository teaserRepository,
      AppResources appResources) {
    return new KioskRepository(contentApi, databaseHelper, teaserRepository, appResources);
  }

  @Override
  public KioskRepository get() {
    return newInstance(
        contentApiProvider.get(),
        databaseHelperProvider.get(),
        teaserRepositoryProvider.get(),
        appResourcesProvider.get());
  }
}
