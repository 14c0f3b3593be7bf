/*
 * Caches interstitial ads per title in SQLite, with one timestamped row per title in a cache table
 * and one row per ad in a child table. Its constructor opens a writable database and turns on
 * foreign keys, which the child table's cascading delete needs. `saveAds` writes the title row
 * before its ads. `getAds` returns a title's ads only when the title row's timestamp falls inside
 * the requested window, and `clearEntriesRange` evicts title rows outside a window. All public
 * operations are synchronized on the instance, so calls through one object never overlap.
 */
package se.synenia.media.reader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

public class AdsDataSource {
    private final DatabaseHelper dbHelper;
    private final SQLiteDatabase database;

    public AdsDataSource() {
        this(new DatabaseHelper());
    }

    public AdsDataSource(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.database = dbHelper.getWritableDatabase();
        // Without this, deleting a title cache row would leave its ads behind, because the child
        // table relies on `ON DELETE CASCADE`.
        this.database.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Stores only the title id and timestamp; the ads themselves are written separately by
     * `interstitialAdValues`.
     */
    public static ContentValues titleAdsValues(TitleInterstitialAd ads, long cacheTimestamp) {
        ContentValues values = new ContentValues();
        values.put(InterstitialAdsTable.COLUMN_TITLE_ID, ads.getTitleId());
        values.put(InterstitialAdsTable.COLUMN_TITLE_CACHE_TIMESTAMP, cacheTimestamp);
        return values;
    }

    public static ContentValues interstitialAdValues(InterstitialAd ad) {
        // Lists are stored as comma-joined text, for example pages [3, 7] become "3,7", and an
        // empty list becomes "".
        String pageIds = TextUtils.join(",", ad.getPages());
        String parts = TextUtils.join(",", ad.getParts());

        ContentValues values = new ContentValues();
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_ID, ad.getId());
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_NAME, ad.getName());
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_PAGES, pageIds);
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_PARTS, parts);
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_TITLE_ID, ad.getTitleId());
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT, ad.getScriptPortrait());
        values.put(InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE, ad.getScriptLandscape());
        return values;
    }

    public synchronized TitleInterstitialAd getAds(int titleId, long minCacheTimestamp, long maxCacheTimestamp) {
        Cursor tableCursor = null;
        try {
            // The ads are read before checking freshness, so they are loaded even when the method
            // then returns null.
            List<InterstitialAd> interstitialAds = getInterstitialAds(titleId);

            String selection = String.format("%s = ? AND %s >= ? AND %s <= ?", InterstitialAdsTable.COLUMN_TITLE_ID, InterstitialAdsTable.COLUMN_TITLE_CACHE_TIMESTAMP, InterstitialAdsTable.COLUMN_TITLE_CACHE_TIMESTAMP);
            String[] selectionArgs = {String.valueOf(titleId), String.valueOf(minCacheTimestamp), String.valueOf(maxCacheTimestamp)};
            tableCursor = database.query(InterstitialAdsTable.TABLE_TITLE_ADS_CACHE, new String[]{InterstitialAdsTable.COLUMN_TITLE_ID}, selection, selectionArgs, null, null, null);

            // The title id is the primary key, so the count is 0 or 1; with min 900, max 1100 and
            // a stored 1000, this is 1 and the ads are returned.
            if (tableCursor.getCount() == 1) {
                return InterstitialAdsTable.cursorToAds(tableCursor, interstitialAds);
            }
        } finally {
            if (tableCursor != null) {
                tableCursor.close();
            }
        }

        // Reached when no title row exists or its timestamp is outside the inclusive window, even
        // if ad rows are still stored.
        return null;
    }

    private synchronized List<InterstitialAd> getInterstitialAds(int titleId) {
        Cursor adCursor = null;
        try {
            String selection = String.format("%s = ? ", InterstitialAdsTable.COLUMN_INTERSTITIAL_TITLE_ID);
            String[] selectionArgs = {String.valueOf(titleId)};
            adCursor = database.query(InterstitialAdsTable.TABLE_INTERSTITIAL_ADS, new String[]{
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_ID,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_NAME,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_TITLE_ID,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_PAGES,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_PARTS}, selection, selectionArgs, null, null, null);
            return InterstitialAdsTable.cursorToInterstitialAds(adCursor);
        } finally {
            if (adCursor != null) {
                adCursor.close();
            }
        }
    }

    public synchronized void saveAds(TitleInterstitialAd ads, long cacheTimestamp) {
        ContentValues adsValues = titleAdsValues(ads, cacheTimestamp);
        // The title row goes first so the ads' foreign key to it can be satisfied when they are
        // inserted.
        database.insertWithOnConflict(InterstitialAdsTable.TABLE_TITLE_ADS_CACHE, null, adsValues, SQLiteDatabase.CONFLICT_REPLACE);

        for (InterstitialAd ad : ads.getInterstitialAds()) {
            ContentValues values = interstitialAdValues(ad);
            // Each ad replaces any stored row with the same ad id.
            database.insertWithOnConflict(InterstitialAdsTable.TABLE_INTERSTITIAL_ADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public synchronized int clearEntriesRange(long fromValue, long toValue) {
        // Deletes rows outside the open interval: with from 100 and to 200, stamps 100 and 200 are
        // deleted and 150 is kept.
        String whereClause = String.format("%s <= ? OR %s >= ?", InterstitialAdsTable.COLUMN_TITLE_CACHE_TIMESTAMP, InterstitialAdsTable.COLUMN_TITLE_CACHE_TIMESTAMP);
        String[] whereArgs = new String[]{Long.toString(fromValue), Long.toString(toValue)};
        // Returns the number of title cache rows deleted; their ads go through the foreign-key
        // cascade.
        return database.delete(InterstitialAdsTable.TABLE_TITLE_ADS_CACHE, whereClause, whereArgs);
    }

    public synchronized InterstitialAd getInterstitialAd(String adId) {
        Cursor adCursor = null;
        try {
            String selection = String.format("%s = ? ", InterstitialAdsTable.COLUMN_INTERSTITIAL_ID);
            String[] selectionArgs = {String.valueOf(adId)};
            adCursor = database.query(InterstitialAdsTable.TABLE_INTERSTITIAL_ADS, new String[]{
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_ID,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_NAME,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_TITLE_ID,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_PAGES,
                    InterstitialAdsTable.COLUMN_INTERSTITIAL_PARTS}, selection, selectionArgs, null, null, null);

            List<InterstitialAd> list = InterstitialAdsTable.cursorToInterstitialAds(adCursor);
            // The ad id is the primary key, so there is at most one match; no match gives null.
            return list.isEmpty() ? null : list.get(0);
        } finally {
            if (adCursor != null) {
                adCursor.close();
            }
        }
    }
}
