/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.configuration;

import android.content.Context;

/** Builds a {@link SPiDConfiguration}; client id, secret and server are required. */
public class SPiDConfigurationBuilder {
    private String clientID;
    private String clientSecret;
    private String appURLScheme;
    private String serverURL;
    private String forgotPasswordURL;
    private String registrationURL;
    private Context context;

    public SPiDConfigurationBuilder clientID(String clientID) {
        this.clientID = clientID;
        return this;
    }

    public SPiDConfigurationBuilder clientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public SPiDConfigurationBuilder appURLScheme(String appURLScheme) {
        this.appURLScheme = appURLScheme;
        return this;
    }

    public SPiDConfigurationBuilder serverURL(String serverURL) {
        this.serverURL = serverURL;
        return this;
    }

    public SPiDConfigurationBuilder forgotPasswordURL(String forgotPasswordURL) {
        this.forgotPasswordURL = forgotPasswordURL;
        return this;
    }

    public SPiDConfigurationBuilder registrationURL(String registrationURL) {
        this.registrationURL = registrationURL;
        return this;
    }

    public SPiDConfigurationBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SPiDConfiguration build() {
        if (clientID == null || clientSecret == null || serverURL == null) {
            throw new IllegalStateException("SPiD configuration needs clientID, clientSecret and serverURL");
        }
        return new SPiDConfiguration(clientID, clientSecret, appURLScheme, serverURL, forgotPasswordURL,
                registrationURL, context);
    }
}
