/*
 * Stand-in for the Google Analytics v1 SDK for Android (com.google.android.apps.analytics), a jar-only SDK
 * that no package registry serves. Only what GoogleAnalyticsTracker and ReaderReceiver call. Nothing is
 * sent: the stand-in keeps the session, the custom variables and the count of tracked hits.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The SDK's one tracker: sessions, activity starts and stops, page views and events. */
public final class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    private Context context;
    private boolean sessionStarted;
    private int activitiesStarted;
    private int hits;
    private final Map<Integer, String> customVariables = new HashMap<>();

    private EasyTracker() {
    }

    public static EasyTracker getTracker() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public synchronized void startNewSession() {
        sessionStarted = true;
    }

    public synchronized void stopSession() {
        sessionStarted = false;
    }

    public synchronized boolean isSessionStarted() {
        return sessionStarted;
    }

    public synchronized void trackActivityStart(Activity activity) {
        if (activitiesStarted++ == 0) {
            sessionStarted = true;
        }
    }

    public synchronized void trackActivityStop(Activity activity) {
        if (activitiesStarted > 0 && --activitiesStarted == 0) {
            sessionStarted = false;
        }
    }

    public synchronized void setCustomerVar(int index, String name, String value, int scope) {
        customVariables.put(index, name + "=" + value);
    }

    public synchronized void trackPageView(String page) {
        hits++;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        hits++;
    }

    public synchronized int getHitCount() {
        return hits;
    }
}
