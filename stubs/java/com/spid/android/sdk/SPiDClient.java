/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk;

import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.spid.android.sdk.configuration.SPiDConfiguration;

/** The app's SPiD client: its configuration and the current access token. */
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

    /** Keeps the token of a user who signed in. */
    public synchronized void setAccessToken(SPiDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Signs the user out. */
    public synchronized void clearAccessToken() {
        accessToken = null;
    }
}
