/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.request;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.reponse.SPiDResponse;

import org.json.JSONObject;

/** Signs a user in with e-mail and password (the OAuth password grant); the token authorises the client. */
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
        if (response.isSuccessful()) {
            JSONObject token = response.getJsonObject();
            SPiDClient.getInstance().setAccessToken(new SPiDAccessToken(token.optString("access_token"),
                    token.optString("user_id"), System.currentTimeMillis() + token.optLong("expires_in") * 1000L));
        }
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
