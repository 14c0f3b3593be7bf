/*
 * Fills the three injected fields of a DownloadJobService from Dagger providers. The constructor
 * or create keeps one provider per dependency, and injectMembers later asks each provider for its
 * value and hands it to a static setter that writes the field directly. The calls run in a fixed
 * order: repository, authentication manager, then resources. The static setters can also be called
 * on their own with a ready value, without any provider.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadJobService_MembersInjector implements MembersInjector<DownloadJobService> {
  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> resourcesProvider;

  public DownloadJobService_MembersInjector(Provider<KioskRepository> kioskRepositoryProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> resourcesProvider) {
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.resourcesProvider = resourcesProvider;
  }

  public static MembersInjector<DownloadJobService> create(Provider<KioskRepository> kioskRepositoryProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<AppResources> resourcesProvider) {
    return new DownloadJobService_MembersInjector(kioskRepositoryProvider, authenticateManagerProvider, resourcesProvider);
  }

  @Override
  public void injectMembers(DownloadJobService instance) {
    // Each get runs at injection time and nothing is cached here, so a provider that makes new
    // objects gives every instance its own.
    injectKioskRepository(instance, kioskRepositoryProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
    injectResources(instance, resourcesProvider.get());
  }

  public static void injectKioskRepository(DownloadJobService instance, KioskRepository kioskRepository) {
    // This is a direct field write with no checks, so the target field must be visible from this
    // package.
    instance.kioskRepository = kioskRepository;
  }

  public static void injectAuthenticateManager(DownloadJobService instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }

  public static void injectResources(DownloadJobService instance, AppResources resources) {
    instance.resources = resources;
  }
}
