/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.exceptions;

/** A request that SPiD refused, or could not answer. */
public class SPiDException extends RuntimeException {
    public SPiDException(String message) {
        super(message);
    }

    public SPiDException(String message, Throwable cause) {
        super(message, cause);
    }
}
