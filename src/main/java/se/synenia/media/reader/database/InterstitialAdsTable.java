/*
 * Defines the schema of the two interstitial-ad cache tables and converts query cursors back into
 * domain objects. The title table holds one timestamped row per title id. The ad table holds one
 * row per ad, with pages and parts as comma-separated text and a foreign key to the title table
 * that cascades deletes. The conversion methods read columns by name, so a query must select every
 * column they read.
 */
package se.synenia.media.reader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.prenly.domain.model.InterstitialAd;
import se.synenia.prenly.domain.model.TitleInterstitialAd;

public class InterstitialAdsTable {
    private static final String TAG = InterstitialAdsTable.class.getSimpleName();

    public static final String TABLE_INTERSTITIAL_ADS = "interstitial_ads";
    public static final String COLUMN_INTERSTITIAL_ID = "id";
    public static final String COLUMN_INTERSTITIAL_NAME = "name";
    public static final String COLUMN_INTERSTITIAL_PAGES = "pages";
    public static final String COLUMN_INTERSTITIAL_PARTS = "parts";
    public static final String COLUMN_INTERSTITIAL_TITLE_ID = "title_id";
    public static final String COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT = "script_portrait";
    public static final String COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE = "script_landscape";

    public static final String TABLE_TITLE_ADS_CACHE = "title_interstitial_ads";
    public static final String COLUMN_TITLE_ID = "id";
    public static final String COLUMN_TITLE_CACHE_TIMESTAMP = "cache_timestamp";

    /**
     * The integer primary key plus the `UNIQUE ... ON CONFLICT REPLACE` clause make a second
     * insert for a title id overwrite the first.
     */
    private static final String DATABASE_TITLE_AD_CACHE = "CREATE TABLE " + TABLE_TITLE_ADS_CACHE
            + "("
            + COLUMN_TITLE_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TITLE_CACHE_TIMESTAMP +" INTEGER,"
            + "UNIQUE (" + COLUMN_TITLE_ID + ") ON CONFLICT REPLACE)";
    /**
     * Ad ids are text; `title_id` is declared `TEXT` but references the title table's integer id.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_INTERSTITIAL_ADS
            + "("
            + COLUMN_INTERSTITIAL_ID + " TEXT PRIMARY KEY, "
            + COLUMN_INTERSTITIAL_NAME + " TEXT NOT NULL, "
            + COLUMN_INTERSTITIAL_TITLE_ID + " TEXT NOT NULL, "
            + COLUMN_INTERSTITIAL_PAGES + " TEXT NOT NULL, "
            + COLUMN_INTERSTITIAL_PARTS + " TEXT NOT NULL, "
            + COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT + " TEXT, "
            + COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE + " TEXT, "
            + "UNIQUE (" + COLUMN_INTERSTITIAL_ID + ") ON CONFLICT REPLACE, "
            + "CONSTRAINT fk_title_cache FOREIGN KEY (" + COLUMN_INTERSTITIAL_TITLE_ID + ")"
            + "REFERENCES " + InterstitialAdsTable.TABLE_TITLE_ADS_CACHE + "(" + COLUMN_TITLE_ID + ")"
            + "ON DELETE CASCADE)";

    public static void onCreate(SQLiteDatabase database) {
        // The parent table is created before the child table that references it.
        database.execSQL(DATABASE_TITLE_AD_CACHE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any database older than schema version 37 loses its cached ads: both tables are dropped
        // and rebuilt empty, with the child table dropped first.
        if (oldVersion < 37) {
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            database.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERSTITIAL_ADS);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_TITLE_ADS_CACHE);
            database.execSQL(DATABASE_TITLE_AD_CACHE);
            database.execSQL(DATABASE_CREATE);
        }
    }

    public static List<InterstitialAd> cursorToInterstitialAds(Cursor cursor) {
        List<InterstitialAd> interstitialAds = new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_ID));
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_NAME));
            // Read with `getInt` even though the column is declared `TEXT`; SQLite converts the
            // stored value.
            int titleId = cursor.getInt(cursor.getColumnIndex(COLUMN_INTERSTITIAL_TITLE_ID));
            String scriptPortrait = cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_SCRIPT_PORTRAIT));
            String scriptLandscape = cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_SCRIPT_LANDSCAPE));
            // Page entries are parsed without trimming, while part entries below are trimmed, so
            // parts "1, 2" become [1, 2]; `TextUtils.split` gives no entries for "", so an empty
            // list survives the round trip.
            String[] pagesAsString = TextUtils.split(cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_PAGES)), ",");
            List<Integer> pages = ArrayUtils.convert(Arrays.asList(pagesAsString), Integer::valueOf);
            String[] partsArray = TextUtils.split(cursor.getString(cursor.getColumnIndex(COLUMN_INTERSTITIAL_PARTS)), ",");
            List<Integer> parts = ArrayUtils.convert(Arrays.asList(partsArray), part -> Integer.valueOf(part.trim()));

            // Rows with a null id are skipped.
            if (id != null) {
                interstitialAds.add(new InterstitialAd(id, name, pages, parts, titleId, scriptPortrait, scriptLandscape));
            }
        }

        return interstitialAds;
    }

    public static TitleInterstitialAd cursorToAds(Cursor cursor, List<InterstitialAd> interstitialAds) {
        // Stays -1 when the cursor has no rows; with several rows, the last row's id wins.
        int titleId = -1;
        while (cursor.moveToNext()) {
            titleId = cursor.getInt(cursor.getColumnIndex(COLUMN_TITLE_ID));
        }

        return new TitleInterstitialAd(titleId, interstitialAds);
    }
}
