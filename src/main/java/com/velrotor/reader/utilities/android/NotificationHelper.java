/*
 * Builds auto-cancelling notifications from a title, text, icon, timestamp and tap intent, and
 * cancels notifications whose ids are the database ids of catalog items, using the application
 * context's notification manager.
 */
package com.velrotor.reader.utilities.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.CatalogID;

import java.util.List;

public class NotificationHelper {

    public static Notification createNotification(Context context, int icon, String contentTitle,
            String contentText, long when, PendingIntent pendingIntent) {
        // setAutoCancel(true) removes the notification once the user taps it and its content
        // intent fires.
        return new Notification.Builder(context)
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .getNotification();
    }

    /** Removes the download notifications of these issues (each is notified by its database id). */
    public static void removeNotification(List<? extends CatalogID> catalogs) {
        NotificationManager manager = (NotificationManager) Application.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (CatalogID catalog : catalogs) {
            // The long database id is cast to int, keeping only its low 32 bits, so it must match
            // the int id the notification was posted with.
            manager.cancel((int) catalog.getDatabaseID());
        }
    }
}
