package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velrotor.reader.R;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * An advertisement of the ads feed as stored in the "ads" table, with its sources (the files of
 * each resolution and orientation) in the "adsource" table.
 */
public class Ad implements Container, Serializable {

    public static final String ADS_TABLE_NAME = "ads";

    private static final String TAG = Ad.class.toString();

    /**
     * The interstitial last chosen to be shown between pages and not yet counted as shown: a
     * later page flip ({@link #updateInterstitialToShow(boolean, Context)}) counts it.
     */
    private static Ad sPendingInterstitial;

    private final int id;

    private final AdTypes type;

    private final String name;

    private final String url;

    /**
     * This is the only mutable field. Changes stay in memory until DatabaseHelper.updateAd writes
     * them.
     */
    private int timesShown;

    private final String tracking;

    private final String folder;

    private final String catalogs;

    private final String pages;

    private final String dateFrom;

    private final String dateTo;

    private final List<AdSource> sources;

    public Ad(int id, AdTypes type, String name, String url, int timesShown, String tracking, String folder,
            String catalogs, String pages, String dateFrom, String dateTo, List<AdSource> sources) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.url = url;
        this.timesShown = timesShown;
        this.tracking = tracking;
        this.folder = folder;
        this.catalogs = catalogs;
        this.pages = pages;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.sources = sources;
    }

    public int getId() {
        return id;
    }

    public AdTypes getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** Where a tap on the ad leads. */
    public String getUrl() {
        return url;
    }

    public int getTimesShown() {
        return timesShown;
    }

    public void increaseTimesShown() {
        timesShown++;
        synchronized (Ad.class) {
            // Clearing the pending slot keeps the next page flip from counting this same showing a
            // second time.
            if (sPendingInterstitial == this) {
                // Counted by its caller
                sPendingInterstitial = null;
            }
        }
    }

    public String getTracking() {
        return tracking;
    }

    public String getFolder() {
        return folder;
    }

    public String getCatalogs() {
        return catalogs;
    }

    public String getPages() {
        return pages;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public List<AdSource> getSources() {
        return sources;
    }

    /** The values of "name = ? AND url = ? AND type = ? AND folder = ?" that find this ad's row. */
    public String[] getDatabaseSelect() {
        // The order must match the placeholders name, url, type, folder. A missing type gives a
        // null value.
        return new String[] {name, url, type == null ? null : type.getTypeString(), folder};
    }

    @Override
    public String getTableName() {
        return ADS_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        values.put("type", type == null ? null : type.getTypeString());
        values.put("name", name);
        values.put("url", url);
        values.put("timesShown", timesShown);
        values.put("tracking", tracking);
        values.put("folder", folder);
        values.put("catalogs", catalogs);
        values.put("pages", pages);
        // The column names are date_from and date_to, not the field names.
        values.put("date_from", dateFrom);
        values.put("date_to", dateTo);
        return values;
    }

    /**
     * The source of this ad made for this device: the one whose orientation is the screen's present
     * orientation and whose resolution names this kind of device ("phone"/"tablet") or its screen
     * type ("high"/"medium"/"small"). A source that fits in orientation wins over one that only
     * fits in resolution; a source without orientation or resolution fits any. Null when the ad
     * has no sources, otherwise the best fitting one (the first if none fits better).
     */
    public AdSource getTargetedAdSource(Context context) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }
        Resources resources = context.getResources();
        boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String device = Screen.getScreenDeviceType(resources).getName();
        String screenType = Screen.getScreenSize().getName();
        AdSource best = null;
        // Starting at MIN_VALUE makes the first source best at once. With the strict comparison
        // below, a tie keeps the earlier source.
        int bestScore = Integer.MIN_VALUE;
        for (AdSource source : sources) {
            int score = 0;
            String orientation = lower(source.getOrientation());
            if (orientation.length() == 0) {
                score += 1;
            } else if (orientation.startsWith(landscape ? "l" : "p")) {
                score += 4;
            } else {
                // Scores range from -6 to 6. On a landscape tablet: "landscape"/"tablet" scores 6,
                // "landscape"/"" scores 5, ""/"tablet" scores 3, "landscape"/"phone" scores 2, and
                // "portrait"/"tablet" scores -2.
                score -= 4;
            }
            String resolution = lower(source.getResolution());
            if (resolution.length() == 0) {
                score += 1;
            } else if (resolution.equals(device) || resolution.equals(screenType)) {
                score += 2;
            } else {
                score -= 2;
            }
            if (score > bestScore) {
                best = source;
                bestScore = score;
            }
        }
        return best;
    }

    private static String lower(String value) {
        // Locale.US keeps lowercasing independent of the device language; in Turkish, "I" would
        // otherwise lower to a dotless i.
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }

    /**
     * The next ad of this type to show (the least shown of the ads valid now that are for no
     * particular pages), counted as shown. Null if there is none.
     */
    public static Ad getNextAd(DatabaseHelper databaseHelper, AdTypes adType) {
        // The first row getAds returns is the one shown.
        Ad ad = first(databaseHelper.getAds(adType, null, null, null, null, false));
        if (ad != null) {
            ad.increaseTimesShown();
            // The count is written at once, so the next call chooses among the others.
            databaseHelper.updateAd(ad);
        }
        return ad;
    }

    /**
     * The next square ad to show beside an article of this issue, or null. Without eMediate ads
     * (whose impressions the caller reports) it is counted as shown here.
     */
    public static Ad getNextArticleSquareToShow(Context context, DatabaseHelper databaseHelper, String folderId,
            int catalog) {
        Ad ad = first(databaseHelper.getAds(AdTypes.getArticleSquare(context), null, folderId, catalog, null, false));
        // With eMediate ads the count is left to the caller's impression report.
        if (ad != null && !context.getResources().getBoolean(R.bool.have_emediate_ads)) {
            ad.increaseTimesShown();
            databaseHelper.updateAd(ad);
        }
        return ad;
    }

    /**
     * The next interstitial to show in this issue: the least shown one for the given page when one
     * is given (with {@code includeAdsForSpecificPages}), otherwise the least shown one of those for
     * no particular page (failing that, with {@code includeAdsForSpecificPages}, of all of them).
     * Null if there is none. It is counted as shown by its shower or by the next page flip.
     */
    public static Ad getNextInterstitialToShow(DatabaseHelper databaseHelper, String folderId, Integer catalog,
            Context context, Integer page, boolean includeAdsForSpecificPages) {
        AdTypes type = AdTypes.getInterstitial(context);
        Ad ad;
        if (page == null) {
            // Between any two pages: those for no particular page first
            ad = first(databaseHelper.getAds(type, null, folderId, catalog, null, false));
            if (ad == null && includeAdsForSpecificPages) {
                ad = first(databaseHelper.getAds(type, null, folderId, catalog, null, true));
            }
        } else {
            ad = first(databaseHelper.getAds(type, null, folderId, catalog, page, includeAdsForSpecificPages));
        }
        synchronized (Ad.class) {
            // This is set even when ad is null. That clears an earlier pending interstitial, so
            // the next page flip counts nothing.
            sPendingInterstitial = ad;
        }
        return ad;
    }

    /**
     * A page was shown instead of an interstitial. After a page flip the interstitial chosen last
     * has been seen: it is counted as shown (unless eMediate counts impressions, or its shower
     * already counted it), so that the next one is chosen among the less shown.
     */
    public static void updateInterstitialToShow(boolean pageFlipped, Context context) {
        // Without a flip, the pending interstitial stays pending for a later call.
        if (!pageFlipped) {
            return;
        }
        Ad shown;
        synchronized (Ad.class) {
            // It is taken and cleared under the same lock, so two flips at once cannot count it
            // twice.
            shown = sPendingInterstitial;
            sPendingInterstitial = null;
        }
        if (shown != null && !context.getResources().getBoolean(R.bool.have_emediate_ads)) {
            // The field is increased directly because the pending slot is already empty;
            // increaseTimesShown would only clear it again.
            shown.timesShown++;
            DatabaseHelper.getDatabaseHelper(context).updateAd(shown);
            L.d(TAG, "Interstitial " + shown.getName() + " shown " + shown.getTimesShown() + " times");
        }
    }

    /** Whether there is an interstitial to show in this issue (see {@link #getNextInterstitialToShow}). */
    public static boolean showInterstitials(DatabaseHelper databaseHelper, String folderId, Integer catalog,
            Context context, Integer page, boolean includeAdsForSpecificPages) {
        // This only checks for any ad. None is chosen or counted, and the pending interstitial is
        // left as it was.
        return !databaseHelper.getAds(AdTypes.getInterstitial(context), null, folderId, catalog, page,
                includeAdsForSpecificPages).isEmpty();
    }

    /**
     * The pages of this issue that have interstitials of their own, in ascending order (an ad's
     * pages are stored as ",3,7,").
     */
    public static List<Integer> getAdSpecificPages(DatabaseHelper databaseHelper, String folderId, Integer catalog,
            Context context) {
        // The TreeSet sorts the pages and drops duplicates: ads with ",3,7," and ",7,9," give [3,
        // 7, 9].
        TreeSet<Integer> pages = new TreeSet<Integer>();
        for (Ad ad : databaseHelper.getAds(AdTypes.getInterstitial(context), null, folderId, catalog, null, true)) {
            String adPages = ad.getPages();
            if (adPages == null) {
                continue;
            }
            // The leading comma yields an empty first piece; it and blanks are skipped below.
            for (String page : adPages.split(",")) {
                String trimmed = page.trim();
                if (trimmed.length() == 0) {
                    continue;
                }
                try {
                    pages.add(Integer.valueOf(trimmed));
                } catch (NumberFormatException e) {
                    L.w(TAG, "Not a page number in the pages of ad " + ad.getName() + ": " + trimmed);
                }
            }
        }
        return new ArrayList<Integer>(pages);
    }

    /** How many page flips there are between two interstitials. */
    public static int getInterstitialFrequency(Context context) {
        return context.getResources().getInteger(R.integer.interstitial_frequency);
    }

    /** The splash ad shown over this issue when it opens, or null. */
    public static Ad getPublicationSplash(DatabaseHelper databaseHelper, String folderId, int catalog) {
        return first(databaseHelper.getAds(AdTypes.PUBLICATIONSPLASH, null, folderId, catalog, null, false));
    }

    private static Ad first(List<Ad> ads) {
        // A null list and an empty list both give null.
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }
}
