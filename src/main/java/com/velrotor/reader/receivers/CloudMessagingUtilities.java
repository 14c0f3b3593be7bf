package com.velrotor.reader.receivers;

import android.content.Context;
import android.text.TextUtils;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;

import java.io.IOException;

import okhttp3.Response;

/**
 * Push notifications: registers the device with the flavour's push service (the
 * {@link CloudMessaging} class named by {@link #CLOUD_MESSAGING_CLASS}), keeps its registration id
 * and tells the content server which titles the device wants news of.
 */
public final class CloudMessagingUtilities {

    private static final String TAG = CloudMessagingUtilities.class.getSimpleName();

    /** The push service of this flavour (Google Cloud Messaging). */
    public static final String CLOUD_MESSAGING_CLASS = "com.velrotor.reader.receivers.GCMCloudMessaging";

    /** The reader preference listing the titles the device registered for. */
    public static final String PUSH_TITLES = "push_titles";

    private CloudMessagingUtilities() {
    }

    /** The push service, or null when the flavour has none or push is switched off. */
    static CloudMessaging getCloudMessaging() {
        // With push switched off, the class is never looked up.
        if (!Application.getVR().getBoolean(R.bool.use_cloud_messaging)) {
            return null;
        }
        try {
            // Class.newInstance needs a public constructor without arguments.
            return (CloudMessaging) Class.forName(CLOUD_MESSAGING_CLASS).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            // A missing class means this flavour ships no push service.
            L.w(TAG, "No push service: " + e.getMessage());
            return null;
        }
    }

    public static void register() {
        register(Application.getAppContext());
    }

    /** Registers the device for push notifications (on a worker thread: the service may block). */
    public static void register(final Context context) {
        final CloudMessaging cloudMessaging = getCloudMessaging();
        if (cloudMessaging == null) {
            return;
        }
        // The sender id is read on the caller's thread; only the service call runs on the new
        // thread, with the application context.
        final String senderId = Application.getVR().getString(R.string.google_cloud_messaging_app_sender_id);
        new Thread(() -> cloudMessaging.register(context.getApplicationContext(), senderId), "push-register").start();
    }

    public static void unregister() {
        unregister(Application.getAppContext());
    }

    /** Ends the device's push registration (on a worker thread). */
    public static void unregister(final Context context) {
        final CloudMessaging cloudMessaging = getCloudMessaging();
        if (cloudMessaging == null) {
            // Without a push service the stored id is cleared at once, so the device reads as not
            // registered.
            storeRegistrationId(context, "");
            return;
        }
        new Thread(() -> cloudMessaging.unregister(context.getApplicationContext()), "push-unregister").start();
    }

    /** The device's registration id; empty when it is not registered. */
    public static String getRegistrationId() {
        return getRegistrationId(Application.getAppContext());
    }

    public static String getRegistrationId(Context context) {
        String id = AppPrefs.instance().getRegistrationId();
        // A missing id reads as "", which send() takes as not registered.
        return id != null ? id : "";
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        AppPrefs.instance().setRegistrationId(registrationId);
    }

    public static boolean sendRegisterNotification(String registrationId) {
        return sendRegisterNotification(Application.getAppContext(), registrationId);
    }

    /** Tells the content server that this registration id wants news of the registered titles. */
    public static boolean sendRegisterNotification(Context context, String registrationId) {
        return send(R.string.url_push_register, registrationId);
    }

    /** Tells the content server that this registration id wants no more news. */
    public static boolean sendUnRegisterNotification(Context context, String registrationId) {
        return send(R.string.url_push_unregister, registrationId);
    }

    private static boolean send(int urlResId, String registrationId) {
        String template = Application.getVR().getString(urlResId);
        // An empty template or registration id sends nothing and returns false.
        if (TextUtils.isEmpty(template) || TextUtils.isEmpty(registrationId)) {
            return false;
        }
        // The titles go in as stored, "" when none are.
        String titles = ReaderPreferenceUtilities.getPreferencesString(PUSH_TITLES, "");
        String url = Replace.in(template)
                .replaceOptional("REGISTRATION_ID", registrationId)
                .replaceOptional("TITLES", titles)
                .replaceOptional("CUSTOMER", Application.getVR().getString(R.string.customer_prefix))
                .replaceOptional("UDID", User.getDeviceId())
                .replaceOptional("PLATFORM", "android")
                .format().toString();
        Response response = null;
        try {
            response = URLHelper.getHttpResponse(url);
            // Only a 2xx answer counts; the body is never read.
            boolean ok = response.isSuccessful();
            L.d(TAG, "Push registration " + url + " answered " + response.code());
            return ok;
        } catch (IOException e) {
            L.w(TAG, "Push registration failed: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path. The response is still null when the request threw before an
            // answer came.
            Utils.closeResponse(response);
        }
    }
}
