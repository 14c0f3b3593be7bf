/*
 * Builds and migrates the reader's SQLite schema for catalogs, articles and their images, bylines
 * and video, categories, hitzones, enrichments, sections, ads, bookmarks, template packages and an
 * FTS3 full-text table. onCreate writes the current schema in one pass. onUpgrade runs version
 * steps in ascending order, each gated on the stored version, and rebuilds the full-text table
 * from the articles rows once at the end if any step asked for it. A static flag shared by all
 * instances reports whether an upgrade is in progress. onOpen turns on write-ahead logging and,
 * for writable connections, foreign key enforcement, which the cascading deletes declared here
 * rely on.
 */
package com.velrotor.reader.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.L;

/**
 * Database Helper. This class extends SQLiteOpenHelper, which is the
 * database helper class used by Android to handle creation and upgrades
 * for applications databases.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Schema version thresholds that onUpgrade compares against the stored version; a step runs
     * when the stored version is below its constant.
     */
    private static final int VERSION_TWO = 2;
    private static final int VERSION_THREE = 3;
    private static final int VERSION_FIVE = 5;
    private static final int VERSION_SIX = 6;
    private static final int VERSION_SEVEN = 7;
    private static final int VERSION_EIGHT = 8;
    private static final int VERSION_NINE = 9;
    private static final int VERSION_TEN = 10;
    private static final int VERSION_ELEVEN = 11;
    private static final int VERSION_TWELVE = 12;
    private static final int VERSION_THIRTEEN = 13;
    private static final int VERSION_FOURTEEN = 14;
    private static final int VERSION_FIFTEEN = 15;
    private static final int VERSION_SIXTEEN = 16;
    private static final int VERSION_SEVENTEEN = 17;
    private static final int VERSION_EIGHTEEN = 18;
    private static final int VERSION_NINETEEN = 19;
    private static final int VERSION_TWENTY = 20;
    private static final int VERSION_TWENTY_ONE = 21;
    private static final int VERSION_TWENTY_TWO = 22;
    private static final int VERSION_TWENTY_THREE = 23;
    private static final int VERSION_TWENTY_FOUR = 24;
    private static final int VERSION_TWENTY_FIVE = 25;
    private static final int VERSION_TWENTY_SIX = 26;

    /**
     * Equals the highest step handled by onUpgrade, so a helper opened with this version applies
     * every step.
     */
    public static final int DATABASE_VERSION_CURRENT = VERSION_TWENTY_SIX;

    /**
     * Class.toString yields the word "class" followed by the fully qualified name, which becomes
     * the log tag.
     */
    private static final String TAG = DBOpenHelper.class.toString();

    /**
     * Static, so it is shared by every helper instance and read through isUpgrading; only
     * onUpgrade sets it.
     */
    private static boolean upgrading = false;

    /**
     * Used for log strings, for deleting ad files in the version 13 step, and for reading the
     * forced-update array.
     */
    private final Context context;

    /**
     * SQLiteOpenHelper compares version with the stored one on first open and then calls onCreate
     * or onUpgrade accordingly.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Catalogs comes first; most of the other tables declare foreign keys to catalogs or to
        // articles.
        db.execSQL(CatalogID.CATALOG_CREATE_TABLE_SQL);
        // UNIQUE (catalogID, refid) lets a refid repeat across catalogs but not within one;
        // deleting a catalog cascades to its articles only while foreign keys are on, as onOpen
        // sets.
        String sql = "CREATE TABLE IF NOT EXISTS articles (article_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "catalogID int, page int, refid text, title blurb, path text, blurb blurb, content blurb, "
                + "byline text, extra text,subtitle blurb, supertitle text, z_position int, external_id varchar(64), "
                + "priority int, type text, parent_article INTEGER, category_number int, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, "
                + "UNIQUE (catalogID, refid))";

        db.execSQL(sql);

        // No key on article_id, so an article can own several image rows; they go when the article
        // is deleted.
        sql = "CREATE TABLE IF NOT EXISTS images (article_id int, small text, medium text, large text, "
                + "caption text, width int, height int, "
                + "FOREIGN KEY (article_id) REFERENCES articles(article_id) ON DELETE CASCADE)";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS categories(catalogID int, first int, last int, name text, "
                + "colors text, number int, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs( catalogID) ON DELETE CASCADE)";

        db.execSQL(sql);

        // The four-column UNIQUE rejects a second hitzone with the same catalog, refid, path and
        // page.
        sql = "CREATE TABLE IF NOT EXISTS hitzones(catalogID int, refid text, path text, page int, z_position int, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, "
                + "UNIQUE (catalogID, refid, path, page))";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS enrichments(catalogID int, refid text, path text, page int, url text, "
                + "z_position int, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, "
                + "UNIQUE (catalogID, refid, path, page))";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS sections (catalogID int, first int, last int, width int, height int, "
                + "name text, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE)";

        db.execSQL(sql);

        // Ads has no foreign key, so its rows survive catalog deletion; the catalogs it applies to
        // are held as text.
        sql = "CREATE TABLE IF NOT EXISTS ads(ad_id INTEGER PRIMARY KEY AUTOINCREMENT, type int, folder text, "
                + "pages text, catalogs text, date_from varchar(20), date_to varchar(20), name text, url text, "
                + "timesShown int, tracking text);";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS adsource(id int, source text, type text, resolution text, "
                + "orientation text, width int, height int);";

        db.execSQL(sql);

        // refid is unique across all customers and catalogs, not per catalog.
        sql = "CREATE TABLE IF NOT EXISTS bookmarks(customer text, catalog int, page int, refid text UNIQUE, "
                + "status text);";

        db.execSQL(sql);

        // No IF NOT EXISTS here, which is fine on a new database; the same column list is repeated
        // in upgradeToVersionTwo and updateFTSDatabase and must stay identical in all three.
        sql = "CREATE VIRTUAL TABLE fts_table" +
                " USING FTS3 (article_id, catalogID, title, blurb, content, " +
                "byline, extra, subtitle, image_captions, supertitle);";


        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS template_package(customer text, folderID text, generation int, "
                + "path text"
                + ");";

        db.execSQL(sql);

        // Bylines and video rows hang off articles and are removed with their article by cascade.
        sql = "CREATE TABLE IF NOT EXISTS byline (article_id INTEGER, author text, email text, "
                + "FOREIGN KEY(article_id) REFERENCES articles(article_id) ON DELETE CASCADE )";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS video (article_id INTEGER, video_url text, poster_url text, "
                + "FOREIGN KEY(article_id) REFERENCES articles(article_id) ON DELETE CASCADE )";

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set before any step so isUpgrading reports true for the whole migration.
        upgrading = true;
        // Collects whether any step touched indexed article text, so the FTS table is rebuilt once
        // after all steps, against the final articles schema, rather than per step.
        boolean updateFTS = false;

        // Blocks are independent ifs, not else-ifs, so every step above the stored version runs in
        // order. For oldVersion 15, steps 16 through 26 run and step 17 sets the FTS flag.
        if(oldVersion < VERSION_TWO) {
            upgradeToVersionTwo(db);
        }

        if (oldVersion < VERSION_THREE) {
            upgradeToVersionThree(db);
        }

        if (oldVersion < VERSION_FIVE) {
            upgradeToVersionFive(db);
        }

        if (oldVersion < VERSION_SIX) {
            upgradeToVersionSix(db);
        }

        if (oldVersion < VERSION_SEVEN) {
            upgradeToVersionSeven(db);
        }

        if (oldVersion < VERSION_EIGHT) {
            upgradeToVersionEight(db);
        }

        if (oldVersion < VERSION_NINE) {
            updateFTS = true;
            upgradeToVersionNine(db);
        }

        if (oldVersion < VERSION_TEN) {
            updateFTS = true;
            upgradeToVersionTen(db);
        }

        if (oldVersion < VERSION_ELEVEN) {
            upgradeToVersionEleven(db);
        }

        // Versions 12 and 17 change no schema here; they only request the full-text rebuild.
        if (oldVersion < VERSION_TWELVE) {
            updateFTS = true;
        }

        // Version 13 deletes the ad files on disk and then drops and recreates ads, discarding
        // every ad row; adsource is created only if absent, so its existing rows stay.
        if (oldVersion < VERSION_THIRTEEN) {
            AdUtility.deleteLocalAdFiles(context);
            String sql = "DROP TABLE ads";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS ads(ad_id INTEGER PRIMARY KEY AUTOINCREMENT, type int, folder text, "
                    + "pages text, catalogs text, date_from varchar(20), date_to varchar(20), name text, url text, "
                    + "timesShown int, tracking text);";

            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS adsource(id int, source text, type text, resolution text, "
                    + "orientation text, width int, height int);";

            db.execSQL(sql);
        }

        if (oldVersion < VERSION_FOURTEEN) {
            upgradeToVersionFourteen(db);
        }

        if (oldVersion < VERSION_FIFTEEN) {
            upgradeToVersionFifteen(db);
        }

        // Passes oldVersion so the step can skip tables that steps 14 and 15 have just created
        // with z_position.
        if (oldVersion < VERSION_SIXTEEN) {
            upgradeToVersionSixteen(db, oldVersion);
        }

        if (oldVersion < VERSION_SEVENTEEN) {
            updateFTS = true;
        }

        // Steps 18 and 19 can also be forced through a resource array even when the stored version
        // is already at or above them.
        if (doUpdateToVersion(oldVersion, VERSION_EIGHTEEN)){
            upgradeToVersionEighteen(db);
        }

        if (doUpdateToVersion(oldVersion, VERSION_NINETEEN)){
            upgradeToVersionNineteen(db);
        }

        if (oldVersion < VERSION_TWENTY) {
            upgradeToVersionTwenty(db);
        }

        if (oldVersion < VERSION_TWENTY_ONE) {
            upgradeToVersionTwentyOne(db);

        }

        if (oldVersion < VERSION_TWENTY_TWO) {
            upgradeToVersionTwentyTwo(db);
        }

        if (oldVersion < VERSION_TWENTY_FOUR) {
            upgradeToVersionTwentyFour(db);
        }

        if (oldVersion < VERSION_TWENTY_FIVE) {
            upgradeToVersionTwentyFive(db);
        }

        if (oldVersion < VERSION_TWENTY_SIX) {
            upgradeToVersionTwentySix(db);
        }

        // Runs after every step, so the rebuild reads the articles table in its final form.
        if(updateFTS) {
            updateFTSDatabase(db);
            L.d(TAG, "FTS database updated to newest version (26).");
        }

        // Cleared only after all steps and the optional rebuild have finished.
        upgrading = false;
    }

    private void upgradeToVersionTwentySix(SQLiteDatabase db) {
        // checkColumnCreate returns true only when the column is absent, so databases built by
        // onCreate, which already have these columns, skip the ALTER.
        if (checkColumnCreate(db, "articles", "category_number")) {
            String sql = "ALTER TABLE articles ADD COLUMN category_number int";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_SIX, sql));
        }

        if (checkColumnCreate(db, "categories", "number")) {
            String sql = "ALTER TABLE categories ADD COLUMN number int";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_SIX, sql));
        }
    }

    /**
     * CREATE IF NOT EXISTS makes this a no-op on databases that already have the video table.
     */
    private void upgradeToVersionTwentyFive(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE IF NOT EXISTS video (article_id INTEGER, video_url text, poster_url text, "
                + "FOREIGN KEY(article_id) REFERENCES articles(article_id) ON DELETE CASCADE )";

        db.execSQL(sql);
    }

    private void upgradeToVersionTwentyFour(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE IF NOT EXISTS template_package(customer text, folderID text, generation int, "
                + "path text"
                + ");";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS byline (article_id INTEGER, author text, email text, "
                + "FOREIGN KEY(article_id) REFERENCES articles(article_id) ON DELETE CASCADE )";

        db.execSQL(sql);

        // Each ALTER is guarded, so rerunning the step or reaching it from a schema that already
        // has the column does nothing.
        if (checkColumnCreate(db, "catalogs", "generated")) {
            sql = "ALTER TABLE catalogs ADD COLUMN generated DATETIME";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_FOUR, sql));
        }

        if (checkColumnCreate(db, "articles", "priority")) {
            sql = "ALTER TABLE articles ADD COLUMN priority int";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_FOUR, sql));
        }

        if (checkColumnCreate(db, "articles", "type")) {
            sql = "ALTER TABLE articles ADD COLUMN type text";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_FOUR, sql));
        }

        if (checkColumnCreate(db, "articles", "parent_article")) {
            sql = "ALTER TABLE articles ADD COLUMN parent_article int";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_FOUR, sql));
        }
    }

    private void upgradeToVersionTwentyTwo(SQLiteDatabase db) {
        String sql;
        // Adds edition to catalogs only when the column is not there yet.
        if (checkColumnCreate(db, "catalogs", "edition")) {
            sql = "ALTER TABLE catalogs ADD COLUMN edition VARCHAR(40)";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_TWO, sql));
        }
    }

    private void upgradeToVersionTwentyOne(SQLiteDatabase db) {
        String sql;
        // Upgrades from below 13 recreate ads with both date columns in step 13, so here the check
        // finds them and no ALTER runs; for oldVersion 12 neither statement executes.
        if (checkColumnCreate(db, "ads", "date_from")) {
            sql = "ALTER TABLE ads ADD COLUMN date_from varchar(20)";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_ONE, sql));
        }

        if (checkColumnCreate(db, "ads", "date_to")) {
            sql = "ALTER TABLE ads ADD COLUMN date_to varchar(20)";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY_ONE, sql));
        }
    }

    private void upgradeToVersionTwenty(SQLiteDatabase db) {
        // Adds external_id only when missing, so a database that already has the column passes
        // through untouched.
        boolean res = checkColumnCreate(db, "articles", "external_id");
        if (res) {
            String sql;

            sql = "ALTER TABLE articles ADD COLUMN external_id varchar(64)";
            db.execSQL(sql);

            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWENTY, sql));
        }
    }

    private void upgradeToVersionNineteen(SQLiteDatabase db) {
        // Creates a named unique index on bookmarks refid; the table from step 18 already declares
        // refid UNIQUE.
        String sql = "CREATE UNIQUE INDEX bookmarks_refid ON bookmarks(refid)";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_NINETEEN, sql));
    }

    private void upgradeToVersionEighteen(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS bookmarks(customer text, catalog int, page int, refid text UNIQUE, "
                + "status text);";

        db.execSQL(sql);
        // The default is the name of the Full constant, so every existing catalog row reads as
        // full content after the ALTER.
        boolean column = checkColumnCreate(db, "catalogs", "partialcontent");
        if (column) {
            sql = "ALTER TABLE catalogs ADD COLUMN partialcontent varchar(16) DEFAULT '" + AbstractCatalogData.PartialContent.Full.name() + "'";
            db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_EIGHTEEN, sql));
        }
    }

    private void upgradeToVersionSixteen(SQLiteDatabase db, int oldVersion) {
        // articles always gets the column here. enrichments and hitzones are altered only if they
        // predate this upgrade: for oldVersion 13, steps 14 and 15 create both with z_position, so
        // both conditions are false.
        String sql = "ALTER TABLE articles ADD COLUMN z_position int";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_SIXTEEN, sql));
        
        if(oldVersion >= VERSION_FIFTEEN) {
        	sql = "ALTER TABLE enrichments ADD COLUMN z_position int";
        	db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_SIXTEEN, sql));
        }
        
        if(oldVersion >= VERSION_FOURTEEN) {
        	sql = "ALTER TABLE hitzones ADD COLUMN z_position int";
        	db.execSQL(sql);
            L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_SIXTEEN, sql));
        }
    }

    private void upgradeToVersionFifteen(SQLiteDatabase db) {
        String sql;
        // Created only if absent; z_position is already part of this definition.
        sql = "CREATE TABLE IF NOT EXISTS enrichments(catalogID int, refid text, path text, page int, url text, "
                + "z_position int, "
                + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, "
                + "UNIQUE (catalogID, refid, path, page))";

        db.execSQL(sql);
    }

    /**
     * Rebuilds hitzones to add the four-column UNIQUE constraint and z_position, copying the old
     * rows through memory because SQLite cannot add such a constraint to an existing table.
     */
    private void upgradeToVersionFourteen(SQLiteDatabase db) {

        String[] HITZONES_COLUMNS = {
                "catalogID",
                "refid",
                "path",
                "page"
        };

        String sql;
        Cursor cursor = null;

        try {
            // Only the four original columns are read; z_position is left null on the reinserted
            // rows.
            cursor = db.query("hitzones", HITZONES_COLUMNS, null, null, null, null, null);

            // Save the existing rows before the table is recreated
            List<ContentValues> rows = new ArrayList<ContentValues>();
            // An empty table yields no saved rows, but the table is still dropped and recreated.
            if (cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put("catalogID", cursor.getInt(0));
                    cv.put("refid", cursor.getString(1));
                    cv.put("path", cursor.getString(2));
                    cv.put("page", cursor.getInt(3));

                    rows.add(cv);
                } while (cursor.moveToNext());
            }

            sql = "DROP TABLE hitzones";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS hitzones(catalogID int, refid text, path text, page int, z_position int, "
                    + "FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, "
                    + "UNIQUE (catalogID, refid, path, page))";
            db.execSQL(sql);

            // Copy the saved rows into the recreated table
            for (ContentValues cv : rows) {
                // SQLiteDatabase.insert returns -1 rather than throwing on a constraint failure,
                // so rows that duplicate an earlier one under the new UNIQUE constraint are
                // dropped silently.
                db.insert("hitzones", null, cv);
            }

        } finally {
            // Closed in finally so the cursor is released even if the drop or create throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unguarded ALTER; it relies on running only when the stored version is below 11.
     */
    private void upgradeToVersionEleven(SQLiteDatabase db) {
        String sql = "ALTER TABLE catalogs ADD COLUMN type VARCHAR(15)";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_ELEVEN, sql));
    }

    private void upgradeToVersionTen(SQLiteDatabase db) {
        // Adds the two article columns; the caller also sets the FTS flag so the search table is
        // rebuilt to include them.
        String sql = "ALTER TABLE articles ADD COLUMN "
                + "subtitle BLURB";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TEN, sql));

        sql = "ALTER TABLE articles ADD COLUMN "
                + "supertitle TEXT";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TEN, sql));

    }

    private void upgradeToVersionNine(SQLiteDatabase db) {
        // The caller sets the FTS flag alongside this step so existing article text is reindexed.
        String sql = "ALTER TABLE articles ADD COLUMN extra TEXT";

        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_NINE, sql));
    }

    private void upgradeToVersionEight(SQLiteDatabase db) {

        // Unguarded; adding colors twice would fail, so this depends on the version gate alone.
        String sql = "ALTER TABLE categories ADD COLUMN colors text";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_EIGHT, sql));
    }

    private void upgradeToVersionSeven(SQLiteDatabase db) {
        String sql = "ALTER TABLE ads ADD COLUMN tracking text";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_SEVEN, sql));
    }

    private void upgradeToVersionSix(SQLiteDatabase db) {
        // DEFAULT 0 gives every existing ad row a count of zero rather than null.
        String sql = "ALTER TABLE ads ADD COLUMN timesShown INT DEFAULT 0";

        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_SIX, sql));
    }

    private void upgradeToVersionFive(SQLiteDatabase db) {
        // Adds bookmark to catalogs; runs only when the stored version is below 5.
        String sql = "ALTER TABLE catalogs ADD COLUMN bookmark VARCHAR(60)";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_FIVE, sql));
    }

    private void upgradeToVersionThree(SQLiteDatabase db) {
        // Existing catalog rows receive star 0 through the column default.
        String sql = "ALTER TABLE catalogs ADD COLUMN star INT DEFAULT 0";
        db.execSQL(sql);
        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_THREE, sql));


    }

    private void upgradeToVersionTwo(SQLiteDatabase db) {
        // The new byline column also needs a matching FTS column, hence the full-text table is
        // dropped and recreated below.
        String alterSql = "ALTER TABLE articles ADD COLUMN byline TEXT";
        db.execSQL(alterSql);

        //need to drop and recreate the FTS table because of the new column
        String sql = "DROP TABLE fts_table";
        db.execSQL(sql);

        // Recreated with the current column list, so it stays consistent with the later rebuild in
        // updateFTSDatabase.
        sql = "CREATE VIRTUAL TABLE fts_table" +
                " USING FTS3 (article_id, catalogID, title, blurb, content, " +
                "byline, extra, subtitle, image_captions, supertitle);";
        db.execSQL(sql);

        L.d(TAG, context.getString(R.string.log_debug_upgrade_to_version, VERSION_TWO, alterSql));




    }

    private void updateFTSDatabase(SQLiteDatabase db) {
        String sql;
        Cursor cursor;
        ContentValues cv;

        // The whole index is thrown away and rebuilt from articles, so no stale or partial entries
        // survive.
        sql = "DROP TABLE fts_table";
        db.execSQL(sql);

        sql = "CREATE VIRTUAL TABLE fts_table" +
                " USING FTS3 (article_id, catalogID, title, blurb, content, " +
                "byline, extra, subtitle, image_captions, supertitle);";
        db.execSQL(sql);

        // Reads every article with the column set DatabaseHelper uses, so getArticle can map each
        // row back into an Article.
        cursor = db.query("articles", DatabaseHelper.getArticlesColumns(),
                null, null, null, null, null, null);

        // A fresh cursor sits before the first row, so moveToNext visits every row; an empty
        // articles table leaves fts_table empty.
        while (cursor.moveToNext()) {
            Article article = DatabaseHelper.getArticle(cursor, null);

            // The integer at column index 1 of this query is passed to getFTSValues as its second
            // argument, next to the article id.
            cv = article.getFTSValues(article.getArticleID(), cursor.getInt(1));

            db.insert("fts_table", null, cv);
        }
        cursor.close();
    }

    /**
     * Returns true when upgrading from below the given version, or when the
     * version is listed in the forced update array.
     */
    private boolean doUpdateToVersion(int oldVersion, int database_version) {
        // Below the target, the step always runs. For oldVersion 20 and target 18, it runs only if
        // the resource array holds 18.
        if (oldVersion < database_version) {
            return true;
        }

        // The forced-update array is read from resources on every call; an empty array means no
        // step is forced.
        int[] integerArray = context.getResources().getIntArray(R.array.database_force_update);

        for (int i : integerArray) {
            if (database_version == i){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onOpen after onCreate or onUpgrade, so foreign keys are not yet
        // enforced while the upgrade steps run and drops there do not cascade.
        super.onOpen(db);
        // Allow multiple threads to read and write the database
        db.enableWriteAheadLogging();
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Reads the static flag set by onUpgrade.
     */
    public static boolean isUpgrading() {
        return upgrading;
    }

    private boolean checkColumnCreate(SQLiteDatabase db, String table, String column) {
        Cursor ti = db.rawQuery("PRAGMA table_info('" + table + "')",null);
        if (ti.moveToFirst()) {
            do {
                // Case-sensitive match. For table articles and column priority, a present column
                // returns false and the caller skips the ALTER.
                if (column.equals(ti.getString(1))) {
                    ti.close();
                    return false;
                }
            } while(ti.moveToNext());
        }
        ti.close();
        return true;
    }

}
