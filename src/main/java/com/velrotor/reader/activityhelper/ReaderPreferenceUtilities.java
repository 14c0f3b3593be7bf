/*
 * Static helpers that read, write and remove typed values in one private preferences file, fetched
 * from the application context on every call so the class keeps no state of its own. Reads name a
 * default, or fall back to null, false or 0. Writes go through commit or apply, and removal
 * through commit.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;

/**
 * The reader's own settings and state, kept in the "reader_preferences" shared preferences.
 * {@code set...} writes at once; {@code apply...} writes in the background.
 */
public final class ReaderPreferenceUtilities {

    public static final String PREFERENCES_NAME = "reader_preferences";

    private ReaderPreferenceUtilities() {
    }

    /**
     * Needs Application.getAppContext() to return a context before any helper is called.
     */
    private static SharedPreferences getPreferences() {
        return Application.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent. A key stored under another type makes getString throw
     * ClassCastException.
     */
    public static String getPreferencesString(String key) {
        return getPreferences().getString(key, null);
    }

    public static String getPreferencesString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean getPreferenceBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static int getPreferencesInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * An absent key reads as 0.
     */
    public static long getPreferencesLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    /**
     * Blocks the calling thread until the file is written. Commit's success flag is not passed on
     * to the caller.
     */
    public static void setPreferenceValue(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static void setPreferenceValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void setPreferenceValue(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void setPreferenceValue(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Apply updates the in-memory values at once, so a following get already sees the new value
     * even before the disk write finishes.
     */
    public static void applyPreferenceValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void applyPreferenceValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void applyPreferenceValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Removing an absent key changes nothing. Afterwards the getters return their defaults for
     * this key.
     */
    public static void removePreferenceKey(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
