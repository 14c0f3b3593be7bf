/*
 * Authenticates a user against the server and clears stored credentials on logout. authenticate
 * fills the url_authenticate format with the customer, catalog, credentials, app version, stored
 * device ID, display, OS release, platform and an optional extra parameter, then parses the
 * response into an AuthenticateParser. logout blanks the fields in user_preferences and notifies
 * the tracker only when the commit succeeds.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingFormatArgumentException;

public class StandardAuthenticationProvider implements AuthenticationProvider {

    private static final String TAG = Authenticate.class.toString();

    @Override
    public AuthenticateParser authenticate(String customer, int catalog, String email, String password, String subscriptionsNumber, String alternativeInput, String display) throws IOException {
        Context context = Application.getAppContext();
        String app = Application.getVersionName();
        SharedPreferences sharedPreferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        // Null when the preference was never written; String.format then puts the text "null" into
        // the URL.
        String udid = sharedPreferences.getString("preference_unique_id", null);
        String os = Build.VERSION.RELEASE;
        String platform = "android";
        String urlFormat = context.getString(R.string.url_authenticate);
        String extra = composeExtra(context, alternativeInput);
        // The eleven arguments must match the order of the positional placeholders in
        // url_authenticate.
        String url = String.format(urlFormat, customer, catalog, email, password, subscriptionsNumber, app, udid, display, os, platform, extra);
        // Same URL with the password masked, used for logging only
        String loggedUrl = String.format(urlFormat, customer, catalog, email, "***", subscriptionsNumber, app, udid, display, os, platform, extra);
        L.d(TAG, "Auth with url: " + loggedUrl);
        // An IOException from opening the stream is thrown straight to the caller, without the URL
        // logging below.
        InputStream is = URLHelper.getInputStream(url);
        try {
            return new AuthenticateParser(context, is);
        } catch (IOException e) {
            L.d(TAG, context.getString(R.string.log_debug_url, loggedUrl));
            throw e;
        }

    }

    @Override
    public boolean logout() {
        Context context = Application.getAppContext();
        // Fields are overwritten with R.string.empty instead of removed, so later reads return
        // that value rather than their default.
        String empty = context.getString(R.string.empty);
        SharedPreferences userPreferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor userPreferencesEditor = userPreferences.edit();
        userPreferencesEditor.putString("user_email", empty);
        userPreferencesEditor.putString("user_password", empty);
        userPreferencesEditor.putString("user_subscription_number", empty);
        userPreferencesEditor.putString("user_alternative_input", empty);
        // Each name in authenticate_user_data_custom is stored under "user_data_custom_" plus the
        // name, and all of them are blanked.
        String[] customProperties = context.getResources().getStringArray(R.array.authenticate_user_data_custom);
        for(String customProperty : customProperties){
            userPreferencesEditor.putString("user_data_custom_" + customProperty, empty);
        }
        // commit writes synchronously and reports whether the write succeeded.
        boolean commited = userPreferencesEditor.commit();
        if(commited) {
            TrackingUtilities.getTracker().userLoginChanged();
        }
        return commited;
    }

    /**
     * With no alternative input the extra parameter is R.string.empty. With an empty
     * url_authenticate_extra format the raw input is used. Otherwise the input fills the format:
     * for example, "&code=%s" with "AB12" gives "&code=AB12". A format that expects more than one
     * argument throws MissingFormatArgumentException, which is logged and also gives the empty
     * value.
     */
    private static String composeExtra(Context context, String alternativeInput) {
        String extra;
        Resources resources = context.getResources();
        try {
            String extraUrlFormat = resources.getString(R.string.url_authenticate_extra);
            if (alternativeInput != null) {
                if (!"".equals(extraUrlFormat)) {
                    extra = String.format(extraUrlFormat, alternativeInput);
                }
                else {
                    extra = alternativeInput;
                }
            }
            else {
                extra = resources.getString(R.string.empty);
            }
        }
        catch (MissingFormatArgumentException exception) {
            L.e(TAG, "Missing format exception: " + exception.getMessage());
            extra = resources.getString(R.string.empty);
        }
        return extra;
    }
}
