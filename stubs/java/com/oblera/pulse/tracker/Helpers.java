/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker;

/** Formats identifiers the way Pulse expects them. */
public final class Helpers {
    private Helpers() {
    }

    /** The user id {@code userId} of the identity realm {@code realm}: {@code sdrn:<realm>:user:<userId>}. */
    public static String formatUserId(String realm, String userId) {
        return "sdrn:" + realm + ":user:" + userId;
    }
}
