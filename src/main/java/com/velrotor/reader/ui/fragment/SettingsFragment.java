/*
 * Builds and drives the reader's settings screen from the preferences XML, bound to the
 * "reader_preferences" file. onCreate inflates the hierarchy, and each setup method then prunes
 * categories that resource flags or device state switch off and wires listeners onto the rest.
 * Changes written to the shared preferences come back through onSharedPreferenceChanged, which
 * refreshes list summaries and starts side effects such as push registration, auto-download
 * scheduling and auto-delete work. Choosing a new storage location moves the files on a background
 * task behind a progress dialog and stores the new location only after the move succeeds. Mount
 * and unmount broadcasts rebuild the storage choices while the screen is open.
 */
package com.velrotor.reader.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.base.utils.AutoDelete;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.fragments.dialogs.OpenSourceLicensesDialog;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.RenameAndMoveFiles;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.AutoDeleteListPreference;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {

    /**
     * Rebuilds the storage location choices whenever a mount or unmount broadcast registered in
     * onCreate arrives, so an inserted or removed SD card appears or disappears while the screen
     * is open.
     */
    public class ExternalStorageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d(TAG, "ExternalStorageBroadcastReceiver got action " + intent.getAction());
            setupStorageLocationPreference();
        }
    }

    /**
     * Hands sign-out to the hosting SettingsActivity's dialog. Under any other host the click does
     * nothing but is still reported as handled by returning true.
     */
    private class SignOutOnPreferenceClickListener implements OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Activity activity = getActivity();
            if(activity != null && activity instanceof SettingsActivity) {
                ((SettingsActivity)activity).showSignOutDialog();
            }
            return true;
        }
    }

    /**
     * Runs when the user picks a storage location. It returns false on every path, so the list
     * never saves the choice itself. The stored value changes only in onPostExecute, once the move
     * to the new directory has succeeded.
     */
    private class StorageChangedListener implements OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            final String storage = (String) newValue;
            // Compares against the value in the same preferences file, with "EXTERNAL" as the
            // default that setStorageValueAndSummary also uses.
            final String oldStorage = mSharedPreferences.getString("storage_location", "EXTERNAL");

            if (storage.equals(oldStorage)) {
                return false; // nothing changed, no need to persist the new value
            } else if(!storage.equals(oldStorage)) {
                final Activity activity = getActivity();
                if (activity != null) {
                    // The dialog is non-cancelable and horizontal, so the user cannot dismiss it
                    // while files are half moved. Its max and progress are filled in by the
                    // progress broadcasts below.
                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(Application.getVR().getString(R.string.moving_publications_message));
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.show();

                    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getAction().equals("com.velrotor.reader.file.moved.action")) {
                                // Counts arrive as long extras and are cast to int for the dialog,
                                // and both fall back to 0 when missing. For example, 3 moved of 12
                                // total shows the bar a quarter full.
                                int movedFiles = (int) intent.getLongExtra("com.velrotor.areader.moved_files", 0);
                                int totalFiles = (int) intent.getLongExtra("com.velrotor.areader.total_files", 0);

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.setMax(totalFiles);
                                    dialog.setProgress(movedFiles);
                                }
                            }
                        }
                    };
                    // Registered before the task starts, so no progress broadcast from the move is
                    // missed. It is unregistered first thing in onPostExecute.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(progressReceiver, new IntentFilter("com.velrotor.reader.file.moved.action"));

                    final PowerManager.WakeLock wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    // The partial wake lock keeps the CPU running during a long move with the
                    // screen off. The 60 minute timeout frees it by itself if the task never
                    // completes.
                    wakeLock.acquire(TimeUnit.MINUTES.toMillis(60));

                    // The screen-on flag is cleared again at the end of onPostExecute, whatever
                    // the result.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    new AsyncTask<Void, Void, Boolean>() {

                        // Carries an IOException message from the background thread to
                        // onPostExecute, where it decides between an alert and a toast.
                        String mErrorText = null;

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Boolean success = false;

                            // Each storage key is mapped to its directory. If either directory is
                            // null, no move is tried and success stays false, which leads to the
                            // generic toast.
                            File oldStorageDir = Storage.getStorage(oldStorage).getFile(null);
                            File newStorageDir = Storage.getStorage(storage).getFile(null);

                            if (oldStorageDir != null && newStorageDir != null) {
                                try {
                                    RenameAndMoveFiles renameAndMoveFiles = new RenameAndMoveFiles();
                                    renameAndMoveFiles.moveFilesBetweenStorageLocation(oldStorageDir, newStorageDir);
                                    success = true;
                                } catch (IOException e) {
                                    mErrorText = e.getMessage();
                                }
                            }
                            return success;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            // Runs on the main thread, so the receiver, dialog, preference and
                            // window can all be touched here.
                            LocalBroadcastManager.getInstance(activity).unregisterReceiver(progressReceiver);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (success) {
                                // All files are moved, so the new location can be stored
                                ReaderPreferenceUtilities.setPreferenceValue("storage_location", storage);

                                // Mirrors the stored key on the list by hand, because the listener
                                // returned false. "EXTERNAL" and any other key share the internal
                                // storage label.
                                if ("SD_CARD".equals(storage)) {
                                    ((ListPreference) preference).setValue("SD_CARD");
                                    preference.setSummary(mResources.getString(R.string.sd_card_storage));
                                } else if ("EXTERNAL".equals(storage)) {
                                    ((ListPreference) preference).setValue("EXTERNAL");
                                    preference.setSummary(mResources.getString(R.string.internal_storage));
                                } else {
                                    ((ListPreference) preference).setValue("INTERNAL");
                                    preference.setSummary(mResources.getString(R.string.internal_storage));
                                }
                                // Rebuilds the entries, the free-space text and the enabled state
                                // with the new location in place.
                                setupStorageLocationPreference();
                            }

                            // An IOException message is shown in a dismissible alert. A null
                            // directory, or a failure without a message, gets the short generic
                            // toast instead.
                            if (!success && activity != null) {
                                // Something went wrong, show the error to the user
                                if (mErrorText != null) {
                                    new AlertDialog.Builder(activity).setMessage(mErrorText).setTitle(R.string.error).setNeutralButton(R.string.ok, null).setCancelable(true).show();
                                } else {
                                    CharSequence text = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.error_moving_files);
                                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // The check avoids releasing a lock that the 60 minute timeout has
                            // already freed.
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Also reached after the task is started, since persistence is left to onPostExecute.
            return false;
        }
    }

    /**
     * Argument key. When it is true in the fragment arguments, onCreate opens the auto-delete
     * picker straight away.
     */
    public static final String OPEN_AUTO_DELETE = "extra_open_auto_delete";
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private ExternalStorageBroadcastReceiver mExternalStorageListener;
    /**
     * Source of the labels and strings. It is set in onCreate before any setup method reads it.
     */
    private VolatileResources mResources;
    /**
     * Handle to the "reader_preferences" file that the preference hierarchy is bound to. It is
     * registered for change callbacks in onCreate and unregistered in onDestroy.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Appends a second line with the free space in gigabytes to a storage label. A negative byte
     * count skips that line and returns the plain label.
     */
    private SpannableString getEntryWithSpaceText(String text, long freeBytesLong) {
        SpannableString spannableString;
        if (freeBytesLong >= 0L) {
            double freeBytesDouble = freeBytesLong;
            DecimalFormat format = new DecimalFormat();
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);
            // Bytes are divided by 1024 three times and formatted with exactly one decimal, so
            // 5368709120 bytes give "5.0 GB" followed by the free word. The formatter uses the
            // default locale's separators.
            String freeText = "\n" + format.format(freeBytesDouble/1024/1024/1024) + " GB " + mResources.getString(R.string.free);
            spannableString = new SpannableString(text + freeText);
            // Both spans start at the end of the label, so only the added free-space line is
            // shrunk to 80 percent and grayed.
            spannableString.setSpan(new RelativeSizeSpan(0.8f), text.length(), spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), text.length(), spannableString.length(), 0);
        } else {
            spannableString = new SpannableString(text);
        }

        return spannableString;
    }

    /**
     * Below KitKat there is no per-directory storage state, so every directory counts as mounted.
     * From KitKat on, only MEDIA_MOUNTED counts.
     */
    private boolean isStorageDirMounted(File storageDir) {
        boolean isMounted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String state = Environment.getStorageState(storageDir);
            isMounted = state.equals(Environment.MEDIA_MOUNTED);
        }
        return isMounted;
    }

    /**
     * Selects the list value that matches the stored location among the keys actually offered, and
     * rewrites the stored location when it is no longer offered. SD_CARD falls back to EXTERNAL,
     * then to INTERNAL, and EXTERNAL falls back to INTERNAL. For example, a stored SD_CARD with
     * only EXTERNAL offered stores and selects EXTERNAL. Any stored key other than SD_CARD or
     * EXTERNAL is written back as INTERNAL.
     */
    private void setStorageValueAndSummary(ListPreference preference, List<CharSequence> values) {
        String storageLocation = ReaderPreferenceUtilities.getPreferencesString("storage_location", "EXTERNAL");
        if ("SD_CARD".equals(storageLocation)) {
            if (values.contains(storageLocation)) {
                preference.setValue("SD_CARD");
                preference.setSummary(mResources.getString(R.string.sd_card_storage));
            } else {
                if (values.contains("EXTERNAL")) {
                    // The SD card is no longer available, fall back to external storage
                    ReaderPreferenceUtilities.setPreferenceValue("storage_location", "EXTERNAL");
                    preference.setValue("EXTERNAL");
                    preference.setSummary(mResources.getString(R.string.internal_storage));
                } else {
                    ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
                    preference.setValue("INTERNAL");
                    preference.setSummary(mResources.getString(R.string.internal_storage));
                }
            }
        } else {
            if ("EXTERNAL".equals(storageLocation) && values.contains("EXTERNAL")) {
                preference.setValue("EXTERNAL");
                // The EXTERNAL key is labelled with the internal storage string, the same label
                // that INTERNAL uses.
                preference.setSummary(mResources.getString(R.string.internal_storage));
            } else {
                ReaderPreferenceUtilities.setPreferenceValue("storage_location", "INTERNAL");
                preference.setValue("INTERNAL");
                preference.setSummary(mResources.getString(R.string.internal_storage));
            }
        }
    }

    /**
     * Opens VersionActivity when the app summary item is tapped. The lookup first checks that the
     * item exists in this screen.
     */
    private void setupAppVersionInfo() {
        if (findPreference("app_summary") != null) {
            setupOnPreferenceClickListener("app_summary", new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(preference.getContext(), VersionActivity.class);
                    startActivity(intent);

                    // Turns on verbose logging in L as a side effect of opening the version
                    // screen. The flag is static and is not reset here.
                    L.isVerboseLogging = true;

                    return false;
                }
            });
        }
    }

    /**
     * Removes the auto-delete list when auto_delete_enable is off, and otherwise shows its current
     * entry as the summary. If either lookup returns null, the else branch runs, and setSummary
     * ignores a null preference.
     */
    private void setupAutoDelete() {
        ListPreference autoDelete = (ListPreference) findPreference("auto_delete");
        PreferenceGroup storageCategory = (PreferenceGroup) findPreference("storage_group");

        if (autoDelete != null && storageCategory != null && !Application.getVR().getBoolean(R.bool.auto_delete_enable)) {
            storageCategory.removePreference(autoDelete);
        } else {
            setSummary(autoDelete);
        }
    }

    /**
     * Drops the whole auto-download category when the feature flag is off. Otherwise it sets the
     * checkbox summary and reads the checkbox state from the preferences file, falling back to the
     * resource default.
     */
    private void setupAutoDownloadPreferences() {
        PreferenceCategory autoDownload = (PreferenceCategory) findPreference("use_auto_download_category");
        PreferenceScreen preferenceScreenRoot = (PreferenceScreen) findPreference("preference_screen");

        if (autoDownload != null && preferenceScreenRoot != null) {
            if (!Application.getVR().getBoolean(R.bool.auto_download_enable)) {
                preferenceScreenRoot.removePreference(autoDownload);
            } else {
                CheckBoxPreference autoDownloadCheckbox = (CheckBoxPreference) findPreference("com.velrotor.reader.use_auto_download");
                boolean autoDownloadDefaultValue = Application.getVR().getBoolean(R.bool.auto_download_default_value);

                autoDownloadCheckbox.setSummary(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.use_auto_download_summary));
                autoDownloadCheckbox.setChecked(mSharedPreferences.getBoolean("com.velrotor.reader.use_auto_download", autoDownloadDefaultValue));
            }
        }
    }

    /**
     * The push messaging category is removed when it is hidden or when cloud messaging is off by
     * resource flag; either flag alone is enough. Otherwise only the checkbox summary is set, and
     * toggling the checkbox is handled in onSharedPreferenceChanged.
     */
    private void setupGoogleCloudMessagingPreferences() {
        PreferenceCategory googlePushMessagingGroup = (PreferenceCategory) findPreference("com.velrotor.reader.google_push_messaging");
        PreferenceScreen preferenceScreenRoot = (PreferenceScreen) findPreference("preference_screen");

        if (googlePushMessagingGroup != null && preferenceScreenRoot != null) {
            boolean hideGoogleCloudMessagingOption = Application.getVR().getBoolean(R.bool.hide_google_cloud_messaging_option);
            boolean disableGoogleCloudMessagingOption = !Application.getVR().getBoolean(R.bool.use_cloud_messaging);

            if (hideGoogleCloudMessagingOption || disableGoogleCloudMessagingOption) {
                preferenceScreenRoot.removePreference(googlePushMessagingGroup);
            } else {
                CheckBoxPreference useGoogleCloudMessagingCheckBox = (CheckBoxPreference) findPreference("com.velrotor.reader.google_cloud_messaging_enabled");
                useGoogleCloudMessagingCheckBox.setSummary(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.google_push_messaging_summary));
            }
        }
    }

    /**
     * Removes the network category on devices that report no mobile network. Otherwise it wires
     * two checkboxes so that the ask-before-download box follows the allow-download box.
     */
    @SuppressWarnings("deprecation")
    private void setupMobileNetworkSettings() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result or the UNKNOWN state is treated as no mobile network.
        NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (network == null || network.getState() == NetworkInfo.State.UNKNOWN) {
            // No mobile network hardware, so remove mobile network settings
            PreferenceScreen root = (PreferenceScreen) findPreference("preference_screen");
            PreferenceCategory networkCategory = (PreferenceCategory) findPreference("network_category");
            root.removePreference(networkCategory);
        } else {
            // Setup allow downloading under mobile network
            {
                final CheckBoxPreference allowDownloadUnderMobileNetworkPreference = (CheckBoxPreference) findPreference("download_on_mobile_network");
                final boolean allowDownloadUnderMobileNetwork = mSharedPreferences.getBoolean("download_on_mobile_network", false);
                allowDownloadUnderMobileNetworkPreference.setChecked(allowDownloadUnderMobileNetwork);
                allowDownloadUnderMobileNetworkPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new state is written through the editor and mirrored on the checkbox
                        // by hand. The dependent ask box is then updated at once.
                        boolean allowDownload = (Boolean) newValue;

                        Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("download_on_mobile_network", allowDownload);
                        editor.apply();

                        ((CheckBoxPreference) preference).setChecked(allowDownload);

                        // Disables and unchecks the ask box when downloads are allowed on the
                        // mobile network, and re-enables it otherwise.
                        setupSeeMobileNetworkDialogPreference(allowDownload);

                        // true is never returned, because the editor is handling persistance of preferance changes
                        return false;
                    }
                });
            }

            // Setup ask before downloading under mobile network
            {
                final CheckBoxPreference mobileNetworkDialogPreference = (CheckBoxPreference) findPreference("see_mobile_network_dialog");
                final boolean allowDownloadUnderMobileNetwork = mSharedPreferences.getBoolean("download_on_mobile_network", false);
                // Applies the same dependency once at start, from the stored allow value, before
                // the listener is attached.
                setupSeeMobileNetworkDialogPreference(allowDownloadUnderMobileNetwork);
                mobileNetworkDialogPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean askBeforeDownload = (Boolean) newValue;

                        Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("see_mobile_network_dialog", askBeforeDownload);
                        editor.apply();

                        ((CheckBoxPreference) preference).setChecked(askBeforeDownload);

                        // true is never returned, because the editor is handling persistence of preferance changes
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Attaches a click listener only if the key exists in the inflated hierarchy, so removed or
     * absent items are skipped quietly.
     */
    private void setupOnPreferenceClickListener(String string, OnPreferenceClickListener listener) {
        Preference preference = findPreference(string);
        if (preference == null)
            return;
        preference.setOnPreferenceClickListener(listener);
    }

    private void setupOpenSourceLicenses() {
        setupOnPreferenceClickListener("open_source_licenses", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                // Any earlier licenses dialog with the same tag is removed in the same
                // transaction, so at most one is shown. Adding the transaction to the back stack
                // lets Back pop the dialog.
                Fragment fragment = fm.findFragmentByTag("dialog_licenses");
                if (fragment != null) {
                    transaction.remove(fragment);
                }

                transaction.addToBackStack(null);

                // And finally we create the dialog
                OpenSourceLicensesDialog dialogFragment = new OpenSourceLicensesDialog();
                dialogFragment.show(transaction, "dialog_licenses");

                // Preperance should not be persisted, so false is always returned
                return false;
            }
        });
    }

    private void setupPrivacyPolicy() {
        // An empty privacy policy URL removes the item. Once it is removed, the lookup below no
        // longer finds it and no listener is attached.
        if (TextUtils.isEmpty(Application.getVR().getString(R.string.privacy_policy_url))) {
            // If not set, remove the item from the settings menu
            PreferenceGroup settingsGroup = (PreferenceGroup) findPreference("com.velrotor.reader.app");
            Preference settingsItem = findPreference("privacy_policy");

            if (settingsItem != null && settingsGroup != null) {
                settingsGroup.removePreference(settingsItem);
            }
        }


        setupOnPreferenceClickListener("privacy_policy", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The URL and title are read at click time, from the same resources checked above.
                String url = Application.getVR().getString(R.string.privacy_policy_url);
                String subject = Application.getVR().getString(R.string.privacy_policy_title);
                WebActivity.openWebActivity(getActivity(), url, subject);
                return true;
            }
        });
    }

    /**
     * The flag sets the ask box state. True disables and unchecks it; false enables it and
     * restores the stored value, which defaults to checked.
     */
    @SuppressWarnings("deprecation")
    private void setupSeeMobileNetworkDialogPreference(boolean askBeforeDownload) {
        final CheckBoxPreference mobileNetworkDialogPreference = (CheckBoxPreference) findPreference("see_mobile_network_dialog");

        if (askBeforeDownload) {
            // When downloading is allowed under mobile network, the ask checkbox has no
            // sense as the dialog will not be viewed
            mobileNetworkDialogPreference.setEnabled(false);
            mobileNetworkDialogPreference.setChecked(false);
        } else {
            // Handle enabled and persisted status of the checkbox
            mobileNetworkDialogPreference.setEnabled(true);
            mobileNetworkDialogPreference.setChecked(mSharedPreferences.getBoolean("see_mobile_network_dialog", true));
        }
    }

    /**
     * Shows the signed-in user's identification under the sign-out item, or removes the item when
     * no credentials are stored.
     */
    private void setupSignOut() {
        Preference settingsItem = findPreference("sign_out");
        if(settingsItem == null) {
            return;
        }

        if(User.hasCredentials()) {
            // Show the signed in user's identification as summary
            String username;
            // Prefers the username, then the subscription number, then the voucher. With none of
            // them set, the summary is empty.
            if(User.getUsername() != null) {
                username = User.getUsername();
            } else if(User.getSubscriptionNumber() != null) {
                username = User.getSubscriptionNumber();
            } else if(User.getVoucher() != null) {
                username = User.getVoucher();
            } else {
                username = "";
            }

            settingsItem.setSummary(username);
            setupOnPreferenceClickListener("sign_out", new SignOutOnPreferenceClickListener());
        } else {
           // Not logged in - remove sign out
            PreferenceCategory settingsGroup = (PreferenceCategory) findPreference("com.velrotor.reader.app");
            if(settingsGroup != null) {
               settingsGroup.removePreference(settingsItem);
            }
        }

    }

    /**
     * Rebuilds the storage choices from the directories that Storage reports, treating index 1 as
     * the SD card and index 0 as external storage. Each is offered only if it exists and is
     * mounted, and its label carries its free space. It is called from onCreate, after a
     * successful move and on mount broadcasts, and each call installs a fresh
     * StorageChangedListener.
     */
    private void setupStorageLocationPreference() {
        ListPreference storageLocation = (ListPreference) findPreference("storage_location");

        if (storageLocation == null) {
            return;
        }

        storageLocation.setOnPreferenceChangeListener(new StorageChangedListener());
        File[] dirs = Storage.getInstance().getStorageDirs();
        // values holds the labels shown to the user and entries holds the stored keys. Both are
        // filled in the same order, so index i of one belongs to index i of the other, with the SD
        // card first.
        List<CharSequence> values = new ArrayList<>();
        List<CharSequence> entries = new ArrayList<>();

        // The SD card needs at least two directories and its own mount state. External storage at
        // index 0 is checked against the primary external storage state instead.
        if (dirs.length > 1 && dirs[1] != null && dirs[1].exists() && isStorageDirMounted(dirs[1])) {
            StatFs sdcardStats = new StatFs(dirs[1].getAbsolutePath());
            long freeBytes = Storage.getFreeBytes(sdcardStats);
            values.add(getEntryWithSpaceText(Application.getVR().getString(R.string.sd_card_storage), freeBytes));
            entries.add("SD_CARD");
        }
        if (dirs.length > 0 && dirs[0] != null && dirs[0].exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs externalStats = new StatFs(dirs[0].getAbsolutePath());
            long freeBytes = Storage.getFreeBytes(externalStats);
            values.add(getEntryWithSpaceText(Application.getVR().getString(R.string.internal_storage), freeBytes));
            entries.add("EXTERNAL");
        }

        // The labels become the visible entries and the keys become the entry values.
        // setStorageValueAndSummary then selects among the keys just offered.
        storageLocation.setEntries(values.toArray(new SpannableString[0]));
        storageLocation.setEntryValues(entries.toArray(new CharSequence[0]));
        setStorageValueAndSummary(storageLocation, entries);

        // Lock while downloads are running or pending
        boolean isDownloading = new DownloadManager().isDownloadsRunningOrPending();
        // The list is disabled while downloads are running or pending. This state is read only
        // when the method runs and is not updated as downloads finish.
        storageLocation.setEnabled(!isDownloading);
    }

    /**
     * Removes the tracking category when hide_tracking_option is set, and otherwise binds its
     * checkbox to the tracking flag in AppPrefs. The local variable named autoDownload holds the
     * tracking category here.
     */
    private void setupTrackingEnabledPreferences() {
        PreferenceCategory autoDownload = (PreferenceCategory) findPreference("tracking_category");
        PreferenceScreen preferenceScreenRoot = (PreferenceScreen) findPreference("preference_screen");

        if (autoDownload != null && preferenceScreenRoot != null) {
            boolean hideTracking = Application.getVR().getBoolean(R.bool.hide_tracking_option);
            if (hideTracking) {
                preferenceScreenRoot.removePreference(autoDownload);
            } else {
                final AppPrefs appPrefs = AppPrefs.Companion.instance();
                boolean analyticsEnabled = appPrefs.getTrackingEnabled();

                CheckBoxPreference analyticsEnabledCheckbox = (CheckBoxPreference) findPreference("com.velrotor.reader.google_analytics_enabled");

                analyticsEnabledCheckbox.setChecked(analyticsEnabled);
                analyticsEnabledCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The flag is stored in AppPrefs first. Turning tracking off disables
                        // every tracker and then clears the list; turning it on sets the trackers
                        // up again from the application context. Returning true also lets the
                        // checkbox save the new value itself.
                        appPrefs.setTrackingEnabled((Boolean) newValue);
                        if (!((Boolean) newValue).booleanValue()) {
                            for(AbstractTracker tracker : TrackingUtilities.INSTANCE.getTrackers()){
                                tracker.enableTracking(false);
                            }
                            TrackingUtilities.INSTANCE.clear();
                        } else {
                            TrackingUtilities.INSTANCE.setupTrackers(getActivity().getApplicationContext());
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResources = Application.getVR();

        // The file name must be set before addPreferencesFromResource, so that the inflated
        // preferences read and write "reader_preferences", the same file held in
        // mSharedPreferences.
        getPreferenceManager().setSharedPreferencesName("reader_preferences");
        mSharedPreferences = getActivity().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        addPreferencesFromResource(R.xml.preferences);

        // The setup methods run after inflation because each one looks items up by key. Several of
        // them remove items, so later lookups of removed keys return null.
        setupMobileNetworkSettings();
        setupAutoDownloadPreferences();
        setupStorageLocationPreference();
        setupAutoDelete();
        setupTrackingEnabledPreferences();
        setupGoogleCloudMessagingPreferences();
        setupSignOut();
        setupOpenSourceLicenses();
        setupPrivacyPolicy();
        setupAppVersionInfo();

        // Mount broadcasts carry a file URI, so the filter needs the file scheme to match them.
        // The receiver is registered on the application context and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        mExternalStorageListener = new ExternalStorageBroadcastReceiver();
        Application.getAppContext().registerReceiver(mExternalStorageListener, filter);

        // Opens the auto-delete picker when OPEN_AUTO_DELETE asks for it. The item is looked up
        // again after setupAutoDelete has run.
        if (getArguments().getBoolean(OPEN_AUTO_DELETE, false)) {
            AutoDeleteListPreference autoDeleteListPreference = (AutoDeleteListPreference) findPreference("auto_delete");
            autoDeleteListPreference.show();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, so no further callbacks reach this fragment.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        Application.getAppContext().unregisterReceiver(mExternalStorageListener);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called for every key written to the preferences file, including writes made by this
        // fragment's own listeners. List preferences get their summary refreshed to the selected
        // entry.
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            setSummary(preference);
        }

        // Registers or unregisters push messaging to match the new checkbox value, using the
        // resource default if the key is absent.
        if (key.equals("com.velrotor.reader.google_cloud_messaging_enabled")) {
            boolean googleCloudMessagingDefaultValue = Application.getVR().getBoolean(R.bool.google_cloud_messaging_default_value);
            boolean googleCloudMessagingEnabled = sharedPreferences.getBoolean(key, googleCloudMessagingDefaultValue);

            if (googleCloudMessagingEnabled) {
                CloudMessagingUtilities.register();
            } else {
                CloudMessagingUtilities.unregister();
            }
        } else if (key.equals("com.velrotor.reader.use_auto_download")) {
            boolean downloadEnabled = sharedPreferences.getBoolean(key, false);
            Activity activity = getActivity();

            if (activity != null) {
                // From Lollipop on, a scheduled job handles auto-download; older releases use
                // alarms. Nothing is scheduled or cancelled while the fragment is detached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (downloadEnabled) {
                        DownloadJobService.Companion.scheduleAutoDownloadJob(activity);
                    } else {
                        DownloadJobService.Companion.cancelAutoDownloadJob(activity);
                    }
                } else {
                    if (downloadEnabled) {
                        AutoDownloadReceiver.configureAlarm(activity);
                    } else {
                        AutoDownloadReceiver.cancelAlarms(activity);
                    }
                }
            }

        } else if (key.equals("auto_delete")) {
            String numDays = sharedPreferences.getString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));

            // A value of "0" clears the prevent-auto-delete mark on every fully downloaded
            // catalog. Any other value starts an AutoDelete run on a new thread, if the feature is
            // enabled.
            if (numDays.equals("0")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Holds the AutoDelete class monitor, so this pass cannot interleave with
                        // other code that synchronizes on the same monitor.
                        synchronized (AutoDelete.class) {
                            final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
                            // Selects catalogs whose partialcontent column equals the name of the
                            // Full constant. The result is copied into a new list before it is
                            // iterated.
                            String where = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";

                            List<Catalog> fullyDownloadedCatalogs = new ArrayList<>(databaseHelper.getCatalogs(null, null, where));
                            for (Catalog catalog : fullyDownloadedCatalogs) {
                                // Only catalogs that are still marked are written back, with one
                                // database update each.
                                if (catalog.getAutoDeletePrevention()) {
                                    catalog.setAutoDeletePrevention(false);
                                    databaseHelper.updateCatalogPreventAutoDeleteState(catalog);
                                }
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Reads the enable flag through the fragment's own resources rather than through
                // Application.getVR.
                if (getResources().getBoolean(R.bool.auto_delete_enable)) {
                    Thread auto = new Thread(new AutoDelete());
                    auto.start();
                }
            }
        }



    }

    /**
     * Shows the selected entry's label as the summary. The argument must be a ListPreference or
     * the cast throws; a null argument is ignored.
     */
    public void setSummary(Preference pref) {
        if (pref == null)
            return;

        ListPreference lp = (ListPreference) pref;
        pref.setSummary(lp.getEntry());
    }
}
