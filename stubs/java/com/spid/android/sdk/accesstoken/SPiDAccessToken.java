/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.accesstoken;

/** An OAuth access token of a signed-in SPiD user. */
public class SPiDAccessToken {
    private final String accessToken;
    private final String userID;
    private final long expiresAt;

    public SPiDAccessToken(String accessToken, String userID, long expiresAt) {
        this.accessToken = accessToken;
        this.userID = userID;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserID() {
        return userID;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
