package com.velrotor.reader.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

public final class NetworksUtility {

    private NetworksUtility() {
    }

    private static final String TAG = NetworksUtility.class.toString();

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

    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

}
