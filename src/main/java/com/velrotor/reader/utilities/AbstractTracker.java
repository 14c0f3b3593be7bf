package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

/**
 * Implements every TrackingInterface method as a no-op so a concrete tracker overrides only the
 * events it reports.
 */
public abstract class AbstractTracker implements TrackingInterface {

	@Override
	public void setContext(Context context) {

	}

	@Override
	public void startSession() {

	}

	@Override
	public void stopSession() {

	}

	@Override
	public void forceNewInstance(Context context) {

	}

	@Override
	public void trackActivityStart(Activity activity, boolean isActivityPageVisit) {

	}

	@Override
	public void trackActivityStop(Activity activity, boolean isActivityPageVisitDone) {

	}

	@Override
	public void trackReading(CatalogID catalogID, Section section, int autoScrollId, Navigation navigation, DisplayMetrics displayMetrics) {

	}

	@Override
	public void trackReading(Article article, Section section, final long lastSpreadTimeSpent, final DisplayMetrics displayMetrics) {

	}

	@Override
	public void trackSearch(CatalogID catalogID, String term, Action action, int hits) {

	}

	@Override
	public void trackUrl(CatalogID catalogID, String url, TrackingInterface.Type type, Action action) {

	}

	@Override
	public void trackAd(CatalogID catalogID, Ad advertise, TrackingInterface.Type type, Action action) {

	}

	@Override
	public void trackFeed(RSSListItem rssListItem, TrackingInterface.Type type, Action action, int id) {

	}

	@Override
	public void trackSharing(Article article, Action action) {

	}

	@Override
	public void trackBookmark(Article article, Action action) {

	}
	
	@Override
	public void trackBuyAttempt(String infoMessage) {
		
	}
	
	@Override
	public void trackFeature(TrackingInterface.Type type, Action action, int visioScope, String name) {
		
	}

	@Override
	public void setCustomVariable(int id, String name, String value, int scope) {

	}

	@Override
	public void userLoginChanged() {

	}

	@Override
	public boolean postTrackEvents() {
		// By default nothing is posted, so callers are told no events were sent.
		return false;
	}

	@Override
	public void trackDownload(CatalogID catalogID, String infoMessage) {
		
	}
	
	@Override
	public void trackArchive() {
	}

	// The new layer's events. Each tracker overrides those it reports; the defaults do nothing.

	/** How the app was started. */
	public enum StartingMethods {
		User, PushNotification, DeepLink, Widget
	}

	/** What was shared. */
	public enum Type {
		/**
		 * This nested Type hides TrackingInterface.Type inside this class. That is why the
		 * interface overrides above spell out TrackingInterface.Type.
		 */
		Article, RSS
	}

	/** Where it was shared to. */
	public enum SharingTarget {
		Facebook, GooglePlus, LinkedIn, Mail, SMS, Twitter, Unknown
	}

	/** How a page was zoomed while an article was read. */
	public enum ZoomMethod {
		None, Pinch, DoubleTap
	}

	/** How the reader logged in. */
	public enum LoginMethod {
		/**
		 * The text strings are the values a tracker can report for a login. Renaming a constant
		 * leaves its text unchanged, but editing a text changes what gets reported.
		 */
		Login("login"), SubscriptionNumber("subscription_number"), Voucher("voucher"), Buy("buy"), SPiD("spid");

		private final String text;

		LoginMethod(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Trackers start enabled. Only getTrackerClassInformation reads this flag here, so the no-op
	 * defaults ignore it and a reporting subclass has to check isTrackingEnabled itself.
	 */
	private boolean mTrackingEnabled = true;

	/** Switches the tracker on or off (the user's tracking setting). */
	public void enableTracking(boolean enabled) {
		mTrackingEnabled = enabled;
	}

	public boolean isTrackingEnabled() {
		return mTrackingEnabled;
	}

	/** A line about the tracker for the version screen. */
	public String getTrackerClassInformation() {
		// For a subclass named MyTracker with tracking off this gives "MyTracker (disabled)". An
		// anonymous subclass has an empty simple name.
		return getClass().getSimpleName() + (mTrackingEnabled ? "" : " (disabled)");
	}

	public void applicationStarted(boolean firstStartForApp, StartingMethods startingMethod, boolean firstStartForThisVersion) {
	}

	public void setupTracker(Context context) {
	}

	public void appStarted() {
	}

	public void appClosed() {
	}

	/** Reading of an article started (from the spread or the article view). */
	public void trackEngagementStart(String source, Catalog catalog, Article article, ZoomMethod zoomMethod) {
	}

	/** Reading of an article stopped after this many milliseconds. */
	public void trackEngagementStop(String source, Catalog catalog, Article article, ZoomMethod zoomMethod, long durationMillis) {
	}

	public void trackLogin(ProvisionalKt.ProvisionalItem provisional, LoginMethod loginMethod, boolean success) {
	}

	public void trackPage(Catalog catalog, Section section, int page) {
	}

	/** The app went to the background after a session of this many milliseconds. */
	public void applicationStopped(long sessionDurationMillis) {
	}

	public void applicationDestroyed() {
	}

	public void trackScreenOpening(String screenName) {
	}

	public void trackRSS(FullRSS rssItem) {
	}

	public void trackDeletePublication(Catalog catalog, boolean automatic) {
	}

	/**
	 * This is not an interface override. It adds a boxed catalog id, and the type says whether the
	 * article or the RSS item was shared.
	 */
	public void trackSharing(Integer catalog, Article article, FullRSS rssItem, Type type, SharingTarget target) {
	}

	/** The user was engaged with a screen's content for this many milliseconds. */
	public void trackEngagement(String screenName, long durationMillis) {
	}
}
