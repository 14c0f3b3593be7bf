package com.velrotor.reader.utilities

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import com.velrotor.areader.PulseAnalyticsTracker
import com.velrotor.areader.utilities.statistic.TNSAppSensorTracker
import com.velrotor.areader.utilities.statistic.WebHitsTracker
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.model.content.Ad
import com.velrotor.reader.model.content.Article
import com.velrotor.reader.model.content.CatalogID
import com.velrotor.reader.model.content.FullRSS
import com.velrotor.reader.model.content.RSSListItem
import com.velrotor.reader.model.content.Section
import com.velrotor.reader.model.spread.Navigation
import com.velrotor.reader.comscore.ComScoreAnalyticsTracker
import com.velrotor.reader.utilities.statistic.GoogleAnalyticsTracker
import com.velrotor.reader.utilities.statistic.TrackingInterface

/**
 * The app's one tracker as seen by its screens: it forwards every event to the trackers that are
 * registered with [addTracker] (Google Analytics, Pulse, comScore, ... as the flavour has them).
 *
 * A Kotlin object, so that the new layer's Java (`TrackingUtilities.INSTANCE.x()`) and Kotlin
 * (`TrackingUtilities.x()`) callers and the old layer's `TrackingUtilities.getTracker()` all reach
 * the same instance.
 */
object TrackingUtilities : AbstractTracker() {

    /** How long without user interaction ends an engagement. */
    const val ENGAGEMENT_IDLE_MILLIS = 30_000L

    /**
     * Guarded by its own lock. Events loop over a copy from getTrackers(), so trackers can be
     * added or removed during an event without a ConcurrentModificationException.
     */
    private val listOfTrackers: MutableList<AbstractTracker> = ArrayList()

    private var engagementDurationHandler: EngagementDurationHandler? = null

    /**
     * 0 means no session has started, or the last one has been stopped.
     */
    private var sessionStartMillis = 0L

    /** The old layer's name for this object. */
    @JvmStatic
    fun getTracker(): TrackingUtilities = this

    @JvmStatic
    fun getTrackers(): List<AbstractTracker> = synchronized(listOfTrackers) { ArrayList(listOfTrackers) }

    @JvmStatic
    fun addTracker(tracker: AbstractTracker) = synchronized(listOfTrackers) {
        // Adding a tracker already present does nothing.
        if (!listOfTrackers.contains(tracker)) {
            listOfTrackers.add(tracker)
        }
    }

    @JvmStatic
    fun removeTracker(tracker: AbstractTracker) = synchronized(listOfTrackers) {
        listOfTrackers.remove(tracker)
    }

    /** Removes every tracker (the user switched tracking off). */
    @JvmStatic
    fun clear() {
        synchronized(listOfTrackers) { listOfTrackers.clear() }
        // The current engagement is dropped without being reported.
        engagementDurationHandler = null
    }

    /**
     * Registers the app's trackers (Google Analytics, Pulse, WebHits, TNS, comScore) when the user
     * allows tracking (none otherwise), sets them up for this context and switches them on.
     */
    @JvmStatic
    fun setupTrackers(context: Context) {
        // The preference is read before taking the lock.
        val enabled = AppPrefs.instance().trackingEnabled
        synchronized(listOfTrackers) {
            // The list is rebuilt from scratch, so repeated calls do not duplicate trackers.
            listOfTrackers.clear()
            if (enabled) {
                listOfTrackers.add(GoogleAnalyticsTracker.getInstance(context) as AbstractTracker)
                listOfTrackers.add(PulseAnalyticsTracker.getInstance())
                listOfTrackers.add(WebHitsTracker.getInstance(context) as AbstractTracker)
                listOfTrackers.add(TNSAppSensorTracker.getInstance(context) as AbstractTracker)
                listOfTrackers.add(ComScoreAnalyticsTracker.getInstance())
            }
        }
        // Setup runs on a copy, outside the lock. With tracking off the list is empty, so the loop
        // does nothing.
        for (tracker in getTrackers()) {
            tracker.setupTracker(context)
            tracker.enableTracking(enabled)
        }
    }

    // The old layer's events

    override fun setCustomVariable(index: Int, name: String?, message: String?, scope: Int) =
        getTrackers().forEach { it.setCustomVariable(index, name, message, scope) }

    override fun userLoginChanged() = getTrackers().forEach { it.userLoginChanged() }

    override fun startSession() = getTrackers().forEach { it.startSession() }

    override fun stopSession() = getTrackers().forEach { it.stopSession() }

    override fun appStarted() = getTrackers().forEach { it.appStarted() }

    override fun appClosed() = getTrackers().forEach { it.appClosed() }

    override fun trackActivityStart(activity: Activity?, continueWithPageVisit: Boolean) =
        getTrackers().forEach { it.trackActivityStart(activity, continueWithPageVisit) }

    override fun trackActivityStop(activity: Activity?, completePageVisit: Boolean) =
        getTrackers().forEach { it.trackActivityStop(activity, completePageVisit) }

    override fun trackReading(catalogId: CatalogID?, section: Section?, pageNumber: Int, descriptor: Navigation?, metrics: DisplayMetrics?) =
        getTrackers().forEach { it.trackReading(catalogId, section, pageNumber, descriptor, metrics) }

    /** [startTime] is when the article was shown; the trackers get the seconds it was read. */
    override fun trackReading(article: Article?, section: Section?, startTime: Long, metrics: DisplayMetrics?) {
        for (tracker in getTrackers()) {
            // Without a start time, only trackers whose postTrackEvents() is true get the event,
            // with 0 seconds. Example: a start 12,500 ms ago gives 12, since the division
            // truncates.
            if (startTime > 0 || tracker.postTrackEvents()) {
                val timeShown = if (startTime > 0) (System.currentTimeMillis() - startTime) / 1000 else 0L
                tracker.trackReading(article, section, timeShown, metrics)
            }
        }
    }

    override fun trackSearch(catalogData: CatalogID?, searchText: String?, action: TrackingInterface.Action?, numberOfHits: Int) =
        getTrackers().forEach { it.trackSearch(catalogData, searchText, action, numberOfHits) }

    override fun trackUrl(catalogID: CatalogID?, url: String?, type: TrackingInterface.Type?, action: TrackingInterface.Action?) =
        getTrackers().forEach { it.trackUrl(catalogID, url, type, action) }

    override fun trackAd(catalog: CatalogID?, adEntry: Ad?, type: TrackingInterface.Type?, action: TrackingInterface.Action?) =
        getTrackers().forEach { it.trackAd(catalog, adEntry, type, action) }

    override fun trackFeed(rssFeed: RSSListItem?, type: TrackingInterface.Type?, action: TrackingInterface.Action?, progress: Int) =
        getTrackers().forEach { it.trackFeed(rssFeed, type, action, progress) }

    override fun trackSharing(article: Article?, action: TrackingInterface.Action?) =
        getTrackers().forEach { it.trackSharing(article, action) }

    override fun trackBookmark(article: Article?, action: TrackingInterface.Action?) =
        getTrackers().forEach { it.trackBookmark(article, action) }

    override fun trackBuyAttempt(status: String?) = getTrackers().forEach { it.trackBuyAttempt(status) }

    override fun trackDownload(catalogData: CatalogID?, status: String?) =
        getTrackers().forEach { it.trackDownload(catalogData, status) }

    override fun trackArchive() = getTrackers().forEach { it.trackArchive() }

    override fun forceNewInstance(context: Context?) {
        // Not implemented here
    }

    override fun setupTracker(context: Context?) = getTrackers().forEach { it.setupTracker(context) }

    override fun setContext(context: Context?) {
        // Not implemented here
    }

    // The new layer's events

    override fun applicationStarted(firstStartForApp: Boolean, startingMethod: AbstractTracker.StartingMethods?, firstStartForThisVersion: Boolean) {
        // The start is recorded before forwarding, so applicationStopped can measure the session.
        sessionStartMillis = System.currentTimeMillis()
        getTrackers().forEach { it.applicationStarted(firstStartForApp, startingMethod, firstStartForThisVersion) }
    }

    /** The app went to the background: ends the session that [applicationStarted] began. */
    @JvmStatic
    fun applicationStopped() {
        // Example: a start 90,000 ms ago gives 90,000. Resetting to 0 makes a second stop report
        // 0.
        val duration = if (sessionStartMillis > 0) System.currentTimeMillis() - sessionStartMillis else 0L
        sessionStartMillis = 0L
        // The engagement is reported before the session's stop event.
        endEngagement()
        applicationStopped(duration)
    }

    override fun applicationStopped(sessionDurationMillis: Long) =
        getTrackers().forEach { it.applicationStopped(sessionDurationMillis) }

    override fun applicationDestroyed() = getTrackers().forEach { it.applicationDestroyed() }

    override fun trackScreenOpening(screenName: String?) = getTrackers().forEach { it.trackScreenOpening(screenName) }

    /** An RSS item was opened: reports it and starts measuring the reader's engagement with it. */
    override fun trackRSS(rssItem: FullRSS?) {
        getTrackers().forEach { it.trackRSS(rssItem) }
        // startEngagement first reports any engagement already running.
        startEngagement("RSS")
    }

    override fun trackDeletePublication(catalog: Catalog?, automatic: Boolean) =
        getTrackers().forEach { it.trackDeletePublication(catalog, automatic) }

    override fun trackSharing(catalog: Int?, article: Article?, rssItem: FullRSS?, type: AbstractTracker.Type?, target: AbstractTracker.SharingTarget?) =
        getTrackers().forEach { it.trackSharing(catalog, article, rssItem, type, target) }

    override fun trackEngagement(screenName: String?, durationMillis: Long) =
        getTrackers().forEach { it.trackEngagement(screenName, durationMillis) }

    /** Starts measuring the user's engagement with a screen, ending the one before. */
    @JvmStatic
    fun startEngagement(screenName: String): EngagementDurationHandler {
        // The previous engagement is reported before it is replaced, so none is silently lost.
        endEngagement()
        return EngagementDurationHandler(screenName).also { engagementDurationHandler = it }
    }

    /** Ends the current engagement, if any, and reports its duration. */
    @JvmStatic
    fun endEngagement() {
        val handler = engagementDurationHandler ?: return
        // The handler is cleared before reporting, so each engagement is reported once.
        engagementDurationHandler = null
        trackEngagement(handler.screenName, handler.engagedMillis)
    }

    /** The current engagement, or null. */
    @JvmStatic
    fun getEngagementDurationHandler(): EngagementDurationHandler? = engagementDurationHandler

    /**
     * Measures how long the user is engaged with a screen: the time from its start to the last
     * interaction, where a pause longer than [ENGAGEMENT_IDLE_MILLIS] counts only up to it.
     */
    class EngagementDurationHandler(val screenName: String) {
        private var engaged = 0L
        /**
         * Measuring starts when the handler is created.
         */
        private var lastInteraction = System.currentTimeMillis()

        /** The user interacted with the screen. */
        @Synchronized
        fun resetEngagementTimer() {
            val now = System.currentTimeMillis()
            // Example: with interactions at 10 s and 70 s after the start, engaged is 10,000 +
            // min(60,000, 30,000) = 40,000 ms.
            engaged += minOf(now - lastInteraction, ENGAGEMENT_IDLE_MILLIS)
            lastInteraction = now
        }

        val engagedMillis: Long
            /**
             * Includes the time since the last interaction, capped the same way. Reading does not
             * move lastInteraction.
             */
            @Synchronized get() = engaged + minOf(System.currentTimeMillis() - lastInteraction, ENGAGEMENT_IDLE_MILLIS)
    }
}
