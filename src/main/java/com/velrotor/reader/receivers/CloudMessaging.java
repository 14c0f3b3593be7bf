package com.velrotor.reader.receivers;

import android.content.Context;

/** A push service the app registers with (GCM in this flavour). */
public interface CloudMessaging {

    /** Registers the device with the push service for this sender id. */
    void register(Context context, String senderId);

    /** Ends the device's registration. */
    void unregister(Context context);
}
