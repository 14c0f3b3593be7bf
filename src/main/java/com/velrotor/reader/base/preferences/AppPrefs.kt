package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.Application

/**
 * These key strings are what is stored on disk. Renaming one leaves values saved under the old key
 * unread.
 */
const val PROPERTY_REG_ID = "registration_id"

const val NO_CACHE_KEY = "no_cache_key"

/**
 * The getter defaults to true, so tracking stays on until something stores false.
 */
const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"

/**
 * Private keys are reached only through the matching properties below.
 */
private const val HAVE_SEEN_GDPR_DIALOG = "user_have_seen_gdpr_dialog"

private const val GDPR_TERMS_TEXT = "gdpr_terms_text"

//Landscape single page in Spread preferences
private const val SPREAD_LANDSCAPE_SINGLE_PAGE = "spread_landscape_single_page"
//The amount of times we should show arrow blink animation in the spread view
private const val SPREAD_AMOUNT_OF_ARROW_BLIKNS = "spread_amount_of_arrow_blinks"

/**
 * The new layer's app-wide settings, in the reader preferences ("reader_preferences") where the
 * settings screen stores them.
 */
class AppPrefs(private val preferences: SharedPreferences) {

    /** Whether analytics may track the user (the settings screen's tracking option). */
    var trackingEnabled: Boolean
        get() = preferences.getBoolean(TRACKING_ENABLED, true)
        set(value) = preferences.edit().putBoolean(TRACKING_ENABLED, value).apply()

    /** The push registration id, or null. */
    var registrationId: String?
        get() = preferences.getString(PROPERTY_REG_ID, null)
        set(value) = preferences.edit().putString(PROPERTY_REG_ID, value).apply()

    /** Asks the content server to bypass its cache (debug setting). */
    var noCache: Boolean
        get() = preferences.getBoolean(NO_CACHE_KEY, false)
        set(value) = preferences.edit().putBoolean(NO_CACHE_KEY, value).apply()

    /**
     * Every setter uses apply(). The new value is readable at once, while the disk write happens
     * in the background.
     */
    var haveSeenGdprDialog: Boolean
        get() = preferences.getBoolean(HAVE_SEEN_GDPR_DIALOG, false)
        set(value) = preferences.edit().putBoolean(HAVE_SEEN_GDPR_DIALOG, value).apply()

    /**
     * Null until terms text has been stored. Storing null removes the key.
     */
    var gdprTermsText: String?
        get() = preferences.getString(GDPR_TERMS_TEXT, null)
        set(value) = preferences.edit().putString(GDPR_TERMS_TEXT, value).apply()

    /** Show single pages in landscape in the spread reader. */
    var spreadLandscapeSinglePage: Boolean
        get() = preferences.getBoolean(SPREAD_LANDSCAPE_SINGLE_PAGE, false)
        set(value) = preferences.edit().putBoolean(SPREAD_LANDSCAPE_SINGLE_PAGE, value).apply()

    /** How many more times the spread reader blinks its arrows. */
    var spreadAmountOfArrowBlinks: Int
        get() = preferences.getInt(SPREAD_AMOUNT_OF_ARROW_BLIKNS, 3)
        set(value) = preferences.edit().putInt(SPREAD_AMOUNT_OF_ARROW_BLIKNS, value).apply()

    /**
     * instance() builds a new wrapper on each call, but every wrapper reads and writes the same
     * "reader_preferences" file.
     */
    companion object {
        // Must equal ReaderPreferences.APP_PREFERENCES_NAME, or the two objects would see
        // different stores.
        const val PREFERENCES_NAME = "reader_preferences"

        /** The settings of the running application. */
        @JvmStatic
        fun instance(): AppPrefs = AppPrefs(
            Application.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        )
    }
}
