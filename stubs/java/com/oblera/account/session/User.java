/*
 * Stand-in for the account SDK (com.oblera.account, the SPiD sign-in library), which cannot be had: no
 * package registry serves it. Only what spid/SpidExt.kt uses. There is no SPiD server: no session is ever
 * stored, so resuming one always ends in an error.
 */
package com.oblera.account.session;

import android.content.Context;

import com.oblera.account.engine.integration.ResultCallback;
import com.oblera.account.model.error.ClientError;

/** A signed-in user's session. */
public class User {
    private final String userId;
    private final Profile profile;

    User(String userId) {
        this.userId = userId;
        this.profile = new Profile(this);
    }

    public String getUserId() {
        return userId;
    }

    public Profile getProfile() {
        return profile;
    }

    /** Resumes the last stored session; none is ever stored here. */
    public static void resumeLastSession(Context context, ResultCallback<User> callback) {
        callback.onError(new ClientError(ClientError.ErrorType.SESSION_NOT_FOUND, "No stored session"));
    }
}
