/*
 * Stand-in for the account SDK (com.oblera.account, the SPiD sign-in library), which cannot be had: no
 * package registry serves it. Only what spid/SpidExt.kt uses. There is no SPiD server: no session is ever
 * stored, so resuming one always ends in an error.
 */
package com.oblera.account.network.response;

/** A signed-in user's profile. */
public class ProfileData {
    private final String userId;
    private final String email;
    private final String displayName;

    public ProfileData(String userId, String email, String displayName) {
        this.userId = userId;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
