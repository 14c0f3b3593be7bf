/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker.environment;

/** The tracked application: its package and version. */
public class ApplicationProperties {
    private final String packageName;
    private final String versionName;
    private final int versionCode;

    public ApplicationProperties(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
