/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
 */
package com.spid.android.sdk.request;

import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.reponse.SPiDResponse;

/** A POST to the SPiD API at {@code path}, answered to {@code listener}. */
public class SPiDApiPostRequest extends SPiDRequest {
    private final SPiDRequestListener listener;

    public SPiDApiPostRequest(String path, SPiDRequestListener listener) {
        super("POST", path);
        this.listener = listener;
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
            listener.onComplete(response);
        }
    }
}
