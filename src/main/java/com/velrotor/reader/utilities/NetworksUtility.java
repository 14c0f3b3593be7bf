package com.velrotor.reader.utilities;

import android.os.PowerManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

public final class NetworksUtility {

    private NetworksUtility() {
    }

    private static final String TAG = NetworksUtility.class.toString();

    /**
     * True when any network is connected or connecting, not only the active one. Null entries are
     * skipped.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] infos = cm.getAllNetworkInfo();
        boolean isConnected = false;

        for (NetworkInfo info : infos) {
            isConnected = isConnected || ((info != null) && info.isConnectedOrConnecting());
        }

        return isConnected;
    }

    public static boolean noNetworkAvailable(Context context) {
        return !isNetworkAvailable();
    }

    /**
     * Also -1 while the active network is still connecting.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }


    /** The type of the active network (ConnectivityManager.TYPE_*), or -1 without one. */
    public static int getConnectionType() {
        return getConnectionType(Application.getAppContext());
    }

    public static boolean noNetworkAvailable() {
        return !isNetworkAvailable();
    }

    /** Whether a WiFi network is connected. */
    public static boolean isWifiConnected() {
        return getConnectionType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Waits up to this many milliseconds for WiFi; true when it is connected. */
    public static boolean waitForWifi(int timeoutMillis) {
        // With a timeout of zero or less, WiFi is checked once. A 1000 ms timeout gives about four
        // polls at 250 ms.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!isWifiConnected()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(WIFI_POLL_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** How often {@link #waitForWifi} looks. */
    private static final int WIFI_POLL_MILLIS = 250;

    /** How long {@link #waitForWifiWithFullWakeLock} waits with the screen kept on. */
    private static final int FULL_WAKE_LOCK_WAIT_MILLIS = 30000;

    /**
     * Waits for WiFi while holding a wake lock that wakes the device fully (some devices keep WiFi
     * off while asleep); true when it is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean waitForWifiWithFullWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "reader:wifi");
        // The timed acquire lets the lock lapse by itself after 30 seconds, even if the finally
        // block never runs.
        wakeLock.acquire(FULL_WAKE_LOCK_WAIT_MILLIS);
        try {
            return waitForWifi(FULL_WAKE_LOCK_WAIT_MILLIS);
        } finally {
            // The timed lock may already have expired, and releasing a lock that is not held
            // throws.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
