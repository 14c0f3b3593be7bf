/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
 */
package com.spid.android.sdk.request;

import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.reponse.SPiDResponse;

/** Signs a user in with e-mail and password (the OAuth password grant); here always refused. */
public class SPiDUserCredentialTokenRequest extends SPiDRequest {
    private final SPiDAuthorizationListener listener;

    public SPiDUserCredentialTokenRequest(String username, String password, SPiDAuthorizationListener listener) {
        super("POST", "/oauth/token");
        this.listener = listener;
        addBodyParameter("grant_type", "password");
        addBodyParameter("username", username);
        addBodyParameter("password", password);
    }

    @Override
    protected boolean requiresAuthorization() {
        return false;
    }

    @Override
    protected void onResponse(SPiDResponse response) {
        if (listener == null) {
            return;
        }
        SPiDException error = response.getSPiDException();
        if (error != null) {
            listener.onSPiDException(error);
        } else {
            listener.onComplete();
        }
    }
}
