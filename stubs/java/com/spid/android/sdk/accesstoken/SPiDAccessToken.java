/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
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
