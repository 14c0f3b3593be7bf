/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.configuration;

import android.content.Context;

/** The client's settings, made by {@link SPiDConfigurationBuilder}. */
public class SPiDConfiguration {
    private final String clientID;
    private final String clientSecret;
    private final String appURLScheme;
    private final String serverURL;
    private final String forgotPasswordURL;
    private final String registrationURL;
    private final Context context;

    SPiDConfiguration(String clientID, String clientSecret, String appURLScheme, String serverURL,
                      String forgotPasswordURL, String registrationURL, Context context) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.appURLScheme = appURLScheme;
        this.serverURL = serverURL;
        this.forgotPasswordURL = forgotPasswordURL;
        this.registrationURL = registrationURL;
        this.context = context;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAppURLScheme() {
        return appURLScheme;
    }

    public String getServerURL() {
        return serverURL;
    }

    public String getForgotPasswordURL() {
        return forgotPasswordURL;
    }

    public String getRegistrationURL() {
        return registrationURL;
    }

    public Context getContext() {
        return context;
    }
}
