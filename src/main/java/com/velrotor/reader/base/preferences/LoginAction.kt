/*
 * Groups compile-time string constants for user login data in one object: credentials, ids,
 * voucher, subscription number, display name, advertising id and an error key, plus a prefix for
 * custom user data keys.
 */
package com.velrotor.reader.base.preferences

/**
 * Each const val is inlined into callers at compile time, so changing a string here changes it
 * everywhere it is used.
 */
object LoginAction {
    const val USER_CREDENTIALS_FROM_SMART_LOCK = "user_credentials_from_smart_lock"
    const val USER_CREDENTIALS_USED = "user_credentials_used"
    const val USER_PREFERENCES = "user_preferences"
    const val USER_EMAIL = "user_email"
    const val USER_PASSWORD = "user_password"
    const val USER_ID = "user_id"
    const val USER_ID_TYPE = "user_id_type"
    const val USER_ID_DATA = "user_id_data"
    const val USER_VOUCHER = "user_voucher" // User email or zipcode from Facebook/alternative login
    const val USER_SUBSCRIPTION_NUMBER = "user_subscription_number"
    const val ERROR_LOGIN_KEY = "error_login_key"
    const val USER_DISPLAY_NAME = "user_display_name"
    const val USER_ADVERTISING_ID = "user_advertising_id"
    const val USER_ALTERNATIVE_INPUT = "user_alternative_input"

    // Prefix for custom user data keys
    const val USER_DATA_CUSTOM = "user_data_custom_"
}
