package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.Application

/**
 * The signed-in user's credentials: the SharedPreferences "user_preferences" with the keys of
 * `LoginAction`, the same file the old layer's authentication (`model.network.Authenticate`,
 * `StandardAuthenticationProvider`) reads and clears. Signing out leaves empty strings, so an
 * empty value counts as none.
 */
open class UserPreferences(private val context: Context = Application.getAppContext()) {

    val preferences: SharedPreferences
        get() = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)

    var email: String?
        get() = string(USER_EMAIL)
        set(value) = put(USER_EMAIL, value)

    var password: String?
        get() = string(USER_PASSWORD)
        set(value) = put(USER_PASSWORD, value)

    var subscriptionNumber: String?
        get() = string(USER_SUBSCRIPTION_NUMBER)
        set(value) = put(USER_SUBSCRIPTION_NUMBER, value)

    var voucher: String?
        get() = string(USER_VOUCHER)
        set(value) = put(USER_VOUCHER, value)

    var alternativeInput: String?
        get() = string(USER_ALTERNATIVE_INPUT)
        set(value) = put(USER_ALTERNATIVE_INPUT, value)

    var displayName: String?
        get() = string(USER_DISPLAY_NAME)
        set(value) = put(USER_DISPLAY_NAME, value)

    /** Whether the saved credentials came from Google Smart Lock. */
    var credentialsFromSmartLock: Boolean
        get() = preferences.getBoolean(USER_CREDENTIALS_FROM_SMART_LOCK, false)
        set(value) = preferences.edit().putBoolean(USER_CREDENTIALS_FROM_SMART_LOCK, value).apply()

    /** Whether the user has signed in with an email and password, a subscription number or a voucher. */
    fun hasCredentials(): Boolean =
        (email != null && password != null) || subscriptionNumber != null || voucher != null

    /** Saves an email and password sign-in. */
    fun setCredentials(email: String?, password: String?) {
        // Null is stored as the empty string, which the getters read as null. An email without a
        // password therefore does not count in hasCredentials().
        preferences.edit()
            .putString(USER_EMAIL, email ?: "")
            .putString(USER_PASSWORD, password ?: "")
            .apply()
    }

    /** Forgets every credential (and the custom user data the server sent). */
    fun clearCredentials() {
        // Custom user data keys are found by their prefix, so every stored key is checked. All
        // removals collect in one editor and are applied together.
        val editor = preferences.edit()
        // Removals go into the editor, not into the map being iterated.
        for (key in preferences.all.keys) {
            if (key.startsWith(USER_DATA_CUSTOM)) {
                editor.remove(key)
            }
        }
        // These keys are removed rather than set to empty strings as the setters do; the getters
        // treat both as no value.
        editor.remove(USER_EMAIL)
            .remove(USER_PASSWORD)
            .remove(USER_SUBSCRIPTION_NUMBER)
            .remove(USER_VOUCHER)
            .remove(USER_ALTERNATIVE_INPUT)
            .remove(USER_DISPLAY_NAME)
            .remove(USER_CREDENTIALS_FROM_SMART_LOCK)
            .apply()
    }

    /**
     * An empty string counts as absent, matching the empty values that signing out leaves.
     */
    private fun string(key: String): String? = preferences.getString(key, null)?.takeIf { it.isNotEmpty() }

    /**
     * Null is written as the empty string; the key is not removed.
     */
    private fun put(key: String, value: String?) = preferences.edit().putString(key, value ?: "").apply()

    companion object {
        // The keys of base.preferences.LoginAction
        const val USER_PREFERENCES = "user_preferences"
        const val USER_EMAIL = "user_email"
        const val USER_PASSWORD = "user_password"
        const val USER_SUBSCRIPTION_NUMBER = "user_subscription_number"
        const val USER_VOUCHER = "user_voucher"
        const val USER_ALTERNATIVE_INPUT = "user_alternative_input"
        const val USER_DISPLAY_NAME = "user_display_name"
        const val USER_CREDENTIALS_FROM_SMART_LOCK = "user_credentials_from_smart_lock"
        // A key prefix: clearCredentials() removes every key that starts with it.
        const val USER_DATA_CUSTOM = "user_data_custom_"
    }
}
