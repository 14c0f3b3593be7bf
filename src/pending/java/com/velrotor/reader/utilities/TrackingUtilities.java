/*
 * Fans each analytics event out to every registered TrackingInterface in the order the trackers
 * were added. getTracker lazily creates one shared instance, and addTracker and removeTracker
 * manage its list, ignoring duplicates as judged by equals. Most overrides loop over getTrackers
 * and forward the same arguments, while the article trackReading turns a start timestamp into
 * seconds shown and may skip trackers. setupTracker reaches only trackers that are already added,
 * so trackers should be registered before it is called.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.util.ArrayList;
import java.util.List;

public class TrackingUtilities extends AbstractTracker {

    private final String TAG = TrackingUtilities.class.toString();
    private static TrackingUtilities tracker = null;
    /**
     * Holds the registered trackers in insertion order; every forwarding method iterates over this
     * list.
     */
    private List<TrackingInterface> listOfTrackers = new ArrayList<>();

    public static TrackingUtilities getTracker() {
        // The instance is created on the first request and reused on every later one.
        if (tracker == null) {
            tracker = new TrackingUtilities();
        }
        return tracker;

    }

    private TrackingUtilities() {
        // Ensure instantiation through the getTracker method
    }

    public List<TrackingInterface> getTrackers(){
        if (listOfTrackers == null) {
            throw new UnsupportedOperationException(
                    "Trying to access an analytics tracker which hasn't been setup");
        }
        // Returns the live list rather than a copy, so changes made by callers affect which
        // trackers receive later events.
        return this.listOfTrackers;
    }

    public void addTracker(TrackingInterface tracker) {
        // contains uses equals, so adding the same tracker twice keeps one entry, and that tracker
        // receives each event once.
        if (!listOfTrackers.contains(tracker)) {
            listOfTrackers.add(tracker);
        }
    }

    public void removeTracker(TrackingInterface tracker) {
        // Removing a tracker that was never added does nothing.
        if (listOfTrackers.contains(tracker)) {
            listOfTrackers.remove(tracker);
        }
    }

    @Override
    public void setCustomVariable(int index, String name, String message, int scope) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.setCustomVariable(index, name, message, scope);
        }
    }

    @Override
    public void userLoginChanged() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.userLoginChanged();
        }
    }

    @Override
    public void startSession() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.startSession();
        }
    }

    @Override
    public void stopSession() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.stopSession();
        }
    }

    @Override
    public void appStarted() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.appStarted();
        }
    }

    @Override
    public void appClosed() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.appClosed();
        }
    }

    @Override
    public void trackActivityStart(Activity activity, boolean continueWithPageVisit) {
        // Activity lifecycle flags are passed through untouched, so each tracker decides what
        // continueWithPageVisit and completePageVisit mean.
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackActivityStart(activity, continueWithPageVisit);
        }
    }

    @Override
    public void trackActivityStop(Activity activity, boolean completePageVisit) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackActivityStop(activity, completePageVisit);
        }
    }

    @Override
    public void trackReading(CatalogID catalogId, Section section, int pageNumber, Navigation descriptor, DisplayMetrics metrics) {
        for (TrackingInterface tracker : getTrackers()) {
            // Page reading is forwarded with the page number and metrics unchanged; unlike the
            // article overload below, no tracker is skipped.
            tracker.trackReading(catalogId, section, pageNumber, descriptor, metrics);
        }
    }

    @Override
    public void trackReading(Article article, Section section, long startTime, DisplayMetrics metrics) {
        for (TrackingInterface tracker : getTrackers()) {
            // A tracker receives the event when a positive start time was recorded, or when it
            // asks for events through postTrackEvents.
            if (startTime > 0 || tracker.postTrackEvents()) {
                // Elapsed milliseconds become whole seconds by integer division, so a start 4500
                // ms ago gives 4.
                long timeShown = (System.currentTimeMillis() - startTime) / 1000;
                tracker.trackReading(article, section, timeShown, metrics);
            }
        }
    }

    @Override
    public void trackSearch(CatalogID catalogData, String searchText, TrackingInterface.Action action, int numberOfHits) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackSearch(catalogData, searchText, action, numberOfHits);
        }
    }

    @Override
    public void trackUrl(CatalogID catalogID, String url, TrackingInterface.Type type, TrackingInterface.Action activity) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackUrl(catalogID, url, type, activity);
        }
    }

    @Override
    public void trackAd(CatalogID catalog, Ad adEntry, TrackingInterface.Type type, TrackingInterface.Action action) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackAd(catalog, adEntry, type, action);
        }
    }

    @Override
    public void trackFeed(RSSListItem rssFeed, TrackingInterface.Type type, TrackingInterface.Action action, int progress) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackFeed(rssFeed, type, action, progress);
        }
    }

    @Override
    public void trackSharing(Article article, TrackingInterface.Action action) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackSharing(article,action);
        }
    }

    @Override
    public void trackBookmark(Article article, TrackingInterface.Action action) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackBookmark(article,action);
        }
    }

    @Override
    public void trackBuyAttempt(String status) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackBuyAttempt(status);
        }
    }

    @Override
    public void trackDownload(CatalogID catalogData, String status) {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackDownload(catalogData, status);
        }
    }

    @Override
    public void trackArchive() {
        for (TrackingInterface tracker : getTrackers()) {
            tracker.trackArchive();
        }
    }

    @Override
    public void forceNewInstance(Context context) {
        // Not implemented here
    }

    @Override
    public void setupTracker(Context context) {
        // Each tracker registered at this moment gets the context; trackers added later are not
        // set up by this call.
        for (TrackingInterface tracker : getTrackers()) {
            tracker.setupTracker(context);
        }
    }

    @Override
    public void setContext(Context context) {
        // Not implemented here
    }

    public void postTrackEvent() {
        List<TrackingInterface> localTrackers = getTrackers();
        for (TrackingInterface tx : localTrackers) {
        }
    }

}
