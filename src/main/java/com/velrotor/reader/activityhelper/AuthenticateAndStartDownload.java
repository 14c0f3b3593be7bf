package com.velrotor.reader.activityhelper;

import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;

/**
 * After a login for an issue: authenticates the saved credentials for that issue and starts its download
 * (again, in full, when only part of it is on the device). The callback hears on the main thread whether the
 * download started and the server's or the network's message.
 */
public class AuthenticateAndStartDownload extends AsyncTask<Void, Void, Boolean> {

    /**
     * toString() of a Class gives "class " followed by the full name, so log lines carry that
     * prefix.
     */
    private static final String TAG = AuthenticateAndStartDownload.class.toString();

    private final Provisional mProvisional;
    private final boolean mForceDownload;
    private final AuthenticateUserResponse mResponseCallback;
    /**
     * startDownloadService writes the server's message here. On a network failure, only the
     * no-network text is left here. The main thread reads it in onPostExecute, after
     * doInBackground has finished.
     */
    private final StringBuilder mMessage = new StringBuilder();

    public AuthenticateAndStartDownload(Provisional provisional, boolean isPartialContent, AuthenticateUserResponse responseCallback) {
        mProvisional = provisional;
        // True for an issue only partly on the device, so the whole issue is fetched again.
        mForceDownload = isPartialContent;
        mResponseCallback = responseCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return DownloadUtilities.startDownloadService(mProvisional, mMessage, mForceDownload);
        } catch (IOException e) {
            L.w(TAG, "Could not authenticate and start the download", e);
            // Clears anything the failed call already wrote, so the callback gets only the
            // no-network text.
            mMessage.setLength(0);
            mMessage.append(Application.getAppContext().getString(R.string.no_network));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean started) {
        if (mResponseCallback != null) {
            // A null result counts as not started.
            mResponseCallback.onResponse(started != null && started, mMessage.toString());
        }
    }

    public interface AuthenticateUserResponse {
        void onResponse(boolean response, String message);
    }
}
