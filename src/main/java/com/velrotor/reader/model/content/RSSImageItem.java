/*
 * Holds one entry of the RSS image feed and gives its online and local image locations for
 * ImageContainer. getRSSItems re-downloads the feed into a private file when the stored download
 * time is older than the configured period, then always parses that local file with
 * RSSImageParser.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.parsers.RSSImageParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class RSSImageItem implements Serializable, ImageContainer {
	private static final String TAG = RSSImageItem.class.toString();
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String DESCRIPTION = "description";
	public static final String CATEGORY = "category";
	public static final String PUBLICATION = "publication";
	public static final String GUID = "guid";
	public static final String IMAGE_URL = "image";

	private final String title;
	private final String url;
	private final String imageUrl;
	private final String description;
	private final String category;
	private final String guid;
	private final String publication;

	public RSSImageItem(String title, String url, String imageUrl, String description, String category, String guid, String publication) {
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.description = description;
		this.category = category;
		this.guid = guid;
		this.publication = publication;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
	    return imageUrl;
	}

	public String getDescription() {
	    return description;
	}

	public String getCategory() {
	    return category;
	}

	public String getGuid() {
	    return guid;
	}

	public String getPublication() {
	    return publication;
	}

	public static List<RSSImageItem> getRSSItems(Context context) throws IOException {
		long lastRSSXMLDownloadTime = ReaderPreferenceUtilities.getPreferencesLong("com.velrotor.reader.rss_image_xml_last_downloaded_key");
		int rssXMLReDownloadPeriod = context.getResources().getInteger(R.integer.rss_xml_re_download_period);
		// The time is saved once downloadRSSItems returns, including when the feed is disabled and
		// nothing was fetched; the load below then needs an earlier copy of the file.
		if (lastRSSXMLDownloadTime < System.currentTimeMillis() - rssXMLReDownloadPeriod) {
			downloadRSSItems(context);
			ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.rss_image_xml_last_downloaded_key", System.currentTimeMillis());
		}
		return loadRSSItems(context);
	}

	/**
	 * Runs only when rss_image_enabled is set, and an empty configured URL throws
	 * InvalidConfigurationException instead of being skipped.
	 */
	public static void downloadRSSItems(Context context) throws IOException {
	    boolean rssImageEnabled = context.getResources().getBoolean(R.bool.rss_image_enabled);
	    if(rssImageEnabled) {
            String url = context.getString(R.string.url_rss_image);
            if (url == null || url.length() == 0) {
				throw new InvalidConfigurationException(context.getString(R.string.log_error_invalid_url_rss_image));
            }
            InputStream is = URLHelper.getInputStream(url);
            String localRSSFileName = context.getString(R.string.local_url_rss_image_xml);
            FileOutputStream fos = context.openFileOutput(localRSSFileName, Context.MODE_PRIVATE);
            StreamHandling.writeData(context, fos, is);
        }
	}

	private static List<RSSImageItem> loadRSSItems(Context context) throws IOException {
		String localRSSFileName = context.getString(R.string.local_url_rss_image_xml);
		InputStream is = context.openFileInput(localRSSFileName);
		RSSImageParser parser = new RSSImageParser(is, context);
		return parser.getRSSItems();
	}

	@Override
    public String getOnlineLocation(Context context, Bitmaps filename) {
        return getImageUrl();
    }

    @Override
    public String getLocalLocation(Context context, Bitmaps filename) {
        // The local file name is the part of imageUrl after its last "/", so "img/a.jpg" becomes
        // "a.jpg" and a name without a slash is used whole. imageUrl must be non-null, and the
        // filename argument is not used.
        return String.format(context.getString(R.string.local_url_rss_image),
                imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
    }

    @Override
    public String getTitle(Context context) {
        return getTitle();
    }
}
