package com.velrotor.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.template.BuildConfig;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.android.VolatileResources;

import com.squareup.leakcanary.RefWatcher;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Locale;
import java.util.UUID;

/**
 * The reader's application: the one app context that the rest of the code reaches statically,
 * its overridable resources and its build identity.
 */
public class Application extends android.app.Application {

    /** The device id that the server knows this installation by. */
    private static final String UNIQUE_ID_KEY = "preference_unique_id";

    private static Application sInstance;

    private static VolatileResources sVolatileResources;

    private AuthenticateManager authenticateManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is set before any other step, because getVR, isDebug and
        // setLocaleFromLanguagesResource all read it.
        sInstance = this;
        // Drops any cached resources so that getVR builds them again from this instance.
        sVolatileResources = null;
        // The id is generated only when none is stored, so later starts keep the same one.
        if (ReaderPreferenceUtilities.getPreferencesString(UNIQUE_ID_KEY) == null) {
            ReaderPreferenceUtilities.setPreferenceValue(UNIQUE_ID_KEY, UUID.randomUUID().toString());
        }
        setLocaleFromLanguagesResource();
        CoreComponent coreComponent = CoreComponentWrapper.Companion.getCoreComponent(this);
        coreComponent.inject(this);
        authenticateManager = coreComponent.authManager();
        registerAuthProvider();
        com.velrotor.reader.utilities.TrackingUtilities.setupTrackers(this);
        // Without a handler, RxJava hands every undeliverable error to the thread's uncaught
        // handler, which ends the app.
        RxJavaPlugins.setErrorHandler(Application::onUndeliverableError);
    }

    /** An error that arrives after its stream was disposed has no consumer: it is logged, any other error ends as before. */
    private static void onUndeliverableError(Throwable error) {
        if (error instanceof UndeliverableException) {
            // The exception only wraps the error, so its cause is what gets logged.
            L.w("Application", "Error after its stream was disposed", error.getCause());
            return;
        }
        Thread thread = Thread.currentThread();
        // Errors other than undeliverable ones go to the same handler that RxJava would use
        // without this one.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    /** Checks access to issues with the installed authentication provider. */
    public AuthenticateManager getAuthenticateManager() {
        return authenticateManager;
    }

    /** Watches a screen for leaks after it is destroyed: release builds watch nothing. */
    public static RefWatcher getRefWatcher(Context context) {
        return RefWatcher.DISABLED;
    }

    /** Installs the authentication provider of the flavour; the standard one needs none. */
    protected void registerAuthProvider() {
    }

    public static Context getAppContext() {
        return sInstance;
    }

    /** The app's resources, each value overridable by a shared preference of the same entry name. */
    public static VolatileResources getVR() {
        // Built on first use from the application's resources. sInstance is only assigned in
        // onCreate, so this must not run before it.
        if (sVolatileResources == null) {
            Resources resources = sInstance.getResources();
            sVolatileResources = new VolatileResources(sInstance, resources.getAssets(),
                    resources.getDisplayMetrics(), resources.getConfiguration());
        }
        return sVolatileResources;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static boolean isDebug() {
        return sInstance.getResources().getBoolean(R.bool.debug);
    }

    /** The phone layout, as opposed to the tablet one. */
    public static boolean isMobileEdition() {
        return !Screen.isBigScreen();
    }

    /** Applies the locale named by {@code R.string.custom_locale} (language or language_COUNTRY), if any. */
    public static void setLocaleFromLanguagesResource() {
        String custom = sInstance.getString(R.string.custom_locale);
        if (TextUtils.isEmpty(custom)) {
            return;
        }
        // The separator may be '_' or '-'. For example, "de_AT" or "de-AT" gives ["de", "AT"] and
        // "de" gives ["de"]. Parts after the second are ignored.
        String[] parts = custom.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources resources = sInstance.getResources();
        // A copy of the current configuration gets the locale and is then passed to
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
