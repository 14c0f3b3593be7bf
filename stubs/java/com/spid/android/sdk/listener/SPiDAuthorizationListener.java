/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.listener;

import com.spid.android.sdk.exceptions.SPiDException;

import java.io.IOException;

/** The end of a sign-in (token) request. */
public interface SPiDAuthorizationListener {
    void onComplete();

    void onSPiDException(SPiDException exception);

    void onIOException(IOException exception);

    void onException(Exception exception);
}
