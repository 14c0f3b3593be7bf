/*
 * Describes a selectable region by name and prefix, and loads the list of regions from an XML file
 * kept in app-private storage. getRegionItems refreshes that file from a configured URL once the
 * stored download time is older than a resource-defined period. It then always parses the local
 * copy through RegionParser. Instances sort by prefix.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.KioskSelectable;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RegionItem implements Comparable, KioskSelectable {

	private static final String TAG = RegionItem.class.toString();
	private final String name, prefix;

	public static final String NAME = "name";
	public static final String PREFIX = "prefix";

	public RegionItem(String name, String prefix) {

		this.name = name;
		this.prefix = prefix;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String getFolderId() {
		return "";
	}

	@Override
	public int compareTo(Object another) {
		// Ordering follows String order of the prefixes. Passing an object that is not a
		// RegionItem throws ClassCastException.
		return prefix.compareTo(((RegionItem)another).prefix);
	}

	public static List<RegionItem> getRegionItems(Context context) throws IOException {
		long lastDownloadTime = ReaderPreferenceUtilities.getPreferencesLong("com.velrotor.reader.region_last_downloaded_key");
		int regionXMLReDownloadPeriod = context.getResources().getInteger(R.integer.region_xml_re_download_period);
		// A refresh happens once more than the configured period, in milliseconds, has passed
		// since the stored time. If the last download was at T and the period is P, a call at any
		// time after T+P downloads again.
		if (lastDownloadTime < (System.currentTimeMillis() - regionXMLReDownloadPeriod)) {
			downloadRegionItems(context);
			// The timestamp is stored after downloadRegionItems returns, even when it skipped
			// fetching because the URL resource was empty. In that case the next check still waits
			// a full period.
			ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.region_last_downloaded_key", System.currentTimeMillis());
		}
		return loadRegionItems(context);
	}

	public static void downloadRegionItems(Context context) throws IOException {
		final String url = context.getString(R.string.url_region);
		// An empty or null URL skips the download, and the existing local file is used as is.
		if (url != null && url.length() != 0) {
			InputStream inputStream = URLHelper.getInputStream(url);
			final String localRegionFileName = context.getString(R.string.local_url_region_xml);
			FileOutputStream fileOutputStream = context.openFileOutput(localRegionFileName, Context.MODE_PRIVATE);
			StreamHandling.writeData(context, fileOutputStream, inputStream);
		}
	}

	private static List<RegionItem> loadRegionItems(Context context) throws IOException {
		final String localRegionFileName = context.getString(R.string.local_url_region_xml);
		// openFileInput throws FileNotFoundException, which is an IOException, if the region file
		// was never written.
		InputStream inputStream = context.openFileInput(localRegionFileName);
		RegionParser regionParser = new RegionParser(inputStream, context);
		return regionParser.getRegionItems();
	}

}
