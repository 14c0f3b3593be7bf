/*
 * Creates TeaserRepository instances for dependency injection. It holds three providers, and on
 * each get() it draws a content API, app resources and a database helper and passes them to
 * newInstance. No instance is kept, so every get() returns a new repository.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeaserRepository_Factory implements Factory<TeaserRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<AppResources> resourcesProvider;

  private final Provider<DatabaseHelper> databaseProvider;

  public TeaserRepository_Factory(
      Provider<ContentApi> contentApiProvider,
      Provider<AppResources> resourcesProvider,
      Provider<DatabaseHelper> databaseProvider) {
    this.contentApiProvider = contentApiProvider;
    this.resourcesProvider = resourcesProvider;
    this.databaseProvider = databaseProvider;
  }

  public static TeaserRepository_Factory create(
      Provider<ContentApi> contentApiProvider,
      Provider<AppResources> resourcesProvider,
      Provider<DatabaseHelper> databaseProvider) {
    return new TeaserRepository_Factory(contentApiProvider, resourcesProvider, databaseProvider);
  }

  /**
   * The argument order here is content API, resources, database; KioskRepository instead takes the
   * database helper second.
   */
  public static TeaserRepository newInstance(
      ContentApi contentApi, AppResources resources, DatabaseHelper database) {
    return new TeaserRepository(contentApi, resources, database);
  }

  @Override
  public TeaserRepository get() {
    // Providers are read in the same order that the constructor takes its arguments.
    return newInstance(
        contentApiProvider.get(), resourcesProvider.get(), databaseProvider.get());
  }
}
