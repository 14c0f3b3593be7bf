package com.velrotor.reader.base.utils;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * The signed-in user, for code that is not injected: a static view of {@link UserPreferences}
 * and of the installation's device id.
 */
public final class User {

    /** The reader preference holding the device id that the server knows this installation by. */
    private static final String PREF_UNIQUE_ID = "preference_unique_id";

    private User() {
    }

    /**
     * A fresh UserPreferences on every call; this class keeps no copy of the stored values, so
     * each accessor reads what is stored at the time.
     */
    private static UserPreferences prefs() {
        return new UserPreferences();
    }

    public static boolean hasCredentials() {
        return prefs().hasCredentials();
    }

    /** The email the user signed in with, or null. */
    public static String getUsername() {
        return prefs().getEmail();
    }

    public static String getSubscriptionNumber() {
        return prefs().getSubscriptionNumber();
    }

    public static String getVoucher() {
        return prefs().getVoucher();
    }

    public static void setCredentials(String email, String password) {
        prefs().setCredentials(email, password);
    }

    public static void setSubscription(String subscriptionNumber) {
        prefs().setSubscriptionNumber(subscriptionNumber);
    }

    public static void setVoucher(String voucher) {
        prefs().setVoucher(voucher);
    }

    public static void setCredentialsFromSmartLock(boolean fromSmartLock) {
        prefs().setCredentialsFromSmartLock(fromSmartLock);
    }

    public static boolean isCredentialsFromSmartLock() {
        return prefs().getCredentialsFromSmartLock();
    }

    public static void clearCredentials() {
        prefs().clearCredentials();
    }

    /** The id of this installation, sent to the server as udid. */
    public static String getDeviceId() {
        // Read from the reader preferences by key, not through UserPreferences, so the credential
        // calls above do not involve it.
        return ReaderPreferenceUtilities.getPreferencesString(PREF_UNIQUE_ID);
    }
}
