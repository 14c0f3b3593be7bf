/*
 * Validates the stored user against the server. It reads the email, password and subscription
 * number from the user_preferences file, URI-encodes them into the validation URL resource
 * together with the customer prefix, and parses the JSON reply into a ValidationResponse. On a
 * read failure the response is access denied with the no-network message. On a parse failure it is
 * access denied with the login-error message.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardValidationProvider  implements ValidationProvider {

    /**
     * The tag uses ValidateUser's class name, so log lines from this class appear under that tag.
     */
    private static final String TAG = ValidateUser.class.toString();

    @Override
    public ValidationResponse validateUser() {
        StringBuilder userMessage = new StringBuilder();
        Context c = Application.getAppContext();
        // These defaults stand when an exception is caught before the reply is parsed: access
        // denied and no reason.
        boolean accessGranted = false;
        String reason = null;
        try {
            String customer = StringHelper.getCustomerPrefix();
            SharedPreferences myPrefs = c.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            // Missing entries default to empty strings, which encode to empty URL parameters.
            String userEmail = myPrefs.getString(LoginAction.USER_EMAIL, "");
            String password = myPrefs.getString(LoginAction.USER_PASSWORD, "");
            String subscription = myPrefs.getString(LoginAction.USER_SUBSCRIPTION_NUMBER, "");

            String url = c.getString(R.string.url_validate_user,
                    customer,
                    Uri.encode(userEmail),
                    Uri.encode(password),
                    Uri.encode(subscription),
                    c.getString(R.string.android));

            InputStream inputStream = URLHelper.getInputStream(url);
            JSONObject jsonObject = new JSONObject(StreamHandling.getContent(inputStream));
            // access_granted is required: if it is absent, getBoolean throws JSONException and the
            // error-logging-in message is used.
            accessGranted = jsonObject.getBoolean("access_granted");
            // reason and message are optional. A missing field yields null, which leaves reason
            // null and appends no message.
            reason = getString(c, jsonObject, "reason");
            String loginMessage = getString(c, jsonObject, "message");
            if (null != loginMessage) {
                userMessage.append(loginMessage);
            }
        } catch (IOException e) {
            L.w(TAG, c.getString(R.string.log_error_reading_data), e);
            userMessage.append(c.getString(R.string.no_network));
        } catch (JSONException e) {
            L.e(TAG, c.getString(R.string.log_error_parsing_json), e);
            userMessage.append(c.getString(R.string.error_logging_in));
        }

        return new ValidationResponse(accessGranted, userMessage.toString(), reason);

    }
    /**
     * Returns the value for id, or null when the key is absent or its value cannot be read as a
     * string, logging at debug level instead of throwing.
     */
    private String getString(Context context, JSONObject jsonObject, String id) {
        String returnString = null;
        try {
            returnString = jsonObject.getString(id);
        } catch (JSONException e) {
            L.d(TAG, context.getString(R.string.log_debug_invalid_json_identifier, id));
        }
        return returnString;
    }
}
