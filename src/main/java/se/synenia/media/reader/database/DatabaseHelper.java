/*
 * Opens the app's SQLite file under a fixed name and version, and passes table creation and
 * upgrades to InterstitialAdsTable.
 */
package se.synenia.media.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import se.synenia.media.reader.activity.SyneniaReaderApplication;

/** The layer's SQLite database: the interstitial ads cache. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "synenia_reader.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with the old
     * and new numbers.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Uses the application-wide context, so callers can build one without having a context.
     */
    public DatabaseHelper() {
        this(SyneniaReaderApplication.getContext());
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        InterstitialAdsTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        InterstitialAdsTable.onUpgrade(database, oldVersion, newVersion);
    }
}
