/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.android.gms.ads;

/** Told how an ad request ended and what the reader does with the ad. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
