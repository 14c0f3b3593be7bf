/*
 * Reports article reads and downloads for signed-in SPiD users by sending HTTP GETs to URLs
 * formatted from string resources; app start and close send nothing. A single lazily created
 * instance keeps the context from its first use, and the URL templates and the preferences lookup
 * depend on it. Reads are sent through HttpGetAsyncTask, while downloads call SimpleHttpClient.GET
 * directly on the caller's thread.
 */
package com.velrotor.areader.utilities.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.velrotor.reader.Application;
import com.velrotor.areader.utilities.HttpGetAsyncTask;
import com.velrotor.areader.utilities.SimpleHttpClient;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.spid.SPiDUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import no.norbevex.reader.R;

public class WebHitsTracker extends AbstractTracker {

	private static final String TAG = WebHitsTracker.class.toString();

	private static TrackingInterface _instance;
	private Context context;

	private WebHitsTracker(Context context) {
		this.setupTracker(context);
	}

	public static TrackingInterface getInstance(Context context) {
		if (WebHitsTracker._instance == null) {
			WebHitsTracker._instance = new WebHitsTracker(context);
		}
		return WebHitsTracker._instance;
	}

	@Override
	public void setupTracker(Context context) {
		this.context = context;
	}

	@Override
	public void appStarted() {
		// Nothing to do
	}

	@Override
	public void appClosed() {
		// Nothing to do
	}

	@SuppressWarnings("unused")
	@Override
	public void trackReading(Article article, Section section,
			final long timeSpentOnCurrentPage, DisplayMetrics dpMetrics) {
		// Only logged-in SPiD users are reported
		final String spiduserid = getSpidUserId();
		// A missing token gives null, and an empty user id counts as signed out; in either case
		// nothing is sent.
		if (spiduserid != null && !spiduserid.equals("")) {

			// Five arguments are passed in this order: user id, article external id, product code,
			// version name, platform.
			String url = String.format(context.getResources().getString(
					R.string.webhits_article_read_url), spiduserid,
					article.getExternalId(), getSpidProductCode(),
					getVelrotorVersionCode(), getPlatform());

			new HttpGetAsyncTask().execute(url);

		}

	}

	@Override
	public void trackDownload(CatalogID catalogID, String reason) {
		// Only logged-in SPiD users are reported
		final String spiduserid = getSpidUserId();
		if (spiduserid != null && !spiduserid.equals("")) {

			// Unlike reads, the download template gets four arguments, with no catalog or reason.
			String url = String.format(context.getResources().getString(
					R.string.webhits_download_url), spiduserid,
					getSpidProductCode(), getVelrotorVersionCode(),
					getPlatform());

			SimpleHttpClient.GET(url);

		}
	}

	private String getVelrotorVersionCode() {
		return com.velrotor.reader.Application.getVersionName();
	}

	private String getSpidUserId() {
		SPiDAccessToken SPiDToken = com.velrotor.reader.spid.SPiDUtilities
				.getClient().getAccessToken();
		if (SPiDToken == null) {
			return null;
		} else {
			return SPiDToken.getUserID();
		}
	}

	private String getPlatform() {
		// If the screen size name were large and the release 13, this gives Android_large_13.
		return String.format("%s_%s_%s", "Android", Screen.getScreenSize()
				.getName(), Build.VERSION.RELEASE);
	}

	public String getSpidProductCode() {
		SharedPreferences preferences = context.getSharedPreferences(
				"user_preferences", Context.MODE_PRIVATE);
		// Falls back to the literal missingId when the preference was never stored, so the URL
		// always gets a product code.
		String spidProdId = preferences.getString("user_data_custom_spid_product_id","missingId");
		return spidProdId;
	}

}
