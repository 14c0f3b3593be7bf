/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.android.gms.ads;

/** The error codes an ad request ends with. */
public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
