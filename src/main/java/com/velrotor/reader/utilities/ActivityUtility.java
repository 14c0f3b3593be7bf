package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Reads a screen's arguments: a value is taken from the saved instance state when the screen is
 * re-created, else from the intent that started it.
 */
public final class ActivityUtility {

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
        return bundle == null ? null : (T) bundle.get(key);
    }

    public static boolean get(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        Bundle bundle = source(intent, savedInstanceState, key);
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
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
