package com.velrotor.reader.activityhelper;

import android.os.AsyncTask;

import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;

/**
 * Checks the saved credentials with the authenticate call when there is no issue to open: the answer goes to
 * the callback on the main thread; null when the server could not be reached. Access is granted when the
 * answer carries no error.
 */
public class AuthenticateUser extends AsyncTask<Void, Void, AuthenticateParser> {

    private static final String TAG = AuthenticateUser.class.toString();

    /** The catalog number asked for when the check is for no issue in particular. */
    static final int NO_CATALOG = 0;

    private final AuthenticateUserResponse mResponseCallback;

    public AuthenticateUser(AuthenticateUserResponse responseCallback) {
        mResponseCallback = responseCallback;
    }

    @Override
    protected AuthenticateParser doInBackground(Void... params) {
        try {
            // The network call runs off the main thread.
            return Authenticate.authenticate(StringHelper.getCustomerPrefix(), NO_CATALOG);
        } catch (IOException e) {
            L.w(TAG, "Could not authenticate the user", e);
            // Null tells the callback that the server could not be reached. This is not a refusal
            // of access.
            return null;
        }
    }

    @Override
    protected void onPostExecute(AuthenticateParser authenticateParser) {
        // Without a callback, the answer is dropped.
        if (mResponseCallback != null) {
            mResponseCallback.onResponse(authenticateParser);
        }
    }

    /**
     * This interface has the same name as the one in AuthenticateAndStartDownload, but it receives
     * the parsed answer instead of a flag and a message.
     */
    public interface AuthenticateUserResponse {
        void onResponse(AuthenticateParser authenticateParser);
    }
}
