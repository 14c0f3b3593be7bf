/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

/** A native ad's assets. */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Uri getUri();
    }
}
