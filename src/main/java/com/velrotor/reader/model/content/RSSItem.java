/*
 * Holds one headline of the text RSS feed (title, url, published) with value equality against any
 * RSSListItem. getRSSItems downloads the feed into a private file when the stored time has
 * expired, then parses the local file with RSSParser. Unlike RSSImageItem, the time is saved only
 * when a download happened and the parser found items, so an empty feed is fetched again on the
 * next call.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.parsers.RSSParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class RSSItem implements RSSListItem, Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = RSSItem.class.toString();
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String PUBLISHED = "published";

	protected final String title;
	protected final String url;
	protected final String published;

	public RSSItem(String title, String url, String published) {
		this.title = title;
		this.url = url;
		this.published = published;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPublished() {
		return published;
	}

	@Override
	public String getPublishedTime() {
	    // Keeps the leading space, so "yyyy-MM-dd HH:mm" gives " HH:mm". A space at index 0 or no
	    // space gives "", and a null published throws here, unlike getPublishedDate.
	    int indexOfSpace = getPublished().indexOf(' ');
	    return indexOfSpace > 0 ? getPublished().substring(indexOfSpace) : "";
	}

	@Override
	public String getCategory() {
	    return "";
	}

	/**
	 * The date part of {@link #getPublished()} ("yyyy-MM-dd" of "yyyy-MM-dd HH:mm"), as the kiosk
	 * compares it with publication dates.
	 */
	public String getPublishedDate() {
		if (published == null) {
			return "";
		}
		// A leading space (index 0) counts as no date split, so the whole string is returned.
		int indexOfSpace = published.indexOf(' ');
		return indexOfSpace > 0 ? published.substring(0, indexOfSpace) : published;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		// Compares published, title and url null-safely against the RSSListItem getters, so any
		// implementation with the same three values is equal; hashCode uses the same fields.
		boolean equal = true;
		if (this != o) {
			if (!(o instanceof RSSListItem)) {
				equal = false;
			} else {
				RSSListItem rssItem = (RSSListItem) o;
				equal = (published != null ? published.equals(rssItem.getPublished()) : rssItem.getPublished() == null);
				equal = equal &&(title != null ? title.equals(rssItem.getTitle()) : rssItem.getTitle() == null);
				equal = equal &&(url != null ? url.equals(rssItem.getUrl()) : rssItem.getUrl() == null);
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (published != null ? published.hashCode() : 0);
		return result;
	}

	public static List<RSSItem> getRSSItems(Context context) throws IOException {
		long lastRSSXMLDownloadTime = ReaderPreferenceUtilities.getPreferencesLong("com.velrotor.reader.rss_xml_last_downloaded_key");
		int rssXMLReDownloadPeriod = context.getResources().getInteger(R.integer.rss_xml_re_download_period);
		boolean downloaded = false;
		// The flag tells loadRSSItems whether this call fetched a file, which is the only case
		// where the time may be saved.
		if (lastRSSXMLDownloadTime < System.currentTimeMillis() - rssXMLReDownloadPeriod) {
			downloadRSSItems(context);
			downloaded = true;
		}
		return loadRSSItems(context, downloaded);
	}

	public static void downloadRSSItems(Context context) throws IOException {
		String url = context.getString(R.string.url_rss);
		// With no configured URL nothing is fetched, and the load reads whatever file is already
		// cached.
		if (url != null && url.length() != 0) {
			InputStream is = URLHelper.getInputStream(url);
			String localRSSFileName = context.getString(R.string.local_url_rss_xml);
			FileOutputStream fos = context.openFileOutput(localRSSFileName, Context.MODE_PRIVATE);
			StreamHandling.writeData(context, fos, is);
		}
	}

	private static List<RSSItem> loadRSSItems(Context context, boolean downloaded) throws IOException {
		String localRSSFileName = context.getString(R.string.local_url_rss_xml);
		InputStream is = context.openFileInput(localRSSFileName);
		RSSParser parser = new RSSParser(is, context);
		// The time is saved only when the fresh file holds items, so an empty download is retried
		// on the next call.
		if(downloaded && parser.hasRssItems()) {
			ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.rss_xml_last_downloaded_key", System.currentTimeMillis());
		}
		return parser.getRSSItems();
	}
}
