/*
 * Stand-in for the Google Analytics v1 SDK for Android (com.google.android.apps.analytics), a jar-only SDK
 * that no package registry serves. Only what GoogleAnalyticsTracker and ReaderReceiver call. Nothing is
 * sent: the stand-in keeps the session, the custom variables and the count of tracked hits.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the Play Store's install referrer and keeps it for the next session. */
public class AnalyticsReceiver extends BroadcastReceiver {
    private static final String PREFERENCES = "google_analytics_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).apply();
        }
    }
}
