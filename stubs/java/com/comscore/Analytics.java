/*
 * Stand-in for the comScore Analytics SDK (com.comscore), which cannot be had: no package registry serves
 * it. Only what comscore/ComScoreAnalyticsTracker calls. Nothing is sent anywhere: the stand-in keeps the
 * configuration and the foreground state so the tracker can be followed.
 */
package com.comscore;

import android.content.Context;

/** The SDK's entry point. */
public final class Analytics {
    private static final Configuration CONFIGURATION = new Configuration();
    private static boolean started;
    private static int foregroundCount;

    private Analytics() {
    }

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    /**
     * A fixed string, unlike the SDK, which reports its own release.
     */
    public static String getVersion() {
        return "6.0.0-standin";
    }

    public static synchronized void notifyEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void notifyExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
    }

    public static synchronized boolean isInForeground() {
        return foregroundCount > 0;
    }
}
