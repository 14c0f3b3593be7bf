/*
 * Shows the application's settings screen from an XML preference resource and keeps the values in
 * a private SharedPreferences file named by PREFERENCES. onCreate inflates the screen, opens one
 * Editor and passes it to a chain of setup methods. Each of these either removes a category, when
 * a resource flag or the SIM state turns the feature off, or copies the stored value into the
 * widget and attaches a listener that commits changes through that Editor. Most listeners return
 * false and set the widget by hand, so the framework never applies the change itself. A storage
 * location change records the previous location in two fields and shows a managed dialog that
 * offers to delete the old storage directory. Those two fields are saved in the instance bundle so
 * that the dialog can be rebuilt after the activity is recreated.
 */
package com.velrotor.reader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.MenuItem;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.ReaderPreferences;
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog;
import com.velrotor.reader.receivers.AutoDownloadReceiver;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.statistic.GoogleAnalyticsTracker;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;

/**
 * This is the ReaderPreferenceActivity. It contains all the settings that can change the behavior of the application
 */
public class ReaderPreferenceActivity extends PreferenceActivity implements ReaderPreferences {
    /**
     * Name of the private SharedPreferences file that this screen reads from and commits to
     * through the shared Editor; widget values are copied in from it rather than loaded by the
     * widgets.
     */
    public static final String PREFERENCES = "reader_preferences";
    public static final String DEFAULT_FOLDER_ID_KEY = "com.velrotor.reader.default_folder_id";
    public static final String DEFAULT_CUSTOMER_PREFIX_KEY = "com.velrotor.reader.default_customer_prefix";
    public static final String CLEAR_EDITION_PREFERENCE = "com.velrotor.reader.clear_default_edition";
    public static final String STRUCTURE_XML_LAST_DOWNLOADED_KEY = "structure_xml_last_downloaded_key";
    public static final String REGION_LAST_DOWNLOADED_KEY = "com.velrotor.reader.region_last_downloaded_key";
    public static final String REGION_LAST_DOWNLOADED_STATED = "com.velrotor.reader.region_rss_last_downloaded_state";
    public static final String FULL_RSS_LAST_DOWNLOADED_STATED = "com.velrotor.reader.rss.full_rss_last_downloaded_state";
    public static final String RSS_XML_LAST_DOWNLOADED_KEY = "com.velrotor.reader.rss_xml_last_downloaded_key";
    public static final String FULL_RSS_XML_LAST_DOWNLOADED_LEY = "com.velrotor.reader.full_rss_xml_last_downloaded_key";
    public static final String RSS_IMAGE_XML_LAST_DOWNLOADED_KEY = "com.velrotor.reader.rss_image_xml_last_downloaded_key";
    /**
     * Format pattern with two %s slots, so it becomes a usable key only after String.format has
     * filled both of them.
     */
    public static final String KIOSK_XML_LAST_DOWNLOADED_KEY = "kiosk_xml_last_downloaded_key.%s.%s";
    public static final String SHOW_NO_NETWORK_MESSAGE_KEY = "show_no_network_key";
    public static final String SWIPE_THRESHOLD_VELOCITY_KEY = "swipe_threshold_velocity_key";
    public static final String SWIPE_MAX_OFF_PATH_KEY = "swipe_max_path_key";
    public static final String AUTO_DOWNLOAD_PREFERENCE = "com.velrotor.reader.use_auto_download";
    public static final String EDITIONS_PREFERENCES = "com.velrotor.reader.use_editions";
    public static final String STORAGE_LOCATION = "storage_location";
    public static final String AUTO_DELETE = "auto_delete";
    public static final String CATALOG_READ_KEY = "catalog_read_key";
    public static final String PREF_EAS_UID = "preference_eas_uid";
    public static final String PREF_UNIQUE_ID = "preference_unique_id";
    public static final String SCREEN_WIDTH_KEY = "com.velrotor.reader.screen_width_key";
    public static final String SWIPE_MIN_DISTANCE_KEY = "swipe_min_distance_key";
    public static final String ZOOM_FACTOR_FOR_WEB_VIEW_KEY = "com.velrotor.reader.zoom_factor_for_web_view_key";
    public static final String OPEN_SOURCE_LICENSES_ID = "open_source_licenses";
    public static final String APP_SUMMARY_ID = "app_summary";
    public static final String DOWNLOAD_ON_MOBILE_NETWORK = "download_on_mobile_network";
    /**
     * Key for the "show dialog" checkbox; setupSeeMobileNetworkDialogPreference reads it with a
     * default of true when nothing is stored.
     */
    public static final String SEE_MOBILE_NETWORK_DIALOG = "see_mobile_network_dialog";
    /**
     * Key of the root PreferenceScreen; each category removal below looks the root up by this key
     * before removing a child from it.
     */
    public static final String PREFERENCE_SCREEN = "preference_screen";

    /**
     * Storage location values. An old location of ONLINE never triggers the delete-old-storage
     * dialog, and EXTERNAL_STORAGE is checked for writability while the list is being set up.
     */
    public static final String ONLINE = "ONLINE";
    public static final String EXTERNAL_STORAGE = "EXTERNAL";
    public static final String INTERNAL_STORAGE = "INTERNAL";

    /**
     * Id passed to showDialog and onCreateDialog. Both dialog buttons call removeDialog with this
     * id, so the next showDialog builds a fresh dialog for whichever old storage is current at
     * that point.
     */
    private static final int DELETE_OLD_STORAGE_DIALOG = 1;
    private static final String STATE_OLD_STORAGE = "state_old_storage";
    private static final String STATE_OLD_STORAGE_STRING = "state_old_storage_string";
    private static final String TAG = ReaderPreferenceActivity.class.toString();
    private static final String NONE = "none";

    /**
     * Index of the previous storage location in R.array.storage_locations_values, or -1 on a fresh
     * instance. createDeleteOldStorageDialog uses it to pick the display name from the parallel
     * array R.array.storage_locations.
     */
    private int oldStorage = -1;
    /**
     * Stored storage value from before the latest change; it is handed to Storage.getStorage when
     * the user confirms deletion of the old location.
     */
    private String oldStorageString = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the old-storage fields so that a managed dialog recreated after a configuration
        // change can again build its message and its delete target.
        if (savedInstanceState != null) {
            oldStorage = savedInstanceState.getInt(STATE_OLD_STORAGE, -1);
            oldStorageString = savedInstanceState.getString(STATE_OLD_STORAGE_STRING);
        }
        // Called before the preference XML is inflated and before any setup method runs.
        Application.setLocaleFromLanguagesResource();

        addPreferencesFromResource(R.xml.preferences);

        // Get the default editor
        SharedPreferences pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A single Editor serves every listener below; each listener puts its own key and calls
        // commit, which writes synchronously before the listener returns.
        Editor editor = pref.edit();
        
        // Null when no id has been stored, in which case setUDID leaves the text field unchanged.
        setUDID(pref.getString(PREF_UNIQUE_ID, null));
        setupMobileNetworkSettings(pref, editor);
        setupAutoDownloadPreferences(pref, editor);
        setupEditionPreferences();
        setupStorageLocationPreference(pref, editor);
        setupAutoDelete(pref, editor);
        setupGoogleAnalyticsPreferences(pref, editor);
        setupGoogleCloudMessagingPreferences(pref, editor);
        setupOpenSourceLicenses();
        setupAppSummary();
        ActivityUtility.setupActionBar(this, true, getString(R.string.preferences));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without these two values, a dialog recreated after
        // rotation would have no name to show and no location to delete.
        outState.putInt(STATE_OLD_STORAGE, oldStorage);
        outState.putString(STATE_OLD_STORAGE_STRING, oldStorageString);
    }

    @TargetApi(11)
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean isHandled = true;
        // The action bar home button acts like back and closes the screen; every other item goes
        // to the default handling and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            isHandled = super.onMenuItemSelected(featureId, item);
        }
        return isHandled;
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only one dialog id is known here; any other id returns null.
        switch (id) {
        case DELETE_OLD_STORAGE_DIALOG:
            dialog = createDeleteOldStorageDialog();
            break;
        }
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private void setupMobileNetworkSettings(final SharedPreferences pref, final Editor editor) {
        // Check the SIM state
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telManager.getSimState();
        // Any known SIM state, absent included, keeps the network settings. Only SIM_STATE_UNKNOWN
        // removes the whole network category.
        if (simState != TelephonyManager.SIM_STATE_UNKNOWN) {
            // Get the preference
            CheckBoxPreference mobileNetwork = (CheckBoxPreference) findPreference(DOWNLOAD_ON_MOBILE_NETWORK);
            // With nothing stored, downloading on the mobile network counts as off.
            boolean isDownloadOnMobileNetwork = pref.getBoolean(DOWNLOAD_ON_MOBILE_NETWORK, false);
            mobileNetwork.setChecked(isDownloadOnMobileNetwork);
            // Because the listener returns false, it has to write the value to the private file
            // and check the box itself. It then re-evaluates the dependent dialog checkbox with
            // the new value.
            mobileNetwork.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (Boolean) newValue;
                    // Set the new value
                    editor.putBoolean(DOWNLOAD_ON_MOBILE_NETWORK, isChecked);
                    editor.commit();
                    // Change checked state of the checkbox
                    ((CheckBoxPreference) preference).setChecked(isChecked);
                    // Set it enable/disable depending on the value
                    setupSeeMobileNetworkDialogPreference(isChecked, pref);
                    return false; // Don't update internal preference
                }

            });
            // Setup see mobile dialog preference
            CheckBoxPreference showDialog = (CheckBoxPreference) findPreference(SEE_MOBILE_NETWORK_DIALOG);
            // Sets the dialog checkbox to match the mobile setting before its listener is
            // attached, so the screen opens in a consistent state.
            setupSeeMobileNetworkDialogPreference(isDownloadOnMobileNetwork, pref);
            // Same pattern as the mobile checkbox: commit the value, set the box by hand, and
            // return false.
            showDialog.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Set the new value
                    editor.putBoolean(SEE_MOBILE_NETWORK_DIALOG, (Boolean) newValue);
                    editor.commit();
                    // Change checked state of the checkbox
                    ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
                    return false; // Don't update internal preference
                }

            });
        } else {
            // SIM state unknown, remove category
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(PREFERENCE_SCREEN);
            // The category is looked up by a literal key; removing it hides both mobile network
            // checkboxes together.
            PreferenceCategory networkCategory = (PreferenceCategory) findPreference("network_category");
            preferenceScreen.removePreference(networkCategory);
        }

    }

    @SuppressWarnings("deprecation")
    private void setupSeeMobileNetworkDialogPreference(boolean isDownloadOnMobileChecked, SharedPreferences pref) {
        // If download on mobile is checked, the see mobile dialog preference is disabled and unchecked
        CheckBoxPreference showDialog = (CheckBoxPreference) findPreference(SEE_MOBILE_NETWORK_DIALOG);
        // Example: when downloads on mobile are allowed, the dialog box is shown disabled and
        // unchecked, but its stored value is not touched. Turning mobile downloads off re-reads
        // that stored value, default true, so the user's earlier choice comes back.
        if (isDownloadOnMobileChecked) {
            showDialog.setEnabled(false);
            showDialog.setChecked(false);
        } else {
            showDialog.setEnabled(true);
            showDialog.setChecked(pref.getBoolean(SEE_MOBILE_NETWORK_DIALOG, true));
        }
    }

    /**
     * Setup the automatic download preferences
     */
    @SuppressWarnings("deprecation")
    private void setupAutoDownloadPreferences(SharedPreferences pref, Editor editor) {
        // First get the category for auto download settings
        PreferenceCategory category = (PreferenceCategory) findPreference("use_auto_download_category");
        PreferenceScreen screen = (PreferenceScreen) findPreference(PREFERENCE_SCREEN);
        if (category != null && screen != null) {
            // A resource flag decides whether the feature exists at all; when it is false, the
            // category is removed and no listener is attached.
            if (!getResources().getBoolean(R.bool.auto_download_enable)) {
                // Hide functionality
                screen.removePreference(category);
            } else {
                // Get preference for auto download
                CheckBoxPreference autoDownload = (CheckBoxPreference) findPreference(AUTO_DOWNLOAD_PREFERENCE);
                autoDownload.setSummary(ResourcesUtilities.getStringWithDefaultPublicationsTerm(this,
                        R.string.use_auto_download_summary));

                // The resource default applies only while no value has been stored under
                // AUTO_DOWNLOAD_PREFERENCE.
                boolean autoDownloadDefaultValue = getResources().getBoolean(R.bool.auto_download_default_value);
                autoDownload.setChecked(pref.getBoolean(AUTO_DOWNLOAD_PREFERENCE, autoDownloadDefaultValue));
                // The listener keeps this activity as its Context and shares the same Editor.
                autoDownload.setOnPreferenceChangeListener(new AutoDownloadListener(this, editor));
            }
        }
    }

    /**
     * Setup the google analytics preferences
     */
    @SuppressWarnings("deprecation")
    private void setupGoogleAnalyticsPreferences(SharedPreferences pref, Editor editor) {
        // First get the category for google analytics settings
        PreferenceCategory googleAnalyticsCategory = (PreferenceCategory) findPreference("com.velrotor.reader.google_analytics");
        PreferenceScreen screen = (PreferenceScreen) findPreference(PREFERENCE_SCREEN);
        if (googleAnalyticsCategory != null && screen != null) {
            // Check if we should hide the opt out option
            boolean hideForUser = getResources().getBoolean(R.bool.hide_google_analytics_opt_out_option);
            // The opt-out option is hidden either when the resource flag says so or when the
            // property id resource is an empty string.
            if (hideForUser
                    || "".equals(getResources().getString(R.string.google_analytics_property_id))) {
                // Remove category
                screen.removePreference(googleAnalyticsCategory);
            } else {
                // Get preference for google analytics opt out
                CheckBoxPreference googleAnalyticsOutOut = (CheckBoxPreference) findPreference("com.velrotor.reader.google_analytics_opt_out");
                // With nothing stored, opt-out counts as off and the box starts unchecked.
                googleAnalyticsOutOut.setChecked(pref.getBoolean("com.velrotor.reader.google_analytics_opt_out", false));
                googleAnalyticsOutOut.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Set the new value
                        editor.putBoolean("com.velrotor.reader.google_analytics_opt_out", (Boolean) newValue);
                        editor.commit();

                        // Force tracker to make a new instance
                        for (TrackingInterface tracker : TrackingUtilities.getTracker().getTrackers()) {
                            if (tracker instanceof GoogleAnalyticsTracker) {
                                tracker.forceNewInstance(getApplicationContext());
                            }
                        }

                        // Unlike most listeners here, this one returns true, so the framework also
                        // applies the new value to the checkbox after the explicit commit.
                        return true;
                    }

                });
            }

        }
    }

    /**
     * Setup the google cloud messaging preferences
     */
    @SuppressWarnings("deprecation")
    private void setupGoogleCloudMessagingPreferences(SharedPreferences pref, Editor editor) {
        // First get the category for google cloud messaging settings
        PreferenceCategory googleCloudMessagingCategory = (PreferenceCategory) findPreference("com.velrotor.reader.google_push_messaging");
        PreferenceScreen screen = (PreferenceScreen) findPreference(PREFERENCE_SCREEN);
        if (googleCloudMessagingCategory != null && screen != null) {
            // Check if we should hide the opt out option
            boolean hideForUser = getResources().getBoolean(R.bool.hide_google_cloud_messaging_opt_out_option);
            // Hidden under the same two conditions as analytics: the resource flag, or an empty
            // sender id resource.
            if (hideForUser
                    || "".equals(getResources().getString(R.string.google_cloud_messaging_app_sender_id))) {
                // Remove category
                screen.removePreference(googleCloudMessagingCategory);
            } else {
                // Get preference for google cloud messaging opt out
                CheckBoxPreference googleCloudMessagingOutOut = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_opt_out");
                // With nothing stored, this defaults to true, so the box starts checked. Per the
                // listener below, checked leads to registering and unchecked leads to
                // unregistering.
                googleCloudMessagingOutOut.setChecked(pref.getBoolean("com.velrotor.reader.google_cloud_messaging_opt_out", true));
                googleCloudMessagingOutOut.setSummary(ResourcesUtilities.getStringWithDefaultPublicationTerm(this,
                        R.string.google_push_messaging_summary));
                googleCloudMessagingOutOut.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Set the new value
                        editor.putBoolean("com.velrotor.reader.google_cloud_messaging_opt_out", (Boolean) newValue);
                        editor.commit();

                        // Registering uses the application context, while unregistering passes
                        // this activity.
                        boolean isSelected = (Boolean) newValue;
                        if (!isSelected) {
                            // User does not want GCM anymore, so unregister!
                            CloudMessagingUtilities.unregister(ReaderPreferenceActivity.this);

                        } else {
                            // Register if needed
                            CloudMessagingUtilities.register(getApplicationContext());
                        }

                        // Returns true so the framework applies the checkbox change as well.
                        return true;
                    }

                });
            }

        }
    }

    /**
     * Setup the edition preference
     */
    @SuppressWarnings("deprecation")
    private void setupEditionPreferences() {
        // The category key is the EDITIONS_PREFERENCES constant; if that category is missing from
        // the XML, the whole edition setup is skipped.
        PreferenceCategory category = (PreferenceCategory) findPreference(EDITIONS_PREFERENCES);
        if (category != null) {
            boolean editionViewEnabled = getResources().getBoolean(R.bool.edition_view_enabled);
            if (!editionViewEnabled) {
                // Hide functionality
                PreferenceScreen screen = (PreferenceScreen) findPreference(PREFERENCE_SCREEN);
                screen.removePreference(category);

            } else {
                Preference clearButton = findPreference(CLEAR_EDITION_PREFERENCE);
                clearButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {
                        // Both defaults are cleared by setting null through
                        // ReaderPreferenceUtilities, not through this screen's Editor. Returning
                        // true marks the click as handled.
                        ReaderPreferenceUtilities.setPreferenceValue(DEFAULT_FOLDER_ID_KEY, null);
                        ReaderPreferenceUtilities.setPreferenceValue(DEFAULT_CUSTOMER_PREFIX_KEY, null);
                        return true;
                    }
                });
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void setupStorageLocationPreference(SharedPreferences pref, Editor editor) {
        // First set up the storage location preference
        ListPreference storage = (ListPreference) findPreference(STORAGE_LOCATION);
        if (storage != null) {
            // The listener is attached before the list is possibly trimmed, and it works from the
            // resource arrays rather than the widget's arrays.
            storage.setOnPreferenceChangeListener(new StorageChangedListener(this, editor, pref));

            // Check if external storage is available
            Storage storageToCheck = Storage.getStorage(getApplicationContext(), EXTERNAL_STORAGE);
            // If external storage is not writable, the first entry and the first value are dropped
            // together, so the external option is taken to sit at index 0 in both arrays.
            if (!storageToCheck.isStorageWritable()) {
                // Remove external storage as an option
                CharSequence[] entries = storage.getEntries();
                CharSequence[] entryValues = storage.getEntryValues();
                // Example: three entries and three values become two of each, holding the source
                // elements 1 and 2, which keeps entries and values aligned.
                CharSequence[] newEntries = new CharSequence[entries.length - 1];
                CharSequence[] newEntryValues = new CharSequence[entryValues.length - 1];
                System.arraycopy(entries, 1, newEntries, 0, newEntries.length);
                System.arraycopy(entryValues, 1, newEntryValues, 0, newEntryValues.length);
                storage.setEntries(newEntries);
                storage.setEntryValues(newEntryValues);
            }
        }
    }

    /**
     * Setup the auto delete preference
     */
    @SuppressWarnings("deprecation")
    private void setupAutoDelete(final SharedPreferences pref, Editor editor) {
        final ListPreference autoDelete = (ListPreference) findPreference(AUTO_DELETE);
        autoDelete.setTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(this, R.string.auto_delete_title));
        PreferenceGroup storageGroup = (PreferenceGroup) findPreference("storage_group");
        if (autoDelete != null && storageGroup != null) {
            // When the resource flag is off, the preference is removed from the storage group
            // instead of being wired up.
            if (getResources().getBoolean(R.bool.auto_delete_enable)) {
                // Selects the stored value in the list before the listener is attached.
                setSavedAutoDeleteValue(pref, autoDelete);
                autoDelete.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // After the commit, setSavedAutoDeleteValue reads the value back and
                        // selects it in the list; this takes the place of the framework update
                        // that returning false blocks.
                        editor.putString(AUTO_DELETE, (String) newValue);
                        editor.commit();

                        setSavedAutoDeleteValue(pref, autoDelete);
                        return false; // Don't update internal preference
                    }

                });
            } else {
                // Remove preference
                storageGroup.removePreference(autoDelete);
            }
        }
    }

    private void setSavedAutoDeleteValue(final SharedPreferences pref, final ListPreference autoDelete) {
        // Falls back to the resource default string when nothing is stored; setValue then selects
        // the list entry whose value matches that string.
        String days = pref.getString(AUTO_DELETE, getString(R.string.auto_delete_default_value));
        autoDelete.setValue(days);
    }

    @SuppressWarnings("deprecation")
    private void setUDID(String udid) {
        // A null id means nothing has been stored, and the field keeps the text inflated from the
        // XML.
        if (udid != null) {
            EditTextPreference editTextPreference = (EditTextPreference) this
                    .findPreference(ReaderPreferenceActivity.PREF_UNIQUE_ID);
            if (editTextPreference != null) {
                try {
                    // The stored id is URL-encoded; the field shows the decoded text, for example
                    // with %20 turned into a space.
                    String urlString = URLDecoder.decode(udid, "UTF-8");
                    editTextPreference.setText(urlString);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 should always be supported
                    throw new IllegalArgumentException(getApplicationContext().getString(
                            R.string.log_error_unsupported_encoding_exception), e);
                }
            }
        }
    }

    private void setupOpenSourceLicenses() {
        // Licenses Intent handling
        Preference pref = findPreference(ReaderPreferenceActivity.OPEN_SOURCE_LICENSES_ID);
        if (pref != null) {
            pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    // DialogFragment.show() will take care of adding the fragment
                    // in a transaction. We also want to remove any currently showing
                    // dialog, so make our own transaction and take care of that here.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prev = fm.findFragmentByTag("dialog_licenses");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // Putting the transaction on the back stack lets the back button undo the
                    // dialog's addition. The tag also lets the next click find and remove a dialog
                    // that is still showing.
                    ft.addToBackStack(null);
                    DialogFragment newFragment = new OpenSourceLicensesDialog();
                    newFragment.show(ft, "dialog_licenses");
                    return false;
                }
            });
        }
    }
    
    private void setupAppSummary() {
        Preference preference = findPreference(ReaderPreferenceActivity.APP_SUMMARY_ID);
        if (preference != null) {
            preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                
                public boolean onPreferenceClick(Preference preference) {
                    Intent internalDebugActivity = new Intent();
                    // One click both opens InternalDebugActivity and sets the static L.debug flag
                    // to true.
                    internalDebugActivity.setClass(preference.getContext(), InternalDebugActivity.class);
                    startActivity(internalDebugActivity);
                    L.debug = true;
                    return false;
                }
            });
        }
    }

    /**
     * Handles storage list changes. It holds the activity only through a SoftReference; if that
     * reference has been cleared, the change is ignored and false is returned, so the list keeps
     * its old value.
     */
    private static class StorageChangedListener implements Preference.OnPreferenceChangeListener {

        private final SoftReference<ReaderPreferenceActivity> readerPreferenceActivitySoftReference;
        private final Editor editor;
        private final SharedPreferences preferences;

        public StorageChangedListener(ReaderPreferenceActivity readerPreferenceActivity, Editor editor,
                SharedPreferences preferences) {
            this.readerPreferenceActivitySoftReference = new SoftReference<ReaderPreferenceActivity>(
                    readerPreferenceActivity);
            this.editor = editor;
            this.preferences = preferences;
        }

        @SuppressWarnings("deprecation")
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final ReaderPreferenceActivity readerPreferenceActivity = readerPreferenceActivitySoftReference.get();
            if (readerPreferenceActivity != null) {
                String storage = (String) newValue;
                // Save the key for the old storage location
                readerPreferenceActivity.oldStorageString = this.preferences.getString(
                        ReaderPreferenceActivity.STORAGE_LOCATION, null);

                // Find the position of the old storage in the list
                String[] storageValues = readerPreferenceActivity.getResources().getStringArray(
                        R.array.storage_locations_values);
                // Linear search that stops at the first match. It searches the resource array, not
                // the widget's possibly trimmed values, so the index lines up with the display
                // names in R.array.storage_locations. A null or unmatched old value leaves the
                // index as it was.
                for (int i = 0; i < storageValues.length; i++) {
                    if (storageValues[i].equals(readerPreferenceActivity.oldStorageString)) {
                        readerPreferenceActivity.oldStorage = i;
                        break;
                    }
                }

                L.i(TAG, readerPreferenceActivity.getString(R.string.log_info_change_storage,
                        readerPreferenceActivity.oldStorageString, readerPreferenceActivity.oldStorage, storage));

                // Check if change storage actually is a storage change
                if (readerPreferenceActivity.oldStorage != -1
                        && !ONLINE.equals(readerPreferenceActivity.oldStorageString)
                        && !storage.equals(readerPreferenceActivity.oldStorageString)) {
                    readerPreferenceActivity.showDialog(DELETE_OLD_STORAGE_DIALOG);
                }
                // Set the new value
                editor.putString(ReaderPreferenceActivity.STORAGE_LOCATION, storage);
                editor.commit();
                // Update the selected value of the list
                ((ListPreference) preference).setValue(storage);
            }
            return false; // Don't update internal preference
        }
    }

    /**
     * Handles the "no" button: the dialog is cancelled and removed, and nothing is deleted. If the
     * activity has been collected, nothing happens.
     */
    private static class DismissDialogListener implements DialogInterface.OnClickListener {

        private final SoftReference<ReaderPreferenceActivity> reader;

        public DismissDialogListener(ReaderPreferenceActivity readerActivity) {
            reader = new SoftReference<ReaderPreferenceActivity>(readerActivity);
        }

        public void onClick(DialogInterface dialog, int id) {
            ReaderPreferenceActivity readerActivity = reader.get();
            if (readerActivity != null) {
                dialog.cancel();
                // Removing the managed dialog forces onCreateDialog to run again on the next
                // storage change, so it picks up the new oldStorage.
                readerActivity.removeDialog(DELETE_OLD_STORAGE_DIALOG);
            }
        }
    }

    /**
     * Handles the "yes" button. It captures the old storage value at the moment the dialog is
     * built, so later changes to the activity's fields don't change what gets deleted.
     */
    private static class StorageChangeListener implements DialogInterface.OnClickListener {

        private final SoftReference<Activity> reader;
        private final String oldStorageString;

        public StorageChangeListener(Activity activity, String oldStorageString) {
            reader = new SoftReference<Activity>(activity);
            this.oldStorageString = oldStorageString;
        }

        public void onClick(DialogInterface dialog, int id) {
            Activity activity = reader.get();
            if (activity != null) {
                Storage storage = Storage.getStorage(activity.getApplicationContext(), oldStorageString);
                // Deletes the directory that the old Storage reports for getFilename(null), then
                // removes the dialog so it is rebuilt next time.
                storage.deleteDirectory(storage.getFilename(null));
                activity.removeDialog(DELETE_OLD_STORAGE_DIALOG);
            }
        }
    }

    private Dialog createDeleteOldStorageDialog() {

        // Display names, parallel to R.array.storage_locations_values and indexed by oldStorage.
        String[] storageEntries = getResources().getStringArray(R.array.storage_locations);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is filled with the publications term and the old location's display name. It
        // is not cancelable, so one of the two buttons must be pressed, and each of them removes
        // the dialog.
        builder.setMessage(
                getString(R.string.delete_old_storage,
                        getResources().getString(R.string.defaultPublicationsTerm), storageEntries[oldStorage]))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new StorageChangeListener(this, oldStorageString))
                .setNegativeButton(getString(R.string.no), new DismissDialogListener(this));
        return builder.create();
    }

    /**
     * Starts this screen from the given activity with a plain explicit intent.
     */
    public static void startReaderPreferenceActivity(Activity activity) {
        Intent intent = new Intent(activity, ReaderPreferenceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as the plain launcher, but adds the caller's intent flags before starting.
     */
    public static void startReaderPreferenceActivity(Activity activity, int intentFlag) {
        Intent intent = new Intent(activity, ReaderPreferenceActivity.class);
        intent.addFlags(intentFlag);
        activity.startActivity(intent);
    }

    /**
     * Public and static, so it only needs a Context and an Editor, not this activity. It follows
     * the same rule as the other listeners: commit, set the checkbox by hand, and return false.
     */
    public static class AutoDownloadListener implements Preference.OnPreferenceChangeListener {
        private final Context context;
        private final Editor editor;

        public AutoDownloadListener(Context context, Editor editor) {
            this.context = context;
            this.editor = editor;
        }

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Set the new value
            editor.putBoolean(AUTO_DOWNLOAD_PREFERENCE, (Boolean) newValue);
            editor.commit();
            // Change checked state of the checkbox
            ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
            // A true value constructs an AutoDownloadReceiver with the stored context, and a false
            // value cancels its alarms for that context.
            if ((Boolean) newValue) {
                // Register the receiver
                new AutoDownloadReceiver(context);
            } else {
                // Cancel all alarms if present
                AutoDownloadReceiver.cancelAlarms(context);
            }
            return false; // Don't update internal preference
        }
    }
}
