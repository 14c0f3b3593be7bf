/*
 * Decides whether the user is logged in to SPiD, using the email and password saved in the
 * user_preferences file. If the shared client already holds a token and the saved credentials have
 * not changed since the last check, that token is accepted without a login. Otherwise the old
 * token is cleared and a blocking login is run with the saved credentials.
 */
package com.velrotor.reader.spid;

import android.content.Context;
import android.content.SharedPreferences;

import com.spid.android.sdk.SPiDClient;
import com.velrotor.reader.Application;
import com.velrotor.reader.activityhelper.ValidationProvider;
import com.velrotor.reader.activityhelper.ValidationResponse;

public class SPiDValidate implements ValidationProvider {
    @Override
    public ValidationResponse validateUser() {
        SharedPreferences prefs = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        final String email = prefs.getString("user_email", "");
        final String password = prefs.getString("user_password", "");

        SPiDClient client = SPiDUtilities.getClient();
        // Because of short-circuit evaluation, the credential checksum is only compared and
        // updated when the client is already authorized.
        if (client.isAuthorized() && !SPiDUtilities.hasUserCredentialsChanged(Application.getAppContext())) {
            //The credentials matches the current token - dont do a login
            return new ValidationResponse(client.isAuthorized(), "", "");
        } else {
            // Clears the stale token before logging in, so a failed login leaves the client
            // unauthorized.
            client.clearAccessToken();
            boolean result = SPiDUtilities.loginSync(email, password);
            return new ValidationResponse(result, "", "");
        }
    }
}
