/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

/** The properties every event carries: its provider, the tracker's identity and the client. */
public class TrackerEventProperties implements Transform {

    @Override
    public JsonObject apply(JsonObject event, PulseEnvironment environment) {
        if (!event.has("provider")) {
            JsonObject provider = new JsonObject();
            provider.addProperty("@type", "Organization");
            provider.addProperty("@id", environment.getProviderProperties().getId());
            provider.addProperty("product", environment.getProviderProperties().getProduct());
            event.add("provider", provider);
        }
        if (!event.has("actor")) {
            event.add("actor", new JsonObject());
        }
        if (!event.has("tracker")) {
            JsonObject tracker = new JsonObject();
            tracker.addProperty("name", "Pulse Android SDK");
            tracker.addProperty("type", "Android");
            event.add("tracker", tracker);
        }
        return event;
    }
}
