/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.PulseEnvironment;

import java.util.Collections;

/** Makes the first tracker of an environment. */
public final class PulseTrackerFactory {
    private PulseTrackerFactory() {
    }

    public static PulseTracker create(PulseEnvironment environment) {
        return new PulseTracker(environment, new PulseTracker.Global(), Collections.<Transform>emptyList());
    }
}
