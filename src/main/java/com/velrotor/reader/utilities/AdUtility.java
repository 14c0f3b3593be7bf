/*
 * Builds the ads feed URL from resources and preferences, then downloads the XML feed, parses it
 * and rewrites the ads tables with it. fetchAds parses the whole feed first, then saves each
 * stored ad's shown count, deletes all stored ads and inserts the fetched ones with their sources.
 * A feed that cannot be read or parsed throws IOException before anything is deleted, so the old
 * ads stay. Fetched and stored ads are matched by their database select values turned into a
 * string.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.util.Xml;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.storage.Storage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads feed and the ad files stored for it.
 */
public final class AdUtility {

    private static final String TAG = AdUtility.class.toString();

    private AdUtility() {
    }

    /** The ads feed of this customer and kind of device. */
    public static String getAdsUrl() {
        Context context = Application.getAppContext();
        String adsSource = context.getString(R.string.url_adssource);
        // When this flag is set, the second feed URL template replaces the default one.
        if (context.getResources().getBoolean(R.bool.have_emediate_ads)) {
            adsSource = context.getString(R.string.url_emediateads);
        }
        String udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id");
        String deviceType = Screen.getScreenDeviceType(context.getResources()).getName();
        // The template receives the customer prefix, the device type name and the unique id as its
        // three arguments, in that order.
        return String.format(adsSource, context.getString(R.string.customer_prefix), deviceType, udid);
    }

    /** Fetches the ads feed into the ads tables. */
    public static void fetchAds(String url) throws IOException {
        fetchAds(url, Application.getAppContext());
    }

    /**
     * Fetches the ads feed into the ads tables: the feed's ads replace those stored, an ad stored
     * before keeping the count of the times it was shown. The feed:
     * {@code <ads><ad type name url tracking folder catalogs pages date_from date_to><source type
     * resolution orientation width height>file URL</source>...</ad>...</ads>}.
     */
    public static void fetchAds(String url, Context context) throws IOException {
        List<Ad> ads;
        InputStream in = URLHelper.getInputStream(url);
        try {
            ads = parseAds(in);
        } catch (XmlPullParserException e) {
            throw new IOException("Ads feed not readable: " + url, e);
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            in.close();
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        Map<String, Integer> timesShown = new HashMap<String, Integer>();
        for (Ad stored : databaseHelper.getAds(null, null, null, null, null, true)) {
            // Arrays.toString turns the select array into a string key, so equal contents match
            // across different array instances; if two stored ads share a key, the last one's
            // count is kept.
            timesShown.put(Arrays.toString(stored.getDatabaseSelect()), stored.getTimesShown());
        }
        // The ads are deleted only after their counts are saved; doing it the other way round
        // would lose every count.
        databaseHelper.deleteAllAds();
        for (Ad fetched : ads) {
            Integer shown = timesShown.get(Arrays.toString(fetched.getDatabaseSelect()));
            // Each fetched ad is rebuilt with the remembered count, or 0 if it was not stored
            // before.
            Ad ad = new Ad(0, fetched.getType(), fetched.getName(), fetched.getUrl(), shown == null ? 0 : shown,
                    fetched.getTracking(), fetched.getFolder(), fetched.getCatalogs(), fetched.getPages(),
                    fetched.getDateFrom(), fetched.getDateTo(), fetched.getSources());
            long id = databaseHelper.insertContainer(ad);
            // A negative id means the insert failed, so that ad's sources are skipped because they
            // would point at no ad.
            if (id < 0) {
                continue;
            }
            for (AdSource source : ad.getSources()) {
                source.setAdId((int) id);
                databaseHelper.insertContainer(source);
            }
        }
        L.d(TAG, "Ads stored: " + ads.size());
    }

    private static List<Ad> parseAds(InputStream in) throws XmlPullParserException, IOException {
        List<Ad> ads = new ArrayList<Ad>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        // Holds the attributes of the open ad element until its end tag; null means no ad is open.
        String[] ad = null;
        List<AdSource> sources = null;
        AdSource source = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "ad".equals(parser.getName())) {
                ad = new String[] {attribute(parser, "type"), attribute(parser, "name"), attribute(parser, "url"),
                        attribute(parser, "tracking"), attribute(parser, "folder"), list(attribute(parser, "catalogs")),
                        list(attribute(parser, "pages")), attribute(parser, "date_from"), attribute(parser, "date_to")};
                sources = new ArrayList<AdSource>();
            } else if (event == XmlPullParser.START_TAG && "source".equals(parser.getName()) && sources != null) {
                // A source is started only inside an ad, because sources stays null until the
                // first ad element.
                source = new AdSource();
                source.setType(attribute(parser, "type"));
                source.setResolution(attribute(parser, "resolution"));
                source.setOrientation(attribute(parser, "orientation"));
                source.setWidth(attribute(parser, "width"));
                source.setHeight(attribute(parser, "height"));
            } else if (event == XmlPullParser.TEXT && source != null) {
                // Text read while a source is open becomes its file URL, trimmed; text outside a
                // source is ignored.
                source.setSource(parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG && "source".equals(parser.getName()) && source != null) {
                sources.add(source);
                source = null;
            } else if (event == XmlPullParser.END_TAG && "ad".equals(parser.getName()) && ad != null) {
                // The type is looked up by its name; the shown count starts at 0 here, and
                // fetchAds merges the stored count in later.
                ads.add(new Ad(0, AdTypes.getAdType(ad[0]), ad[1], ad[2], 0, ad[3], ad[4], ad[5], ad[6], ad[7], ad[8], sources));
                ad = null;
            }
        }
        return ads;
    }

    private static String attribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Missing attributes become empty strings, so list and the Ad constructor never get null
        // from here.
        return value == null ? "" : value.trim();
    }

    /** A list of numbers as the ads table keeps it: ",1,2," (the queries look for ",n,"); empty for none. */
    private static String list(String numbers) {
        // Strips the commas at either end and all spaces; for example ",3, 4" becomes "3,4", which
        // the next line wraps as ",3,4,".
        String trimmed = numbers.replaceAll("^,+|,+$", "").replace(" ", "");
        return trimmed.length() == 0 ? "" : "," + trimmed + ",";
    }

    /** Deletes the folder that the ads' files are stored in. */
    public static void deleteLocalAdFiles(Context context) {
        // Formatting the path with an empty file name gives the ads folder itself.
        String adsDirectory = context.getString(R.string.local_url_paper_ads, "");
        if (!Storage.getStorage(context).deleteDirectory(adsDirectory)) {
            // A false result is only logged, so a folder that could not be deleted does not stop
            // the caller.
            L.d(TAG, "No ad files deleted in " + adsDirectory);
        }
    }
}
