package com.velrotor.reader.utilities.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;

/**
 * The tracking interface allows you to track the app usage.
 *
 */
public interface TrackingInterface {

    /**
     * The type to track
     */
    enum Type {
        /**
         * The text, not the constant name, goes into category strings. Renaming a constant leaves
         * sent data alone, while changing its text changes every category built from it.
         */
        Ad("Ad"),
        Article("Article"),
        BookmarkArticle("Bookmark - Article"),
        BookmarkPage("Bookmark - Page"),
        Feed("Feed"),
        Page("Page"),
        Interstitial("Interstitial"),
        Search("Search"),
        Splash("Splash"),
        Download("Download"),
        HotspotExternal("Hotspot - External"),
        HotspotInternal("Hotspot - Internal"),
        SharingArticle("Sharing - Article"),
        SharingRSS("Sharing - RSS"),
        Feature("Feature");


        /**
         * Set once per constant and read through getText when categories are formatted.
         */
        final String text;

        Type(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * The scope of the custom variable.
     */
    enum Scope {
        /**
         * This number is the scope level passed to setCustomVariable. Session (2) is used for the
         * reader and app slots, and Page (3) for publication title and orientation.
         */
        Visitor(1),
        Session(2),
        Page(3);

        public int value;

        Scope(int value) {
            this.value = value;
        }
    }

    /**
     * The action to track.
     */
    enum Action {
        /**
         * getText() is sent as the event action, so each constant's text, not its name, appears in
         * the data; Unknown sends "Unknown android".
         */
        Click("Click"), Impression("Impression"), Normal("Normal"), Limited("Limited"), Current("Current"), Archive("Archive"), Local("Local"), Cloud("Cloud"), Viewed("Viewed"), Unknown("Unknown android");

        /**
         * Fixed per constant; the Google Analytics tracker passes it straight through as the event
         * action string.
         */
        final String text;

        Action(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Request setup of the tracker.
     * <p/>
     * This is where the tracker should be initialized.
     *
     * @param context the Android application context used to setup the tracker.
     */
    void setupTracker(Context context);

    /**
     * Force a new instance of the tracker instance.
     * <p/>
     * For example due to a change in a preference used by the tracker.
     *
     * @param context the Android application context used to setup the tracker.
     */
    void forceNewInstance(Context context);

    /**
     * Sets the Android context used by the tracker.
     *
     * @param context the Android application context used by the tracker.
     */
    void setContext(Context context);

    /**
     * Request that want to the track the page started.
     *
     * @param object    the object that we want to track.
     * @param firstPage true to start tracking a page visit, false to stop the current one.
     */
    void trackActivityStart(Activity object, boolean firstPage);

    /**
     * Request that want to the track the page ended.
     *
     * @param object   the object that we want to track.
     * @param lastPage set to true if the page visit is done.
     */
    void trackActivityStop(Activity object, boolean lastPage);

    /**
     * Request that we want to track a Session (start).
     */
    void startSession();

    /**
     * Request that we want to track a Session (stop).
     */
    void stopSession();

    /**
     * Request that we want to track the purchase.
     *
     * @param data Optional data containing the purchased.
     */
    void trackBuyAttempt(String data);

    /**
     * Request that we want to track a download.
     *
     * @param catalogID the library ID for the item.
     * @param data      optional data that give more information about the download. Such as event, trigger, etc.
     */
    void trackDownload(CatalogID catalogID, String data);

    /**
     * Request that we want to track a reading (e.g. single page of a variant).
     *
     * @param catalogID     the library data about the item.
     * @param section       (ignored)
     * @param page          the page data.
     * @param navigation    the navigation method used.
     * @param displayMetrics (optional) the resolution used.
     */
    void trackReading(CatalogID catalogID, Section section, int page, Navigation navigation, DisplayMetrics displayMetrics);

    /**
     * Request that we want to track a reading (e.g. single article in a variant).
     *
     * @param article       the article data.
     * @param section       (ignored)
     * @param timeSpent     time spent on the article.
     * @param displayMetrics (optional) the resolution used.
     */
    void trackReading(Article article, Section section, long timeSpent, DisplayMetrics displayMetrics);

    /**
     * Request that we want to track a feature.
     * <p/>
     * This could be the use of a feature, etc.
     *
     * @param type      the type to track.
     * @param action    the action to track
     * @param timeSpent time spent on the action.
     * @param data      data describing the feature.
     */
    void trackFeature(Type type, Action action, int timeSpent, String data);

    /**
     * Request that we want to track an URL
     *
     * @param catalogID the catalog ID
     * @param url       the URL.
     * @param type      the type to be track.
     * @param action    the action.
     */
    void trackUrl(CatalogID catalogID, String url, Type type, Action action);

    /**
     * Request that we want to track an advertisement.
     *
     * @param catalogID the catalog ID
     * @param ad        the advertisement item.
     * @param type      the type to be track.
     * @param action    the action.
     */
    void trackAd(CatalogID catalogID, Ad ad, Type type, Action action);

    /**
     * Request that we want to track a user login status.
     */
    void userLoginChanged();

    /**
     * Request that we want to track an article shared on a social media.
     *
     * @param article the article data.
     * @param action  the action.
     */
    @SuppressWarnings("unused")
    void trackSharing(Article article, Action action);

    /**
     * Request that we want to track an Article Bookmark status.
     *
     * @param article the article data.
     * @param action  the action.
     */
    @SuppressWarnings("unused")
    void trackBookmark(Article article, Action action);

    /**
     * Request that we want to track a search.
     *
     * @param catalogID   the catalog ID
     * @param searchQuery the search text used.
     * @param action      the action.
     * @param length      the length of the search result.
     */
    @SuppressWarnings("unused")
    void trackSearch(CatalogID catalogID, String searchQuery, Action action, int length);

    /**
     * Request that we want to track an RSS feed.
     *
     * @param feed      the RSS data.
     * @param type      the type to be tracked.
     * @param action    the action.
     * @param timeShown the time the item was shown.
     */
    @SuppressWarnings("unused")
    void trackFeed(RSSListItem feed, Type type, Action action, int timeShown);

    /**
     * Request that we want to track a archive action.
     */
    void trackArchive();

    /**
     * Sets a custom variable used by the tracker.
     *
     * @param id    the ID value.
     * @param name  the name identifer.
     * @param value the value.
     * @param level the scope.
     */
    void setCustomVariable(int id, String name, String value, int level);

    /**
     * Notify that you want all data to be posted/uploaded.
     *
     * @return if the data were posted.
     */
    @SuppressWarnings("unused")
    boolean postTrackEvents();

    /**
     * A tracker that ignores all requests; used when Google Analytics tracking is disabled.
     */
    class AnalyticsTrackerProxy implements TrackingInterface {

        /**
         * Private, so instances come only from newInstance.
         */
        private AnalyticsTrackerProxy() {
        }

        /**
         * Return an analytics tracking proxy.
         *
         * @param toTrack ignored.
         * @return The proxy instance.
         */
        @SuppressWarnings("unused")
        public static TrackingInterface.AnalyticsTrackerProxy newInstance(String toTrack) {
            // Returns a new object on each call; the argument plays no part in it.
            return new AnalyticsTrackerProxy();
        }

        /**
         * Activity visits are not recorded, so there is no start and stop pairing to keep here.
         */
        @Override
        public void trackActivityStart(Activity object, boolean firstPage) {
            // Ignored
        }

        @Override
        public void trackActivityStop(Activity object, boolean lastPage) {
            // Ignored
        }

        /**
         * Both reading overloads drop their input, including the optional display metrics.
         */
        @Override
        public void trackReading(CatalogID catalogID, Section section, int page, Navigation navigation, DisplayMetrics displayMetrics) {
            // Ignored
        }

        @Override
        public void trackReading(Article article, Section section, long timeSpent, DisplayMetrics displayMetrics) {
            // Ignored
        }

        @Override
        public void trackBuyAttempt(String data) {
            // Ignored
        }

        @Override
        public void trackDownload(CatalogID catalogID, String data) {
            // Ignored
        }

        @Override
        public void trackSearch(CatalogID catalogData, String query, TrackingInterface.Action action, int length) {
            // Ignored
        }

        @Override
        public void trackUrl(CatalogID catalogID, String url, TrackingInterface.Type type, TrackingInterface.Action action) {
            // Ignored
        }

        @Override
        public void trackAd(CatalogID catalogID, Ad ad, TrackingInterface.Type type, TrackingInterface.Action action) {
            // Ignored
        }

        /**
         * False tells callers nothing was posted, unlike the Google Analytics tracker, which
         * always returns true.
         */
        @Override
        public boolean postTrackEvents() {
            return false; // Ignored.
        }

        @Override
        public void userLoginChanged() {
            // Ignored
        }

        @Override
        public void trackFeed(RSSListItem feed, TrackingInterface.Type type, TrackingInterface.Action action, int timeShown) {
            // Ignored
        }

        @Override
        public void trackFeature(TrackingInterface.Type type, TrackingInterface.Action action, int timeSpent, String data) {
            // Ignored
        }

        @Override
        public void trackSharing(Article article, TrackingInterface.Action action) {
            // Ignored
        }

        @Override
        public void trackBookmark(Article article, TrackingInterface.Action action) {
            // Ignored
        }

        @Override
        public void trackArchive() {
            // Ignored
        }

        /**
         * With no session ever started, stopping one has nothing to end.
         */
        @Override
        public void stopSession() {
            // Ignored
        }

        /**
         * Does nothing, so once the shared field in GoogleAnalyticsTracker holds this proxy, its
         * getInstance keeps returning the proxy after calling this method.
         */
        @Override
        public void setupTracker(Context context) {
            // Ignored
        }

        /**
         * Does nothing. Switching back to real tracking needs forceNewInstance on a
         * GoogleAnalyticsTracker object, because getInstance keeps handing out this proxy.
         */
        @Override
        public void forceNewInstance(Context context) {
            // Ignored
        }

        @Override
        public void setContext(Context context) {
            // Ignored
        }

        @Override
        public void startSession() {
            // Ignored
        }

        /**
         * Values are not stored, so the slot numbers and scope levels used elsewhere have no
         * effect here.
         */
        @Override
        public void setCustomVariable(int id, String name, String value, int level) {
            // Ignored
        }

        /**
         * appStarted and appClosed are declared after this class in the interface, yet still have
         * to be implemented here.
         */
        @Override
        public void appStarted() {
            // Ignored
        }

        @Override
        public void appClosed() {
            // Ignored
        }
    }

    /**
     * Request that we want to track the app has been started.
     */
    void appStarted();

    /**
     * Request that we want to track the app has been closed.
     */
    void appClosed();
}
