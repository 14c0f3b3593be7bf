/*
 * Helpers that configure the shared SPiD SDK client and talk to it. Each getter reads an app
 * resource, and the R.bool.spid_staging flag picks between the staging and production values.
 * getClient builds a configuration from those getters. loginSync and getOneTimeToken start SDK
 * requests and then block the calling thread until they finish or time out.
 * hasUserCredentialsChanged compares a checksum of the saved email, password and subscription
 * number against a stored preference, and it updates that preference as a side effect.
 */
package com.velrotor.reader.spid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.configuration.SPiDConfiguration;
import com.spid.android.sdk.configuration.SPiDConfigurationBuilder;
import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.reponse.SPiDResponse;
import com.spid.android.sdk.request.SPiDApiPostRequest;
import com.spid.android.sdk.request.SPiDRequest;
import com.spid.android.sdk.request.SPiDUserCredentialTokenRequest;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SPiDUtilities {

    private static final String TAG = SPiDUtilities.class.toString();
    private static String registrationURL;

    /**
     * Reads the staging flag on every call, so changing that resource switches the returned id
     * without any other state.
     */
    public static String getClientId() {
        if (Application.getAppContext().getResources().getBoolean(R.bool.spid_staging)) {
            return Application.getAppContext().getString(R.string.spid_staging_client_id);
        }
        return Application.getAppContext().getString(R.string.spid_client_id);
    }

    /**
     * Blocks the caller for up to 20 seconds, because the result is read through request.get
     * rather than through the listener, whose callbacks do nothing.
     */
    public static String getOneTimeToken() {
        SPiDRequest request = new SPiDApiPostRequest("/oauth/exchange", new SPiDRequestListener() {
            @Override
            public void onComplete(SPiDResponse sPiDResponse) {

            }

            @Override
            public void onSPiDException(SPiDException e) {

            }

            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onException(Exception e) {

            }
        });
        // The same backend client id is sent under both the clientId and the client_id parameter
        // names.
        request.addBodyParameter("clientId", getBackendClientId());
        request.addBodyParameter("client_id", getBackendClientId());
        request.addBodyParameter("type", "code");
        request.executeAuthorizedRequest();

        // Stays empty when the response is unsuccessful, the wait fails or times out, or data.code
        // is absent, so callers get "" rather than null on any failure.
        String ret = "";
        try {
            SPiDResponse response = request.get(20, TimeUnit.SECONDS);
            if (response.isSuccessful()) {
                JSONObject json = response.getJsonObject();
                try {
                    ret = json.getJSONObject("data").getString("code");
                } catch (JSONException jsonException) {
                    L.e(TAG, "JSONException when getting code from JSONObject: " + jsonException.getMessage(), jsonException);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getForgottenPasswordURL() {
        return Application.getAppContext().getString(R.string.spid_forgotten_password_url);
    }

    public static String getRegistrationURL() {
        return Application.getAppContext().getString(R.string.spid_registration_url);
    }

    /**
     * The secret is stored in two resource halves, which are joined, Base64-decoded and then
     * passed through mangleWithKey.
     */
    public static String getClientSecret() {
        return mangleWithKey(base64Decode(getConcatenatedClientSecret()), "");
    }

    private static String getConcatenatedClientSecret() {
        if (Application.getAppContext().getResources().getBoolean(R.bool.spid_staging)) {
            return Application.getAppContext().getString(R.string.spid_staging_client_secret_upper) +
                    Application.getAppContext().getString(R.string.spid_staging_client_secret_lower);
        }
        return Application.getAppContext().getString(R.string.spid_client_secret_upper) +
                Application.getAppContext().getString(R.string.spid_client_secret_lower);
    }

    private static final String charactersToUrlEncode = "";

    public static String getUrlScheme() {
        return Application.getAppContext().getString(R.string.spid_scheme);
    }

    public static String getServerUrl() {
        if (Application.getAppContext().getResources().getBoolean(R.bool.spid_staging)) {
            return Application.getAppContext().getString(R.string.spid_staging_server_url);
        }
        return Application.getAppContext().getString(R.string.spid_server_url);
    }

    public static String getBackendClientId() {
        if (Application.getAppContext().getResources().getBoolean(R.bool.spid_staging)) {
            return Application.getAppContext().getString(R.string.spid_staging_backend_client_id);
        }
        return Application.getAppContext().getString(R.string.spid_backend_client_id);
    }

    /**
     * Flag 0 is Base64.DEFAULT. If decoding throws, the input string is returned unchanged instead
     * of an exception.
     */
    private static String base64Decode(String encodedBase64) {
        String result = encodedBase64;
        try {
            result = new String(Base64.decode(encodedBase64, 0), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * XORs each character of the input with the key character at the same position, wrapping
     * around the key by taking the index modulo its length. With key "ab", input positions 0, 1
     * and 2 use 'a', 'b' and 'a'.
     */
    private static String mangleWithKey(String input, String KEY) {
        StringBuilder retString = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            char nextCha = (char) (input.charAt(i) ^ KEY.charAt(i % KEY.length()));
            retString.append(nextCha);
        }
        return retString.toString();
    }

    public static SPiDClient getClient() {
        // SPiDClient is a process-wide singleton. It is reconfigured only when it has no
        // configuration yet or when its client id no longer matches getClientId, for example after
        // the staging flag changes, so repeated calls reuse the existing setup.
        SPiDClient client = SPiDClient.getInstance();

        //Set the SPiD client configuration
        if (client.getConfig() == null || !client.getConfig().getClientID().equals(getClientId())) {
            SPiDConfiguration configuration = new SPiDConfigurationBuilder()
                    .clientID(SPiDUtilities.getClientId())
                    .clientSecret(SPiDUtilities.getClientSecret())
                    .appURLScheme(SPiDUtilities.getUrlScheme())
                    .serverURL(SPiDUtilities.getServerUrl())
                    .context(Application.getAppContext())
                    .forgotPasswordURL(SPiDUtilities.getForgottenPasswordURL())
                    .registrationURL(SPiDUtilities.getRegistrationURL())
                    .build();
            client.configure(configuration);
        }
        return client;
    }

    /**
     * Returns true only if the credential token response reports success. Any execution error,
     * interruption or timeout is logged and yields false.
     */
    public static boolean loginSync(String email, String password) {
        boolean ret = false;

        L.d(TAG, "Login to SPiD with: " + email);
        // The listener from getAuthorizationListener counts this latch down on completion and on
        // each error callback, which releases the wait below.
        CountDownLatch waitLock = new CountDownLatch(1);

        SPiDUserCredentialTokenRequest loginRequest = new SPiDUserCredentialTokenRequest(email, password, getAuthorizationListener(waitLock));
        loginRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            // The boolean result of await is ignored, so when the latch times out the code still
            // goes on to get. The worst case is about 40 seconds in total.
            waitLock.await(20, TimeUnit.SECONDS);
            SPiDResponse response = loginRequest.get(20, TimeUnit.SECONDS);
            ret = response.isSuccessful();
        } catch (ExecutionException e) {
            L.e(TAG, "ExecutionException: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            L.e(TAG, "InterruptedException: " + e.getMessage(), e);
        } catch (TimeoutException e) {
            L.e(TAG, "TimeoutException: " + e.getMessage(), e);
        }

        return ret;
    }

    public static final String SPID_CREDENTIAL_SUM = "com.reader.spid.user.credential.sum";
    /**
     * Returns true and stores the new checksum when the checksum is null or differs from the
     * stored one. An immediate second call with unchanged preferences therefore returns false.
     */
    public static boolean hasUserCredentialsChanged(Context ctx) {
        String information = getCredentialSum(ctx);
        String storedChecksum = ReaderPreferenceUtilities.getPreferencesString(SPID_CREDENTIAL_SUM);
        String credentialChecksum = StringHelper.md5(information.toString());

        // A null checksum counts as a change every time, because it can never equal a stored value
        // through this test.
        if (credentialChecksum == null || !credentialChecksum.equals(storedChecksum)) {
            ReaderPreferenceUtilities.setPreferenceValue(SPID_CREDENTIAL_SUM, credentialChecksum);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Missing preferences become empty strings, so the result is never null.
     */
    private static String getCredentialSum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String email = prefs.getString("user_email", "");
        String password = prefs.getString("user_password", "");
        String subscription = prefs.getString("user_subscription_number", "");

        return email + password + subscription;
    }


    /**
     * Every callback releases the latch exactly once. This lets loginSync stop waiting on success
     * and on each kind of failure alike.
     */
    public static SPiDAuthorizationListener getAuthorizationListener(final CountDownLatch waitLock) {
        return new SPiDAuthorizationListener() {
            @Override
            public void onComplete() {
                L.d(TAG, "SPiD auth request completed");
                waitLock.countDown();
            }

            @Override
            public void onSPiDException(SPiDException e) {
                L.e(TAG, "SPiD auth request threw SPiDException " + e.getMessage(), e);
                waitLock.countDown();
            }

            @Override
            public void onIOException(IOException e) {
                L.e(TAG, "SPiD auth request threw IOException " + e.getMessage(), e);
                waitLock.countDown();
            }

            @Override
            public void onException(Exception e) {
                L.e(TAG, "SPiD auth request threw Exception " + e.getMessage(), e);
                waitLock.countDown();
            }
        };
    }
}
