/*
 * Defines string keys for reader settings. They cover storage location, download and network
 * choices, swipe gesture thresholds, screen width and zoom, last-download markers for feeds, push
 * messaging and analytics options, and archive search fields. The interface has no methods, so
 * code that uses it only reads the constants.
 */
package com.velrotor.reader.activityhelper;

/**
 * Keys used for the reader's preferences.
 */


public interface ReaderPreferences {
    String PREFERENCE_SCREEN = "preference_screen";
    String SHOW_NO_NETWORK_MESSAGE_KEY = "show_no_network_key";
    String SEE_MOBILE_NETWORK_DIALOG = "see_mobile_network_dialog";
    String CATALOG_READ_KEY = "catalog_read_key";
    /**
     * INTERNAL_STORAGE, EXTERNAL_STORAGE and ONLINE hold upper-case words rather than key names
     * like the constants around them.
     */
    String INTERNAL_STORAGE = "INTERNAL";
    String EXTERNAL_STORAGE = "EXTERNAL";
    String STORAGE_LOCATION = "storage_location";

    /**
     * Some values carry the package prefix and others are bare, so copy a key's exact value rather
     * than rebuilding it from the constant name.
     */
    String AUTO_DOWNLOAD_PREFERENCE = "com.velrotor.reader.use_auto_download";
    String CLEAR_EDITION_PREFERENCE = "com.velrotor.reader.clear_default_edition";


    String SCREEN_WIDTH_KEY = "com.velrotor.reader.screen_width_key";
    String ZOOM_FACTOR_FOR_WEB_VIEW_KEY = "com.velrotor.reader.zoom_factor_for_web_view_key";
    String ONLINE = "ONLINE";

    /**
     * Keys for three swipe gesture thresholds: minimum distance, maximum distance off the path,
     * and threshold velocity.
     */
    String SWIPE_MIN_DISTANCE_KEY = "swipe_min_distance_key";
    String SWIPE_MAX_OFF_PATH_KEY = "swipe_max_path_key";
    String SWIPE_THRESHOLD_VELOCITY_KEY = "swipe_threshold_velocity_key";


    String PREFERENCES = "reader_preferences";
    String RSS_XML_LAST_DOWNLOADED_KEY = "com.velrotor.reader.rss_xml_last_downloaded_key";
    String KIOSK_XML_LAST_DOWNLOADED_KEY = "kiosk_xml_last_downloaded_key";
    String FULL_RSS_XML_LAST_DOWNLOADED_LEY = "com.velrotor.reader.full_rss_xml_last_downloaded_key";
    String FULL_RSS_LAST_DOWNLOADED_STATED = "com.velrotor.reader.rss.full_rss_last_downloaded_state";

     String GOOGLE_CLOUD_MESSAGING_CATEGORY= "com.velrotor.reader.google_push_messaging";

     String PREF_UNIQUE_ID ="preference_unique_id";
     String GOOGLE_CLOUD_MESSAGING_OPT_IN ="com.velrotor.reader.google_cloud_messaging_opt_out";

    /**
     * Declaring these two constants public changes nothing, because interface fields are
     * implicitly public static final.
     */
    public String GOOGLE_ANALYTICS_CATEGORY= "com.velrotor.reader.google_analytics";
    public String GOOGLE_ANALYTICS_OPT_OUT="com.velrotor.reader.google_analytics_opt_out";

    String DEFAULT_FOLDER_ID_KEY = "com.velrotor.reader.default_folder_id";

    String EDITIONS_PREFERENCES = "com.velrotor.reader.use_editions";

    //ARCHIVE PREFERENCES
    String ARCHIVE_DATE_FROM = "com.velrotor.reader.archive_date_from";
    /**
     * The archive keys store the search's date range, whether advanced search is on, and the query
     * text.
     */
    String ARCHIVE_DATE_TO = "com.velrotor.reader.archive_date_to";
    String ARCHIVE_SEARCH_ADVANCED = "com.velrotor.reader.archive_search_advanced";
    String ARCHIVE_SEARCH_QUERY = "com.velrotor.reader.archive_search_query";

    String DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network";
    String AUTO_DOWNLOAD_CATEGORY = "use_auto_download_category";









}
