package com.velrotor.reader.model.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.CacheManager;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FullRSS extends RSSItem {

	private final String guid;

	public static final String GUID = "guid";

	private final String category;
	public static final String CATEGORY = "category";

	private final String source;
	public static final String SOURCE = "source";

	private static final long serialVersionUID = 3828475597435178623L;
	private static final String TAG = FullRSS.class.toString();

	public String getGUID() {
		return guid;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getCategory() {
		return category;
	}
	
	public String getSource() {
		return source;
	}
	
	/*
	 * Return only the time
	 */
	@Override
	public String getPublishedTime() {
		int spacePos = getPublished().indexOf(' ');
		return getPublished().substring(spacePos);
	}

	public FullRSS(String gUID, String title, String category, String source, String link, String published) {
		super(title, link, published);
		guid = gUID;
		this.category = category;
		this.source = source;
	}

	public String getLocalName(Context context) {
		return getLocalName(context.getString(R.string.local_url_full_rss_items_content));
	}
	
	public String getLocalName(String localNameTemplate) {

		return String.format(localNameTemplate, fileNameSegment(getGUID()));
	}

	private static String fileNameSegment(String name) {
		if (name == null) {
			return null;
		}
		String segment = name.replace('/', '_').replace('\\', '_');
		if (".".equals(segment) || "..".equals(segment)) {
			segment = segment.replace('.', '_');
		}
		return segment;
	}

	public static FullRSSParser getFullRSSItems(Context context, String url) throws IOException {
		if (!context.getResources().getBoolean(R.bool.full_rss_enabled)) {
			throw new InvalidConfigurationException(context.getString(R.string.full_rss_not_correctly_set_up));
		}
		initDownloadFullRssItems(context, url);
		return loadFullRSSItems(context, url);
	}

	public static void initDownloadFullRssItems(Context context, String url) throws IOException {
		if (!context.getResources().getBoolean(R.bool.full_rss_enabled) || "".equals(url)) {
			return;
		}

		String xmlFileNameSuffix = xmlFileNameSuffix(context);
		long lastDownloaded = ReaderPreferenceUtilities.getPreferencesLong("com.velrotor.reader.full_rss_xml_last_downloaded_key" + xmlFileNameSuffix);
		long period = context.getResources().getInteger(R.integer.full_rss_xml_re_download_period);

		if (NetworksUtility.isNetworkAvailable()) { 
			boolean lastDownloadWasOk = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.rss.full_rss_last_downloaded_state");
	
			if ((lastDownloaded < System.currentTimeMillis() - period) || !lastDownloadWasOk) {
				downloadFullRSSItems(context, url);
			}
		}
	}

	private static void downloadFullRSSItems(Context context, String url) throws IOException {
		String fullRSSURL = getFullRSSUrl(context, url);
		InputStream rssItems = URLHelper.getInputStream(fullRSSURL);
		String xmlFileNameSuffix = xmlFileNameSuffix(context);
		String localName = context.getString(R.string.local_url_full_rss_xml, xmlFileNameSuffix);
		Storage storage = Storage.getStorage(context);
		storage.deleteFile(localName);
		storage.writeFile(rssItems, localName); 
		ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.full_rss_xml_last_downloaded_key" + xmlFileNameSuffix, System.currentTimeMillis());
	}

	public static FullRSSParser loadFullRSSItems(Context context, String url) throws IOException {

		String xmlFileNameSuffix = xmlFileNameSuffix(context);
		String localURL = context.getString(R.string.local_url_full_rss_xml, xmlFileNameSuffix);
		Storage storage = Storage.getStorage(context);
		InputStream rssItems;
		boolean deleteFile = context.getResources().getBoolean(R.bool.debug);
		if (storage.doesFileExists(localURL)) {
			rssItems = storage.loadFile(localURL, deleteFile);
		} else {
			rssItems = storage.writeFileAndLoad(getFullRSSUrl(context, url), localURL, deleteFile);
		}
		return new FullRSSParser(rssItems, context);
	}

	private static String getFullRSSUrl(Context context, String url) {
		String udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
		Screen.ScreenTypes screenSize = Screen.getScreenSize();
		SharedPreferences preferences = context.getSharedPreferences("user_preferences", 0);
		String username = preferences.getString("user_email", "");
		String password = preferences.getString("user_password", "");

		String baseUrl = context.getString(R.string.customer_prefix);
		if (null == baseUrl || baseUrl.length() == 0) {
			baseUrl = context.getString(R.string.main_prefix);
		}
		return String.format(url, baseUrl, udid, screenSize.getName(), username, password);
	}

	private static String xmlFileNameSuffix(Context context) {
		return context.getPackageName();
	}

	/**
	 * Downloads the content of the given items and removes cached content
	 * files that were not updated in this run.
	 */
	public static void downloadAndCleanupFullRSSContent(Context context, List<FullRSS> queue) throws IOException {
		CacheManager cm = new CacheManager(context, "fullRSSCache.data");
		long now = System.currentTimeMillis() - 1;
		Storage storage = Storage.getStorage(context);
		String placeholder = context.getString(R.string.local_url_full_rss_items_content);

		InputStream in;
		String localName;
		for (FullRSS rssItem : queue) {
			localName = rssItem.getLocalName(placeholder);
			in = URLHelper.getInputStream(rssItem.source);
			storage.writeFile(in, localName);
			cm.update(localName, now);
		}

		List<String> old = cm.getUrlsOlder(now);
		for (String url : old) {
			storage.deleteFile(url);
			cm.remove(url);
		}

		cm.store();
	}
	
	public static void downloadFullRSSContent(Context context, FullRSS rssItem) throws IOException {
		Storage storage = Storage.getStorage(context);
		String placeholder = context.getString(R.string.local_url_full_rss_items_content);
		String localName  = rssItem.getLocalName(placeholder);
		InputStream in = URLHelper.getInputStream(rssItem.source);
		storage.writeFile(in, localName);			
	}
	
	public static void cleanupFullRSSContent(Context context, List<FullRSS> queue) throws IOException {
		CacheManager cm = new CacheManager(context, "fullRSSCache.data");
		long now = System.currentTimeMillis() - 1;
		Storage storage = Storage.getStorage(context);
		String placeholder = context.getString(R.string.local_url_full_rss_items_content);

		String localName;
		for (FullRSS rssItem : queue) {
			localName = rssItem.getLocalName(placeholder);
			cm.update(localName, now);
		}

		List<String> old = cm.getUrlsOlder(now);
		for (String url : old) {
			storage.deleteFile(url);
			cm.remove(url);
		}

		cm.store();
	}
}
