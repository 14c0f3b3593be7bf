/*
 * Single shared holder of the app configuration. requestAppConfiguration fetches the configuration
 * through the repository and hands a success or error result to the caller's emitter. Each success
 * is also pushed to a private subject. observeAppConfiguration is built on that subject, and
 * favoritesEnabledStream on observeAppConfiguration, so both see only successful fetches.
 * setCacheAsStale writes 0 under the update-time key in a private preference file named Cache.
 */
package se.synenia.media.reader.appconfigurationmanager;

import android.content.Context;
import android.content.SharedPreferences;

import se.synenia.domain.model.AppConfig;
import se.synenia.domain.model.AppConfigResult;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.utils.RepositoryFactory;

import unnamed.c10;
import unnamed.ca4;
import unnamed.hz6;
import unnamed.jb4;
import unnamed.ni6;
import unnamed.o94;
import unnamed.on;
import unnamed.pm5;
import unnamed.re;
import unnamed.vv2;
import unnamed.za4;

public class AppConfigurationManager {

    public static final String PREF_CACHE = "Cache";
    public static final String KEY_APP_CONFIG_UPDATED_AT = "AppConfig_UpdatedAt";
    public static final String KEY_APP_CONFIG_UPDATED_AT_VERSION_CODE = "AppConfig_UpdatedAtVersionCode";

    private static AppConfigurationManager instance = null;

    public final o94<AppConfigResult.Success> observeAppConfiguration;

    public final o94<Boolean> favoritesEnabledStream;

    private final c10<AppConfigResult.Success> appConfigurationSubject;
    private final SharedPreferences preferences;

    /**
     * Private, so getInstance is the only way to create it. It needs
     * SyneniaReaderApplication.getContext() to be usable before the first getInstance call.
     */
    private AppConfigurationManager() {
        appConfigurationSubject = c10.C();
        observeAppConfiguration = new za4<>(appConfigurationSubject).s(pm5.b);
        favoritesEnabledStream = observeAppConfiguration.r(AppConfigurationManager::mapFavoritesEnabled)
                .s(pm5.b);
        preferences = SyneniaReaderApplication.getContext().getSharedPreferences(
                PREF_CACHE, Context.MODE_PRIVATE);
    }

    public o94<AppConfigResult> requestAppConfiguration(boolean forceFetch) {
        // Each call builds a new source that runs fetchAppConfiguration with this call's
        // forceFetch flag.
        jb4 source = emitter -> fetchAppConfiguration(forceFetch, (ca4) emitter);
        return new hz6(source, 1)
                .y(pm5.b)
                .m(new on(0), vv2.g, vv2.f)
                .s(re.a())
                .m(new on(1), vv2.g, vv2.f);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers still share one instance.
     */
    public static synchronized AppConfigurationManager getInstance() {
        if (instance == null) {
            instance = new AppConfigurationManager();
        }
        return instance;
    }

    private void fetchAppConfiguration(boolean forceFetch, ca4 emitter) {
        DataResult<AppConfig> result = RepositoryFactory.INSTANCE.obtainRepo().requestAppConfiguration(forceFetch);

        if (result.indicatesSuccess()) {
            AppConfig config = result.getData();
            AppConfigResult.Success successResult = new AppConfigResult.Success(
                    config,
                    config.fetchedOnline,
                    forceFetch
            );

            // The result reaches the caller's emitter before subject observers see it. The error
            // branch below never touches the subject.
            emitter.c(successResult);

            appConfigurationSubject.onNext(successResult);
        } else {
            ni6.f(new Object[0]);
            AppConfigResult.Error errorResult = new AppConfigResult.Error(result.error, true, forceFetch);
            emitter.c(errorResult);
        }
        emitter.a();
    }

    /**
     * Reads only the locally stored copy, without fetching or notifying observers.
     */
    public AppConfig fetchOffline() {
        return RepositoryFactory.INSTANCE.obtainRepo().locallyStoredAppConfiguration();
    }

    /**
     * Puts 0 under the update-time key. apply() saves the change in memory at once and writes it
     * to disk in the background.
     */
    public void setCacheAsStale() {
        preferences.edit()
                .putLong(KEY_APP_CONFIG_UPDATED_AT, 0)
                .apply();
    }

    private static Boolean mapFavoritesEnabled(AppConfigResult.Success success) {
        return favoritesEnabled(success);
    }

    /**
     * A config without a favorites section counts as favorites disabled.
     */
    private static Boolean favoritesEnabled(AppConfigResult.Success success) {
        if (success.getAppConfig().favorites != null) {
            return success.getAppConfig().favorites.getTitlesEnabled();
        } else {
            return false;
        }
    }
}
