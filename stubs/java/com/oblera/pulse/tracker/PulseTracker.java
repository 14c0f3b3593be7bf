/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks events. A tracker is immutable: {@link #update} gives a new tracker with one more transform;
 * all trackers of one environment share its {@link Global} settings and its event log.
 */
public class PulseTracker {
    private static final int KEPT = 100;

    /** Settings shared by all trackers of one environment. */
    public static class Global {
        private boolean trackingEnabled = true;
        final List<JsonObject> events = new ArrayList<>();

        public synchronized Global enableTracking(boolean enabled) {
            trackingEnabled = enabled;
            return this;
        }

        public synchronized boolean isTrackingEnabled() {
            return trackingEnabled;
        }
    }

    private final PulseEnvironment environment;
    private final Global global;
    private final List<Transform> transforms;

    PulseTracker(PulseEnvironment environment, Global global, List<Transform> transforms) {
        this.environment = environment;
        this.global = global;
        this.transforms = Collections.unmodifiableList(new ArrayList<>(transforms));
    }

    public PulseTracker update(Transform transform) {
        List<Transform> more = new ArrayList<>(transforms);
        more.add(transform);
        return new PulseTracker(environment, global, more);
    }

    public PulseTracker update(TrackerEventProperties properties) {
        return update((Transform) properties);
    }

    public Global global() {
        return global;
    }

    /** Sends the events waiting (none wait here: each is kept when tracked). */
    public void track() {
    }

    /** Tracks one event, run through the tracker's transforms. */
    public void track(JsonObject event) {
        synchronized (global) {
            if (!global.isTrackingEnabled()) {
                return;
            }
        }
        JsonObject transformed = event.deepCopy();
        for (Transform transform : transforms) {
            transformed = transform.apply(transformed, environment);
        }
        synchronized (global) {
            global.events.add(transformed);
            if (global.events.size() > KEPT) {
                global.events.remove(0);
            }
        }
    }

    /** The last events tracked. */
    public List<JsonObject> getTrackedEvents() {
        synchronized (global) {
            return new ArrayList<>(global.events);
        }
    }
}
