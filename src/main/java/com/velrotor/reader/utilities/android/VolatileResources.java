/*
 * Wraps Resources so that text, boolean, color, integer and string-array lookups first check the
 * default shared preferences under the resource's entry name and fall back to the packaged value.
 * The entry name comes from getResourceEntryName, so an id like R.integer.large_heap is looked up
 * under the key large_heap.
 */
package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Set;

/**
 * Resources whose values can be overridden by shared preferences keyed by resource entry name.
 */

public class VolatileResources extends Resources {
    /**
     * Default shared preferences of the given context; every overridden getter reads from it.
     */
    private final SharedPreferences mSharedPreferences;

    public VolatileResources(
            final Context context,
            final AssetManager assetManager,
            final DisplayMetrics displayMetrics,
            final Configuration configuration) {
        super(assetManager, displayMetrics, configuration);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        // The packaged text is fetched before the lookup even when a preference exists, so an
        // unknown id still throws NotFoundException; the result is always a plain String.
        final String value = mSharedPreferences.getString(key, super.getText(id).toString());
        return value;
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        final boolean value = mSharedPreferences.getBoolean(key, super.getBoolean(id));
        return value;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        // The override is read with getInt, so a color must be stored as an int; a value stored
        // under another type makes SharedPreferences throw ClassCastException.
        final int value = mSharedPreferences.getInt(key, super.getColor(id));
        return value;
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        final int value = mSharedPreferences.getInt(key, super.getInteger(id));
        return value;
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        final Set<String> set = mSharedPreferences.getStringSet(key, null);
        if (set != null) {
            // A stored set replaces the whole array; its element order is the set's iteration
            // order, not the order in the resource file.
            return set.toArray(new CharSequence[0]);
        }
        return super.getTextArray(id);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        final String key = getResourceEntryName(id);
        final Set<String> set = mSharedPreferences.getStringSet(key, null);
        if (set != null) {
            return set.toArray(new String[0]);
        }
        return super.getStringArray(id);
    }
}
