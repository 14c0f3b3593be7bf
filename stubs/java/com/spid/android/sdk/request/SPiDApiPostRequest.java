/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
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
