/*
 * Stand-in for the account SDK (com.oblera.account, the SPiD sign-in library), which cannot be had: no
 * package registry serves it. Only what spid/SpidExt.kt uses. There is no SPiD server: no session is ever
 * stored, so resuming one always ends in an error.
 */
package com.oblera.account.session;

import com.oblera.account.engine.integration.ResultCallback;
import com.oblera.account.model.error.ClientError;
import com.oblera.account.network.response.ProfileData;

/** The profile of a user's session. */
public class Profile {
    private final User user;

    Profile(User user) {
        this.user = user;
    }

    /** Fetches the profile; without a SPiD server there is none to fetch. */
    public void get(ResultCallback<ProfileData> callback) {
        callback.onError(new ClientError(ClientError.ErrorType.NETWORK_ERROR,
                "No account server for user " + user.getUserId()));
    }
}
