/*
 * Stand-in for the TNS/Kantar "spring" app-sensor library (de.ixravan.mobile), which no package registry
 * serves. Only what the flavour's TNSAppSensorTracker calls. Nothing is sent: each commit is kept in
 * memory (the last few) so the tracker's calls can be followed.
 */
package de.ixravan.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A measurement of one site and application: commits events such as {@code ac=spring.STARTED}. */
public class SpringMobile {
    private static final int KEPT = 50;
    private static final List<Map<String, Object>> COMMITTED = new ArrayList<>();

    private final String site;
    private final String application;

    public SpringMobile(String site, String application, Context context) {
        this.site = site;
        this.application = application;
    }

    public String getSite() {
        return site;
    }

    public String getApplication() {
        return application;
    }

    /** Records one event with its data. */
    public void commit(Map<String, Object> data) {
        Map<String, Object> event = new HashMap<>(data);
        event.put("site", site);
        event.put("application", application);
        synchronized (COMMITTED) {
            COMMITTED.add(event);
            if (COMMITTED.size() > KEPT) {
                COMMITTED.remove(0);
            }
        }
    }

    /** The last events committed. */
    public static List<Map<String, Object>> getCommitted() {
        synchronized (COMMITTED) {
            return new ArrayList<>(COMMITTED);
        }
    }
}
