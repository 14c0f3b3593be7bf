/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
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
