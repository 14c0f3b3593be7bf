/*
 * Keeps one news feed item (its ids, text, image and where its downloaded files live) and the
 * static steps that fetch, store and parse the app's feed. Callers first let
 * initDownloadFullRssItems refresh the stored feed file when it is stale or the last save was
 * limited, then loadFullRSSItems parses the stored copy, and saveRSSItemsToStorage fetches each
 * item's content and image. The shared state is app preferences: the last download time, whether
 * the stored content is full, and the set of items the reader has opened. Cache records in
 * "fullRSSCache.data" decide which content files the cleanup methods delete.
 */
package com.velrotor.reader.model.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.CacheManager;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FullRSS extends RSSItem implements Serializable {

	private final String guid;

	public static final String GUID = "guid";

	private final String category;
	public static final String CATEGORY = "category";

	private final String source;
	public static final String SOURCE = "source";

	private static final long serialVersionUID = 3828475597435178623L;
	private static final String TAG = FullRSS.class.toString();

	public static final String IMAGE = "image";
	public static final String DESCRIPTION = "description";

	/** The preferences where {@link #hasBeenRead()} records the items opened (their GUIDs). */
	private static final String RSS_PREFERENCES = "rss_preferences";
	private static final String READ_ITEMS = "read_items";
	/** Whether the last feed saved was the full one (not the limited one of a user without access). */
	private static final String LAST_DOWNLOADED_STATE = "com.velrotor.reader.rss.full_rss_last_downloaded_state";

	private String image = "";
	private ImageSize imageSize = new ImageSize(0, 0);
	private String description = "";

	/** The pixel size of an item's image as the feed gives it; 0x0 when unknown. */
	public static class ImageSize implements Serializable {
		private static final long serialVersionUID = 1L;
		public final int width;
		public final int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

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

	/** The url of the item's image, "" when it has none. */
	public String getImage() {
		return image;
	}

	public ImageSize getImageSize() {
		return imageSize;
	}

	/** The item's teaser text (may hold HTML), "" when it has none. */
	public String getDescription() {
		return description;
	}

	/** Whether the reader has opened this item ({@link #hasBeenRead()}), on any copy of it. */
	public boolean isRead() {
		Set<String> read = Application.getAppContext().getSharedPreferences(RSS_PREFERENCES, Context.MODE_PRIVATE)
				.getStringSet(READ_ITEMS, null);
		return read != null && read.contains(readKey());
	}

	/** Records that the reader has opened this item. */
	public void hasBeenRead() {
		if (!isRead()) {
			SharedPreferences preferences = Application.getAppContext().getSharedPreferences(RSS_PREFERENCES, Context.MODE_PRIVATE);
			// A new set is built because the set read from SharedPreferences must not be changed
			// in place, and putting a fresh instance makes the edit persist.
			Set<String> read = new HashSet<String>(preferences.getStringSet(READ_ITEMS, new HashSet<String>()));
			read.add(readKey());
			preferences.edit().putStringSet(READ_ITEMS, read).apply();
		}
	}

	private String readKey() {
		// Items without a GUID, null or empty, are keyed by their url, so two such items with the
		// same url share one read mark.
		return guid != null && guid.length() > 0 ? guid : url;
	}
	
	/*
	 * Return only the time
	 */
	@Override
	public String getPublishedTime() {
		// Returns the text from the first space on, keeping the space; for a published value "day
		// time" the result is " time".
		int spacePos = getPublished().indexOf(' ');
		return getPublished().substring(spacePos);
	}

	/**
	 * Items built here keep image and description as "" and the image size as 0x0.
	 */
	public FullRSS(String gUID, String title, String category, String source, String link, String published) {
		super(title, link, published);
		guid = gUID;
		this.category = category;
		this.source = source;
	}

	public FullRSS(String gUID, String title, String category, String source, String link, String published,
			String image, ImageSize imageSize, String description) {
		this(gUID, title, category, source, link, published);
		this.image = image != null ? image : "";
		this.imageSize = imageSize != null ? imageSize : new ImageSize(0, 0);
		this.description = description != null ? description : "";
	}

	/** The storage name of the item's downloaded content. */
	public String getLocalName() {
		return getLocalName(Application.getAppContext());
	}

	/** The storage name of a downloaded copy of the image at this url. */
	public String getLocalImageName(String imageUrl) {
		String name = imageUrl != null ? imageUrl : "";
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// Keeps only the last path segment after any query is cut; "/img/p.jpg?w=200" becomes
		// "p.jpg".
		name = name.substring(name.lastIndexOf('/') + 1);
		return String.format(Application.getAppContext().getString(R.string.local_url_rss_image), fileNameSegment(name));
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
		// Slashes become underscores so the GUID or name stays one path segment; "a/b" becomes
		// "a_b", and "." or ".." become "_" or "__". A null name stays null.
		String segment = name.replace('/', '_').replace('\\', '_');
		if (".".equals(segment) || "..".equals(segment)) {
			segment = segment.replace('.', '_');
		}
		return segment;
	}

	/** The items of the app's feed ({@code rss_url}), downloaded again when due. */
	public static FullRSSParser getFullRSSItems() throws IOException {
		Context context = Application.getAppContext();
		return getFullRSSItems(context, context.getString(R.string.rss_url));
	}

	public static FullRSSParser getFullRSSItems(Context context, String url) throws IOException {
		if (!context.getResources().getBoolean(R.bool.full_rss_enabled)) {
			throw new InvalidConfigurationException(context.getString(R.string.full_rss_not_correctly_set_up));
		}
		// When offline or not yet due, no download happens and the load below reads the stored
		// copy, or fetches it when none exists.
		initDownloadFullRssItems(context, url);
		return loadFullRSSItems(context, url);
	}

	public static void initDownloadFullRssItems(Context context, String url) throws IOException {
		if (!context.getResources().getBoolean(R.bool.full_rss_enabled) || "".equals(url)) {
			return;
		}

		String xmlFileNameSuffix = xmlFileNameSuffix(context);
		// The key ends with the package name, so each package keeps its own last-download time.
		long lastDownloaded = ReaderPreferenceUtilities.getPreferencesLong("com.velrotor.reader.full_rss_xml_last_downloaded_key" + xmlFileNameSuffix);
		long period = context.getResources().getInteger(R.integer.full_rss_xml_re_download_period);

		if (NetworksUtility.isNetworkAvailable()) { 
			boolean lastDownloadWasOk = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.rss.full_rss_last_downloaded_state");
	
			// Downloads when the period has passed or the last save was limited; with a period of
			// 3600000 ms and the last download 4000000 ms ago, it downloads.
			if ((lastDownloaded < System.currentTimeMillis() - period) || !lastDownloadWasOk) {
				downloadFullRSSItems(context, url);
			}
		}
	}

	private static void downloadFullRSSItems(Context context, String url) throws IOException {
		String fullRSSURL = getFullRSSUrl(context, url);
		// The stream is opened before anything is deleted, so a failed request keeps the old file
		// and leaves the timestamp unchanged.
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
		// The debug resource flag is handed as the third argument of both storage loads.
		boolean deleteFile = context.getResources().getBoolean(R.bool.debug);
		if (storage.doesFileExists(localURL)) {
			rssItems = storage.loadFile(localURL, deleteFile);
		} else {
			// With no stored copy the feed is fetched and stored here, without recording a
			// download time.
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

		// An empty customer prefix falls back to the main prefix.
		String baseUrl = context.getString(R.string.customer_prefix);
		if (null == baseUrl || baseUrl.length() == 0) {
			baseUrl = context.getString(R.string.main_prefix);
		}
		// The url is a format template filled in order with the prefix, the unique id, the screen
		// size name and the encoded email and password.
		return String.format(url, baseUrl, udid, screenSize.getName(), Uri.encode(username), Uri.encode(password));
	}

	/** The suffix of the stored feed's name and of its last-download preference. */
	public static String xmlFileNameSuffix() {
		return xmlFileNameSuffix(Application.getAppContext());
	}

	private static String xmlFileNameSuffix(Context context) {
		return context.getPackageName();
	}

	/**
	 * Downloads the content and the image of the parsed items that are not stored yet, and remembers
	 * whether the feed was the full one. When the full feed follows a limited one, the limited
	 * content stored before is replaced.
	 */
	public static void saveRSSItemsToStorage(FullRSSParser parser) throws IOException {
		Context context = Application.getAppContext();
		Storage storage = Storage.getStorage(context);
		// True only when this feed is full and the stored content is not marked full; after a
		// limited feed the state is false, so the next full feed replaces everything.
		boolean replaceLimitedContent = !parser.isLimited() && !ReaderPreferenceUtilities.getPreferenceBoolean(LAST_DOWNLOADED_STATE);
		// The stored content counts as full only once all of it is replaced
		ReaderPreferenceUtilities.setPreferenceValue(LAST_DOWNLOADED_STATE, !parser.isLimited() && !replaceLimitedContent);
		for (FullRSS item : parser.getFullRSSItems()) {
			String localName = item.getLocalName(context);
			if (replaceLimitedContent) {
				storage.deleteFile(localName);
			}
			// Content already stored is kept, so only new items are fetched unless the replacement
			// above deleted them.
			if (item.source.length() > 0 && !storage.doesFileExists(localName)) {
				storage.writeFile(URLHelper.getInputStream(item.source), localName);
			}
			if (item.image.length() > 0) {
				String imageName = item.getLocalImageName(item.image);
				try {
					if (!storage.doesFileExists(imageName)) {
						storage.writeFile(URLHelper.getInputStream(item.image), imageName);
					}
				} catch (IOException e) {
					// The cards load the image from its url instead
					L.w(TAG, "Could not store the image " + item.image + ": " + e.getMessage());
				}
			}
		}
		// Reached only when every item was handled; a full feed marks the content full, a limited
		// one marks it limited.
		ReaderPreferenceUtilities.setPreferenceValue(LAST_DOWNLOADED_STATE, !parser.isLimited());
	}

	/**
	 * Downloads the content of the given items and removes cached content
	 * files that were not updated in this run.
	 */
	public static void downloadAndCleanupFullRSSContent(Context context, List<FullRSS> queue) throws IOException {
		// Each run reads the same cache record, which maps content file names to the time of their
		// last update.
		CacheManager cm = new CacheManager(context, "fullRSSCache.data");
		// Every file updated in this run is stamped with this one value, and getUrlsOlder(now)
		// then picks the cached entries not stamped in this run.
		long now = System.currentTimeMillis() - 1;
		Storage storage = Storage.getStorage(context);
		String placeholder = context.getString(R.string.local_url_full_rss_items_content);

		InputStream in;
		String localName;
		for (FullRSS rssItem : queue) {
			localName = rssItem.getLocalName(placeholder);
			in = URLHelper.getInputStream(rssItem.source);
			storage.writeFile(in, localName);
			// The stamp is set only after the write succeeds; a failure throws before store, so
			// the record on disk stays unchanged.
			cm.update(localName, now);
		}

		List<String> old = cm.getUrlsOlder(now);
		for (String url : old) {
			storage.deleteFile(url);
			cm.remove(url);
		}

		// Saves the stamps and removals; without it the next run would read the old record.
		cm.store();
	}
	
	/**
	 * Writes one item's content without touching the cache record, so a later cleanup deletes it
	 * unless the item is in its queue.
	 */
	public static void downloadFullRSSContent(Context context, FullRSS rssItem) throws IOException {
		Storage storage = Storage.getStorage(context);
		String placeholder = context.getString(R.string.local_url_full_rss_items_content);
		String localName  = rssItem.getLocalName(placeholder);
		InputStream in = URLHelper.getInputStream(rssItem.source);
		storage.writeFile(in, localName);			
	}
	
	/**
	 * Same cleanup as downloadAndCleanupFullRSSContent but without downloading: the queue only
	 * marks which content files to keep.
	 */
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
