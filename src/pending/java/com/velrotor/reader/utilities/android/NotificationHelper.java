package com.velrotor.reader.utilities.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationHelper {

    public static Notification createNotification(Context context, int icon, String contentTitle,
            String contentText, long when, PendingIntent pendingIntent) {
        return new Notification.Builder(context)
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .getNotification();
    }
}
