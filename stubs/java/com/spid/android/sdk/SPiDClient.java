/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
 */
package com.spid.android.sdk;

import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.spid.android.sdk.configuration.SPiDConfiguration;

/** The app's SPiD client: its configuration and the current access token (never one here). */
public final class SPiDClient {

    private static final SPiDClient INSTANCE = new SPiDClient();

    private SPiDConfiguration config;
    private SPiDAccessToken accessToken;

    private SPiDClient() {
    }

    public static SPiDClient getInstance() {
        return INSTANCE;
    }

    public synchronized void configure(SPiDConfiguration configuration) {
        this.config = configuration;
    }

    public synchronized SPiDConfiguration getConfig() {
        return config;
    }

    /** The token of the signed-in user, or null. */
    public synchronized SPiDAccessToken getAccessToken() {
        return accessToken;
    }

    /** Whether a user is signed in with a token that has not expired. */
    public synchronized boolean isAuthorized() {
        return accessToken != null && !accessToken.hasExpired();
    }

    /** Signs the user out. */
    public synchronized void clearAccessToken() {
        accessToken = null;
    }
}
