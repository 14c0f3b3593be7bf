/*
 * Runs user validation as an AsyncTask. doInBackground asks ValidateFactory for a provider and
 * calls validateUser. onPostExecute, which runs on the UI thread, passes the response to the
 * callback and shows a toast when access is granted. Like any AsyncTask, an instance can be
 * executed only once.
 */
package com.velrotor.reader.activityhelper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

public class ValidateUser extends AsyncTask<Void, Void, ValidationResponse> {

    private static final String TAG = ValidateUser.class.toString();
    private final ValidateUserResponse mResponseCallback;
    /**
     * responseCallback may be null; then the result only drives the toast.
     */
    public ValidateUser(ValidateUserResponse responseCallback) {
        mResponseCallback = responseCallback;
    }

    @Override
    protected ValidationResponse doInBackground(Void... params) {
        ValidationResponse vr = ValidateFactory.getValidationProvider().validateUser();
        L.d(TAG, "Validation response: " + vr);
        return vr;
    }

    @Override
    protected void onPostExecute(ValidationResponse validationResponse) {
        if (validationResponse != null) {
            if (mResponseCallback != null) {
                mResponseCallback.onResponse(validationResponse);
            }

            boolean accessGranted = validationResponse.isValidationSucceded();
            // getMessage must not return null, because the StringBuilder constructor throws on
            // null.
            StringBuilder userMessage = new StringBuilder(validationResponse.getMessage());

            String loginSuccessMessage = Application.getAppContext().getResources().getString(R.string.login_successfull);
            // On success, a non-empty login_successfull string wins. Otherwise the server message
            // is shown with long duration, so an empty success string and the message Welcome
            // shows Welcome. Nothing is shown when access is denied.
            if (accessGranted) {
                if (loginSuccessMessage.length() > 0) {
                    Toast.makeText(Application.getAppContext(), loginSuccessMessage, Toast.LENGTH_SHORT).show();
                }
                else if (userMessage.length() > 0) {
                    Toast.makeText(Application.getAppContext(), userMessage.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public interface ValidateUserResponse {
        void onResponse(ValidationResponse validationResponse);
    }
}
