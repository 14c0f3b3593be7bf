/*
 * Static helpers for device capabilities: heap-size checks against thresholds held in integer
 * resources, a Google Play Services availability check that may show a resolution dialog, the
 * secure Android id, a platform-version test for clip-path drawing, and a StrictMode setup.
 */
package com.velrotor.reader.utilities.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;

public class SystemUtil {
    private final static String TAG = SystemUtil.class.toString();

    /**
     * Request code passed to the Play Services error dialog; it comes back to the activity's
     * onActivityResult when the dialog's resolution finishes.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static boolean hasLowMemory(Context context) {
        final long javaHeapSize = Runtime.getRuntime().maxMemory();
        final boolean isBigScreen = Screen.isBigScreen();
        // && binds tighter than ||, so this reads (big screen and heap <= small_heap) or heap <
        // very_small_heap: a small screen counts as low memory only below the very small
        // threshold.
        return isBigScreen && javaHeapSize <= context.getResources().getInteger(R.integer.small_heap) || javaHeapSize < context.getResources().getInteger(R.integer.very_small_heap);
    }

    public static boolean isBelowLargeHeap() {
        final long javaHeapSize = Runtime.getRuntime().maxMemory();
        return javaHeapSize < Application.getAppContext().getResources().getInteger(R.integer.large_heap);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */

    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Returns false both when a dialog is shown and when the error cannot be resolved, so the
        // caller should not go on with Play Services in either case.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                L.i(TAG, "Play Services not available.");
            }
            return false;
        }
        return true;
    }


	public static String getDeviceId() {
		return Settings.Secure.getString(Application.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

    public static boolean hasClipPathSupport() {
        // True from API level 18 (Jelly Bean MR2) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Enable strict mode policies
     */
    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        // Thread violations are only logged, while leaked SQLite or closeable objects are logged
        // and then kill the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

}
