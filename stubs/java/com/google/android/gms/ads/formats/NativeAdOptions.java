/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.android.gms.ads.formats;

/** How native ads are delivered. */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
