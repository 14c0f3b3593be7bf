package com.velrotor.reader.base.preferences

/**
 * Keys and ids for stored settings and settings-screen items. Some are package-qualified and some
 * are not, so each string must stay exactly as written.
 */
object ReaderPreferences {
    /**
     * Same name as AppPrefs.PREFERENCES_NAME, so both refer to one store.
     */
    const val APP_PREFERENCES_NAME = "reader_preferences"
    const val CONFIGURATION = "configuration" // Used with the spread reader
    const val CATALOG_READ_KEY = "catalog_read_key" // Used with the grid reader

    /**
     * Launched and tracked version codes are kept under separate keys, so either can be updated
     * without the other.
     */
    const val LATEST_LAUNCHED_VERSION_CODE = "latest_launched_version_code"
    const val LATEST_TRACKED_VERSION_CODE = "latest_tracked_version_code"

    const val SELECTED_CUSTOMER = "SELECTED_CUSTOMER"

    const val TRACKING_CATEGORY = "tracking_category"
    const val TRACKING_WARNING_SHOWN = "com.velrotor.reader.tracking_message_shown"

    const val DEFAULT_FOLDER_ID_KEY = "com.velrotor.reader.default_folder_id"
    const val DEFAULT_CUSTOMER_PREFIX_KEY = "com.velrotor.reader.default_customer_prefix"
    // Keys to cache the selected kiosk, tab index and region
    const val SELECTED_KIOSK_ID = "com.velrotor.reader.selected_kiosk_id"
    const val SELECTED_TAB_INDEX = "com.velrotor.reader.selected_tab_index"
    const val SELECTED_REGION_ID = "com.velrotor.reader.selected_region_id"

    const val FULL_RSS_XML_LAST_DOWNLOADED_LEY = "com.velrotor.reader.full_rss_xml_last_downloaded_key"

    const val GOOGLE_CLOUD_MESSAGING_ENABLED = "com.velrotor.reader.google_cloud_messaging_enabled"

    //Specifies the settings top level category for push messaging
    const val GOOGLE_CLOUD_MESSAGING_CATEGORY = "com.velrotor.reader.google_push_messaging"
    const val AUTO_DOWNLOAD_PREFERENCE = "com.velrotor.reader.use_auto_download"

    // Specifies the setting top level category for the auto download
    const val AUTO_DOWNLOAD_CATEGORY = "use_auto_download_category"

    const val APP_CATEGORY = "com.velrotor.reader.app"

    const val PRIVACY_POLICY = "privacy_policy"
    const val OPEN_SOURCE_LICENSES_ID = "open_source_licenses"
    const val SEE_MOBILE_NETWORK_DIALOG = "see_mobile_network_dialog"

    // The identifiers used in settings for the storing of files
    const val STORAGE_LOCATION = "storage_location"
    /**
     * The stored key is "done_moving_files", whatever the constant is called.
     */
    const val DONE_MOVING_FILES_TO_CURRENT_STORAGE_LOCATION = "done_moving_files"
    /**
     * These are stored values for STORAGE_LOCATION, not keys. Changing them makes existing saved
     * choices unrecognised.
     */
    const val INTERNAL_STORAGE = "INTERNAL"
    const val EXTERNAL_STORAGE = "EXTERNAL"
    const val SD_CARD_STORAGE = "SD_CARD"

    const val DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network"

    // The key and id for push notification top level category
    const val PUSH_CATEGORIES = "push_categories"
    const val PUSH_TITLES = "push_titles"

    const val HAS_DEMO_CATALOG_BEEN_DOWNLOADED = "has_demo_catalog_been_downloaded"
    const val SPEAK_BUTTON_SHOWN_LAST_TIME = "speak_button_shown_last_time"

    // Autodownload suggestion
    const val AUTO_DOWNLOAD_SUGGESTION_MANUAL_DOWNLOAD_COUNT = "auto_download_manual_count"

    // Autodelete suggestion
    const val AUTO_DELETE_SUGGESTION_SHOWN = "auto_delete_suggestion_message_shown"
    const val AUTO_DELETE_SUGGESTION_DISPLAY_MESSAGE = "auto_delete_suggestion_display_message"

    const val PREFERENCE_SCREEN = "preference_screen"

    const val SIGN_OUT = "sign_out"

    const val AUTO_DELETE = "auto_delete"

    const val APP_SUMMARY_ID = "app_summary"
    const val PREF_UNIQUE_ID = "preference_unique_id"
}
