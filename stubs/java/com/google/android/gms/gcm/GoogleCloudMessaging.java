/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, which no registry serves): only the
 * members the app calls. No Google server is reached: registering gives this device a
 * registration id made here from the sender id and the app's package, and no message ever arrives.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/** Registers the device for push messages of a sender. */
public class GoogleCloudMessaging {

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A new object each call; the real class returns one shared instance.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration id of this device for these senders. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        StringBuilder id = new StringBuilder("local-gcm-").append(context.getPackageName());
        for (String senderId : senderIds) {
            id.append('-').append(senderId);
        }
        registrationId = id.toString();
        return registrationId;
    }

    public void unregister() throws IOException {
        registrationId = null;
    }
}
