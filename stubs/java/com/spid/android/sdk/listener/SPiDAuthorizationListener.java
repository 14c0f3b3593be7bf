/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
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
