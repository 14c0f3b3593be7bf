package com.velrotor.reader.utilities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Window;

import com.velrotor.reader.KioskActivity;

import java.lang.reflect.Constructor;

/**
 * Reads a screen's arguments: a value is taken from the saved instance state when the screen is
 * re-created, else from the intent that started it. Also the old screens' common chores: their
 * action bar, their busy indicator, going to the app's start, and the classes a flavour names in
 * its resources.
 */
public final class ActivityUtility {

    private static final String TAG = ActivityUtility.class.toString();

    /** What a screen does after an action: close itself or stay. */
    public enum ActivityAction {
        FINISH, KEEP_RUNNING;

        /** Applies the action to the screen. */
        public static void fulfill(Activity activity, ActivityAction action) {
            if (action == FINISH && activity != null) {
                activity.finish();
            }
        }
    }

    private ActivityUtility() {
    }

    private static Bundle source(Intent intent, Bundle savedInstanceState, String key) {
        // Saved state wins over the intent, so a value saved before re-creation beats the starting
        // one. A key present with a null value still wins.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState;
        }
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(key)) {
                return extras;
            }
        }
        return null;
    }

    /** The value under this key (any type), or null. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Intent intent, Bundle savedInstanceState, String key) {
        Bundle bundle = source(intent, savedInstanceState, key);
        // Unchecked cast: a value of another type fails with ClassCastException where the caller
        // assigns it.
        return bundle == null ? null : (T) bundle.get(key);
    }

    public static boolean get(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        Bundle bundle = source(intent, savedInstanceState, key);
        // A key present but holding another type gives defaultValue, as Bundle's typed getters do.
        return bundle == null ? defaultValue : bundle.getBoolean(key, defaultValue);
    }

    public static int get(Intent intent, Bundle savedInstanceState, String key, int defaultValue) {
        Bundle bundle = source(intent, savedInstanceState, key);
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    public static long get(Intent intent, Bundle savedInstanceState, String key, long defaultValue) {
        Bundle bundle = source(intent, savedInstanceState, key);
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }

    public static String get(Intent intent, Bundle savedInstanceState, String key, String defaultValue) {
        Bundle bundle = source(intent, savedInstanceState, key);
        // Both a missing key and a stored null give defaultValue.
        String value = bundle == null ? null : bundle.getString(key);
        return value != null ? value : defaultValue;
    }

    /** A parcelable under this key, or null. */
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, Bundle savedInstanceState, String key) {
        Bundle bundle = source(intent, savedInstanceState, key);
        return bundle == null ? null : bundle.<T>getParcelable(key);
    }

    /** Whether the screen is gone (finishing or destroyed), so that results must not touch it. */
    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as gone.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Sets up the screen's (platform) action bar: its title and whether it shows the Up button. */
    public static void setupActionBar(Activity activity, boolean showBackButton, CharSequence title) {
        ActionBar actionBar = activity == null ? null : activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBackButton);
            // The home button is enabled even when the Up arrow is not shown.
            actionBar.setHomeButtonEnabled(true);
            // A null title hides the title area.
            actionBar.setDisplayShowTitleEnabled(title != null);
            actionBar.setTitle(title);
        } else if (activity != null && title != null) {
            activity.setTitle(title);
        }
    }

    /** Hides the screen's action bar for good. */
    public static void removeActionBar(Activity activity) {
        setActionBarVisibility(activity, false);
    }

    /** Shows or hides the screen's action bar. */
    public static void setActionBarVisibility(Activity activity, boolean visible) {
        ActionBar actionBar = activity == null ? null : activity.getActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /** Asks for the window's busy indicator; call before the screen sets its content. */
    public static void addIndeterminateProgress(Activity activity) {
        // This throws AndroidRuntimeException once the content is set; it is only logged, and the
        // screen goes on without the indicator.
        try {
            activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        } catch (AndroidRuntimeException e) {
            L.d(TAG, "Busy indicator requested after the content was set: " + e.getMessage());
        }
    }

    /** Shows or hides the screen's busy indicator, from any thread. */
    public static void setProgressBarVisibility(final Activity activity, final boolean visible) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs at once on the main thread and posts from others. The check happens
        // at run time because the screen may be gone by then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed(activity)) {
                    activity.setProgressBarIndeterminateVisibility(visible);
                }
            }
        });
    }

    /**
     * Goes to the app's start screen (its launcher), above which the screens in between are closed;
     * the extras, if any, go along.
     */
    public static void startMainActivity(Activity activity, Bundle extras) {
        // getLaunchIntentForPackage gives null when the package has no launcher activity; the
        // kiosk's intent is used then.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            intent = KioskActivity.getKioskActivityIntent(activity, null, true);
        }
        // CLEAR_TOP closes the screens above the start screen; SINGLE_TOP hands the intent to its
        // running instance instead of making a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * An instance of the class a resource names (a flavour's comparator, handler, filter, adapter...),
     * made with its (Context) constructor, else its no-argument one; null when the name is empty or
     * the class cannot be made.
     */
    public static Object newInstance(Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // The resource value is trimmed so that surrounding whitespace does not break the
            // class lookup.
            Class<?> type = Class.forName(className.trim());
            try {
                // Only public constructors are found. A class lacking both constructors ends in
                // the outer catch and gives null.
                Constructor<?> withContext = type.getConstructor(Context.class);
                return withContext.newInstance(context);
            } catch (NoSuchMethodException e) {
                return type.getConstructor().newInstance();
            }
        } catch (Exception e) {
            L.e(TAG, "Cannot make an instance of " + className, e);
            return null;
        }
    }
}
