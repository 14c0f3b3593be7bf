package se.synenia.media.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.prenly.domain.model.AppConfig;

/** The layer's stored settings. */
public final class Preferences {

    private static final String PREFERENCES_NAME = "synenia_reader";
    private static final String APP_STARTED_BEFORE = "app_started_before";
    private static final String PRENLY_TOKEN = "prenly_token";

    private Preferences() {
    }

    /**
     * Private mode keeps the file to this app. This needs the Application to be created already.
     */
    private static SharedPreferences preferences() {
        return SyneniaReaderApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasAppStartedBefore() {
        return preferences().getBoolean(APP_STARTED_BEFORE, false);
    }

    public static void setAppStartedBefore(boolean startedBefore) {
        // apply writes to disk in the background; reads see the new value at once.
        preferences().edit().putBoolean(APP_STARTED_BEFORE, startedBefore).apply();
    }

    /** The token of the signed-in user, empty when no one is signed in. */
    public static String getPrenlyToken() {
        // Gives an empty string, not null, when no token is stored.
        return preferences().getString(PRENLY_TOKEN, "");
    }

    /** The top bar colour of the cached app config, or the theme's primary colour before one is stored. */
    public static int getTopbarColor(Context context) {
        AppConfig appConfig = ConfigurationRepositoryFactory.INSTANCE.getRepo().getAppConfig();
        if (appConfig != null && appConfig.getTopBarBackgroundColor() != null) {
            // parseColor throws IllegalArgumentException on a string it cannot read. It takes
            // #RRGGBB, #AARRGGBB or a named colour.
            return Color.parseColor(appConfig.getTopBarBackgroundColor());
        }
        return ColorUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary);
    }
}
