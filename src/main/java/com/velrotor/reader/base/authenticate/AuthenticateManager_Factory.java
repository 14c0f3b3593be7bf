/*
 * Supplies AuthenticateManager instances to Dagger. It resolves an authentication API, a kiosk
 * repository, a navigator, user preferences and app resources from their providers and passes them
 * to the manager's constructor. The providers are stored at construction and only queried in
 * get(), once each per call.
 */
package com.velrotor.reader.base.authenticate;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateManager_Factory implements Factory<AuthenticateManager> {
  /**
   * AuthenticateApi sits in this package, which is why it needs no import.
   */
  private final Provider<AuthenticateApi> authenticateApiProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * The field is named userPrefsProvider, while newInstance() calls the same dependency
   * userPreferences. Both refer to the UserPreferences value in the fourth constructor position.
   */
  private final Provider<UserPreferences> userPrefsProvider;

  private final Provider<AppResources> appResourcesProvider;

  public AuthenticateManager_Factory(Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider, Provider<AppResources> appResourcesProvider) {
    this.authenticateApiProvider = authenticateApiProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateManager get() {
    // Each call resolves all five providers afresh and in constructor order. A failure in an
    // earlier provider prevents the later ones from being asked.
    return newInstance(authenticateApiProvider.get(), kioskRepositoryProvider.get(), navigatorProvider.get(), userPrefsProvider.get(), appResourcesProvider.get());
  }

  public static AuthenticateManager_Factory create(
      Provider<AuthenticateApi> authenticateApiProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider, Provider<AppResources> appResourcesProvider) {
    return new AuthenticateManager_Factory(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPrefsProvider, appResourcesProvider);
  }

  /**
   * Takes the resolved values in the same order get() produces them and forwards them to the
   * AuthenticateManager constructor unchanged.
   */
  public static AuthenticateManager newInstance(AuthenticateApi authenticateApi,
      KioskRepository kioskRepository, Navigator navigator, UserPreferences userPreferences,
      AppResources appResources) {
    return new AuthenticateManager(authenticateApi, kioskRepository, navigator, userPreferences, appResources);
  }
}
