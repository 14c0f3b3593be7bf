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
	public void trackUrl(CatalogID catalogID, String url, Type type, Action action) {

	}

	@Override
	public void trackAd(CatalogID catalogID, Ad advertise, Type type, Action action) {

	}

	@Override
	public void trackFeed(RSSListItem rssListItem, Type type, Action action, int id) {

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
	public void trackFeature(Type type, Action action, int visioScope, String name) {
		
	}

	@Override
	public void setCustomVariable(int id, String name, String value, int scope) {

	}

	@Override
	public void userLoginChanged() {

	}

	@Override
	public boolean postTrackEvents() {
		return false;
	}

	@Override
	public void trackDownload(CatalogID catalogID, String infoMessage) {
		
	}
	
	@Override
	public void trackArchive() {
	}
}
