package com.velrotor.reader.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velrotor.reader.utilities.L;

/**
 * Receives the push messages of Google Cloud Messaging and hands each to {@link GCMIntentService},
 * holding a wake lock until the service calls {@link #completeWakefulIntent(Intent)}.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = GCMReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d(TAG, "GCM message received: " + intent.getAction());
        // An explicit component sends the message only to this app's own service.
        ComponentName component = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // The wake lock keeps the device awake until the service reports the intent done.
        startWakefulService(context, intent.setComponent(component));
        // A result code only has meaning for an ordered broadcast.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
