/*
 * Registration and unregistration both run blocking calls and only log an IOException. The stored
 * registration id is the flag unregister reads, where an empty string means not registered.
 */
package com.velrotor.reader.receivers;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;

import java.io.IOException;

/**
 * This implementation of {@link CloudMessaging} registers the application for Google Cloud Messaging (GCM)
 * with the given sender id. After a successful registration, the registration id is sent to the server
 * and stored.
 */
public class GCMCloudMessaging implements CloudMessaging {

    private static final String TAG = GCMCloudMessaging.class.toString();

    @Override
    public void register(Context context, String APP_SENDER_ID) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        try {
            String registrationId = gcm.register(APP_SENDER_ID);
            // An IOException anywhere in this block skips the remaining steps, leaving the stored
            // id unchanged.
            CloudMessagingUtilities.sendRegisterNotification(Application.getAppContext(), registrationId);
            CloudMessagingUtilities.storeRegistrationId(context, registrationId);
        } catch (IOException e) {
            L.e(TAG, "GCM registration failed: " + e.getMessage());
        }
    }

    @Override
    public void unregister(Context context) {
        String registrationId = CloudMessagingUtilities.getRegistrationId(context);
        // With an empty stored id nothing happens; isEmpty needs getRegistrationId to return
        // non-null.
        if (!registrationId.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                gcm.unregister();
                CloudMessagingUtilities.sendUnRegisterNotification(context, registrationId);
                // The empty string marks the app as unregistered for the check above.
                CloudMessagingUtilities.storeRegistrationId(context, "");
            } catch (IOException e) {
                L.e(TAG, "GCM unregistration failed: " + e.getMessage());
            }
        }
    }
}
