/*
 * Stand-in for Google Mobile Ads (play-services-ads up to 19, which no registry serves): only the
 * members the kiosk's ad card calls. No ad server is reached: every request ends with no fill.
 */
package com.google.ads.mediation.admob;

/** Names the AdMob network, whose extras (e.g. non-personalised ads) a request carries. */
public final class AdMobAdapter {
}
