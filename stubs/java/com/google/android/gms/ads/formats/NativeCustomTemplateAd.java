/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.android.gms.ads.formats;

/** A native ad of a custom template: its assets by name. */
public interface NativeCustomTemplateAd {

    NativeAd.Image getImage(String assetName);

    CharSequence getText(String assetName);

    void performClick(String assetName);

    /** Told when an ad of the template has loaded. */
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    /** Told when an asset of the ad is clicked. */
    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
