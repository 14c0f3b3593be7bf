/*
 * Handles a message passed on by GCMReceiver. If the intent has a "message" extra, it posts a
 * notification that opens SplashScreenActivity with that text. It then ends the wakeful start.
 */
package com.velrotor.reader.receivers;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.velrotor.reader.R;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.NotificationHelper;

public class GCMIntentService extends IntentService {

    private final static String TAG = GCMIntentService.class.toString();

    public GCMIntentService () {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d(TAG, "GCM did receive message");
        String message = null;
        if (intent != null && intent.getExtras() != null) {
            message = intent.getExtras().getString("message");
        }

        if (message != null) {
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
            notificationIntent.putExtra("com.velrotor.reader.push_notification_message", message);
            notificationIntent.putExtra("com.velrotor.reader.is_started_from_notification", true);
            // With CLEAR_TOP and SINGLE_TOP, an existing splash activity is brought forward and
            // gets the intent through onNewIntent instead of being recreated.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code, the current time cut to an int, keeps each PendingIntent distinct,
            // so FLAG_UPDATE_CURRENT does not rewrite an earlier notification's extras.
            int id = (int)System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = NotificationHelper.createNotification(this, R.drawable.ic_stat_logo, getString(R.string.notification_headline), message, System.currentTimeMillis(), pendingIntent);
            // The fixed ID makes each new message replace the previous notification.
            manager.notify(1337, notification);
        }

        // This runs whether or not a message was present, so the wake lock from the wakeful start
        // is released on both paths.
        GCMReceiver.completeWakefulIntent(intent);
    }
}
