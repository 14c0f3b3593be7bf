/*
 * Reports whether the device has a connected active network, reading the system
 * ConnectivityManager through the application context.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    public static boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) SyneniaReaderApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, also counts as offline.
        return info != null && info.isConnected();
    }
}
