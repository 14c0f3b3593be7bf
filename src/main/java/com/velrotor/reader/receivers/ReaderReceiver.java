/*
 * Dispatches broadcasts by action to a freshly created receiver: the install-referrer action goes
 * to AnalyticsReceiver and AUTO_DOWNLOAD, the alarm set by AutoDownloadReceiver, goes to
 * AutoDownloadReceiver. Any other action is logged and dropped.
 */
package com.velrotor.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

public class ReaderReceiver extends BroadcastReceiver {

    private static final String TAG = ReaderReceiver.class.toString();
    private static final String GOOGLE_ANALYTICS_ACTION = "com.velrotor.reader.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BroadcastReceiver receiver = null;
        if (GOOGLE_ANALYTICS_ACTION.equals(action)) {
            receiver = new AnalyticsReceiver();
        } else if (AutoDownloadReceiver.AUTO_DOWNLOAD.equals(action)) {
            receiver = new AutoDownloadReceiver();
        }
        
        // The receiver may still be null here, and string formatting then prints "null".
        L.d(TAG, context.getString(R.string.log_debug_starting_receiver, receiver, action));

        if (receiver != null) {
            // The delegate runs in this broadcast's context. AutoDownloadReceiver continues
            // working after this returns, under its own wake lock.
            receiver.onReceive(context, intent);
        }
    }
}
