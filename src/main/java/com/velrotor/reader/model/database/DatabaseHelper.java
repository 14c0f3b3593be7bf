package com.velrotor.reader.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Bookmark;
import com.velrotor.reader.model.content.Byline;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Container;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Video;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.utilities.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to handle all DB operations in the app.
 */
public final class DatabaseHelper {
    public static final String TAG = DatabaseHelper.class.toString();

    /**
     * Closes the shared handle and clears the singleton, so the next getDatabaseHelper call opens
     * a new connection.
     */
    void close() {
        this.db.close();
        databaseHelper = null;
    }

    private static final String DATABASE_FILE_NAME = "data.db";

    /**
     * Passed to DBOpenHelper as the schema version; a schema change needs this number raised.
     */
    private static final int DATABASE_VERSION = 26;

    // -- Catalog
    private static final int CATALOG_ID = 0;

    private static final int CUSTOMER = 1;

    private static final int PUBLISHED = 2;

    private static final int CATALOG = 3;

    private static final int PAGES = 4;

    private static final int VERSION = 5;

    private static final int BYTES = 6;

    private static final int HEIGHT = 7;

    private static final int WIDTH = 8;

    private static final int TITLE = 9;

    private static final int FOLDER_ID = 10;

    private static final int STAR = 11;

    private static final int BOOKMARK = 12;

    private static final int TYPE = 13;

    private static final int PARTIAL = 14;

    private static final int EDITION = 15;

    private static final int GENERATED = 16;

    // -- Article

    private static final int ARTICLE_ID = 0;

    /**
     * Index 1 is catalogID. It is not read from the row; getArticle takes the caller's CatalogID
     * instead.
     */
    private static final int ARTICLE_PAGE = 2;

    private static final int ARTICLE_REFID = 3;

    private static final int ARTICLE_TITLE = 4;

    private static final int ARTICLE_PATH = 5;

    private static final int ARTICLE_BLURB = 6;

    private static final int ARTICLE_CONTENT = 7;

    private static final int ARTICLE_BY_LINE = 8;

    private static final int ARTICLE_EXTRA_CONTENT = 9;

    private static final int ARTICLE_SUBTITLE = 10;

    private static final int ARTICLE_SUPERTITLE = 11;

    private static final int ARTICLE_Z_POSITION = 12;

    private static final int ARTICLE_EXTERNAL_ID = 13;

    private static final int ARTICLE_PRIORITY = 14;

    private static final int ARTICLE_TYPE = 15;

    private static final int ARTICLE_PARENT_ARTICLE = 16;

    private static final int ARTICLE_CATEGORY_NUMBER = 17;

    // -- Sections

    private static final int SECTION_FIRST = 0;

    private static final int SECTION_LAST = 1;

    private static final int SECTION_WIDTH = 2;

    private static final int SECTION_HEIGHT = 3;

    private static final int SECTION_NAME = 4;

    // -- Categories

    private static final int CATEGORIES_FIRST = 0;

    private static final int CATEGORIES_LAST = 1;

    private static final int CATEGORIES_NAME = 2;

    private static final int CATEGORIES_COLORS = 3;

    private static final int CATEGORIES_NUMBER = 4;

    // -- Hitzones

    private static final int HITZONE_REFID = 0;

    private static final int HITZONE_PATH = 1;

    private static final int HITZONE_Z_POSITION = 2;

    // -- Enrichments

    // 0 refid
    // 1 path
    // 2 pagenumber
    // 3 url
    // 4 z_position

    private static final int ENRICHMENT_REFID = 0;

    private static final int ENRICHMENT_PATH = 1;

    private static final int ENRICHMENT_PAGE = 2;

    private static final int ENRICHMENT_URL = 3;

    private static final int ENRICHMENT_Z_POSITION = 4;

    // -- Images

    // 0 caption
    // 1 width
    // 2 height
    // 3 small
    // 4 medium
    // 5 large

    private static final int IMAGE_CAPTION = 0;

    private static final int IMAGE_WIDTH = 1;

    private static final int IMAGE_HEIGHT = 2;

    private static final int IMAGE_SMALL = 3;

    private static final int IMAGE_MEDIUM = 4;

    private static final int IMAGE_LARGE = 5;

    // -- Ads

    // ad_id, type, name, url, timesShown, tracking
    private static final int AD_ID = 0;

    private static final int AD_TYPE = 1;

    private static final int AD_NAME = 2;

    private static final int AD_URL = 3;

    private static final int AD_TIMES_SHOWN = 4;

    private static final int AD_TRACKING = 5;

    private static final int AD_FOLDER = 6;

    private static final int AD_CATALOGS = 7;

    private static final int AD_PAGES = 8;

    private static final int AD_DATEFROM = 9;

    private static final int AD_DATETO = 10;

    // -- Ads source

    // id, source, type, resolution, orientation, width, height
    private static final int AD_SOURCE_ID = 0;

    private static final int AD_SOURCE_SOURCE = 1;

    private static final int AD_SOURCE_TYPE = 2;

    private static final int AD_SOURCE_RESOLUTION = 3;

    private static final int AD_SOURCE_ORIENTATION = 4;

    private static final int AD_SOURCE_WIDTH = 5;

    private static final int AD_SOURCE_HEIGHT = 6;

    private final Context context;

    private final SQLiteDatabase db;

    private static DatabaseHelper databaseHelper = null;

    /**
     * Positions in this array are the CATALOG_ID to GENERATED index constants read in
     * getCatalog(Cursor); reordering a name requires moving its constant too.
     */
    private static final String[] CATALOG_COLUMNS = new String[] {"catalogID", "customer", "published", "catalog",
            "pages", "version", "bytes", "height", "width", "title", "folderID", "star", "bookmark", "type",
            "partialcontent", "edition", "generated"};

    /**
     * Positions here are the ARTICLE_* index constants used by getArticle. Any cursor handed to
     * getArticle must have been queried with exactly this projection.
     */
    private static final String[] ARTICLE_COLUMNS = new String[] {"article_id", "catalogID", "page", "refid",
            "title", "path", "blurb", "content", "byline", "extra", "subtitle", "supertitle", "z_position",
            "external_id", "priority", "type", "parent_article", "category_number"};

    private static final String[] SECTION_COLUMNS = new String[] {"first", "last", "width", "height", "name"};

    private static final String[] CATEGORIES_COLUMNS = new String[] {"first", "last", "name", "colors", "number"};

    private static final String[] HITZONES_COLUMNS = new String[] {"refid", "path", "z_position"};

    private static final String[] ENRICHMENTS_COLUMNS = new String[] {"refid", "path", "page", "url", "z_position"};

    private static final String[] IMAGES_COLUMNS = new String[] {"caption", "width", "height", "small", "medium",
            "large"};

    private static final String[] ADS_COLUMNS = new String[] {"ad_id", "type", "name", "url", "timesShown", "tracking", "folder", "catalogs", "pages", "date_from", "date_to"};

    private static final String[] ADS_SOURCE_COLUMNS = new String[] {"id", "source", "type", "resolution", "orientation", "width", "height"};

    /**
     * Bookmark rows are read by position: customer, catalog, page, refid and status.
     */
    private static final String[] BOOKMARK_COLUMNS = new String[] {"customer", "catalog", "page", "refid", "status"};

    /**
     * The placeholders are filled by getBookmarkArgs in this order: customer, catalog, page,
     * refid.
     */
    private static final String bookmarkWhereClause = "customer = ? AND catalog = ? AND page = ? AND refid = ?";

    /**
     * READABLE opens via getReadableDatabase; every other state opens a writable database.
     * createDatabaseHelper always asks for WRITABLE.
     */
    private DatabaseHelper(Context context, DatabaseState databaseState) {
        this.context = context;

        DBOpenHelper openHelper = new DBOpenHelper(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);

        switch (databaseState) {
            case READABLE:
                db = openHelper.getReadableDatabase();
                break;
            default:
                db = openHelper.getWritableDatabase();
                break;
        }

    }

    public static DatabaseHelper getDatabaseHelper() {
        return getDatabaseHelper(Application.getAppContext());
    }

    /**
     * Lazily creates one shared instance. The context only matters on the first call; later calls
     * return the existing instance whatever context is passed. Creation goes through the
     * synchronized method, which re-checks for null so that racing callers construct only once.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {

        if (databaseHelper == null) {
            DatabaseHelper.createDatabaseHelper(context);
        }

        return databaseHelper;
    }

    private static synchronized void createDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context, DatabaseState.WRITABLE);
        }
    }

    /**
     * Insert Container into database
     * 
     * @param container Container that implements interface Container
     * @see Container
     * @return -1 if the insert failed, the row id if everything went ok
     */
    public synchronized long insertContainer(Container container) {

        try {
            long id = db.insertOrThrow(container.getTableName(), null, container.getInsertValues());

            if (container instanceof Article) {
                ContentValues cv= ((Article)container).getFTSValues(id);

                // Register in fts_table
                db.insert("fts_table", null, cv);

            }

            return id;
        } catch (SQLiteConstraintException e) {
            L.w(TAG, context.getString(R.string.log_warn_constrain_violated), e);
            // return -1 to indicate that we couldn't insert into table.
        } catch (SQLiteException e) {
            L.e(TAG, context.getString(R.string.log_error_inserting_into_database), e);
        }

        return -1;
    }

    /**
     * Inserts a list of Containers into the Database.
     * 
     * @see Container
     * @param containers Containers to insert.
     * @return true if everything went ok, false otherwise.
     */
    private boolean insertContainers(List<? extends Container> containers) {
        return insertContainers(containers, true);
    }

    /**
     * Inserts a list of Containers into the Database.
     * 
     * @see Container
     * @param containers List of Containers to insert.
     * @param doTransaction true if it should be done inside a transaction else false.
     * @return true if everything went ok, false otherwise.
     */
    private boolean insertContainers(List<? extends Container> containers, boolean doTransaction) {
        boolean noHickups = true;

        if (containers != null) {
            try {

                if (doTransaction) {
                    db.beginTransaction();
                }

                for (Container container : containers) {
                    if (insertContainer(container) == -1) {
                        noHickups = false;
                    }
                }

                if (noHickups && doTransaction) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (doTransaction) {
                    db.endTransaction();
                }
            }
        }

        return noHickups;
    }

    /**
     * last_insert_rowid() refers to the last insert on this connection. The value is truncated to
     * int, and -1 is returned when no row comes back or the query fails.
     */
    public int getLatestID() {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT last_insert_rowid()", null);

            if (!cursor.moveToFirst()) {
                return -1;
            }

            return cursor.getInt(0);

        } catch (SQLException e) {
            L.w(TAG, context.getString(R.string.log_error_getting_last_id), e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Finds the {@link CatalogID} of a specific Catalog.
     * 
     * @param customer The customer of the Catalog to search DB for.
     * @param catalog The unique server catalog number which identifies the Catalog.
     * @return A CatalogID of the specific Catalog if it exists, else null.
     */
    public CatalogID getCatalog(String customer, int catalog) {
        CatalogID ret = null;
        Cursor cursor = null;

        String selection = "catalog = ? AND customer = ?";
        String[] selectionArgs = new String[] {String.valueOf(catalog), String.valueOf(customer)};

        try {

            cursor = db.query("catalogs", CATALOG_COLUMNS, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                ret = getCatalog(cursor);
            }

        } catch (SQLException e) {
            L.w(TAG, String.format(context.getString(R.string.log_error_db_getting_catalog), selection), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Gets the a List of {@link CatalogID} depending on the specified SQL query parameters.
     * 
     * @param limit SQL LIMIT clause.
     * @param order SQL ORDER BY clause.
     * @param selection SQL selection clause.
     * @return A List of CatalogID depending on the SQL parameters, or null on error.
     */
    public List<CatalogID> getCatalogs(String limit, String order, String selection) {
        List<CatalogID> ret = new ArrayList<CatalogID>();
        Cursor cursor = null;

        try {
            cursor = db.query("catalogs", CATALOG_COLUMNS, selection, null, null, null, order, limit);

            if (cursor.moveToFirst()) {
                do {
                    ret.add(getCatalog(cursor));
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            L.w(TAG, String.format(context.getString(R.string.log_error_db_getting_catalogs), limit, selection, order), e);
            ret = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Updated the specified Catalog in the Database.
     * 
     * @param catalogId The Catalog to Update.
     * @return true if the Catalog was Updated successfully.
     */
    public boolean updateCatalog(CatalogID catalogId) {
        boolean ret = true;

        String statement = "UPDATE catalogs SET version = ?, title = ?, width = ?, height = ? WHERE catalogID = ?";
        try {
            db.execSQL(statement, new Object[] {String.valueOf(catalogId.getVersion()), catalogId.getTitle(),
                    catalogId.getWidth(), catalogId.getHeight(), catalogId.getDatabaseID()});
        } catch (SQLException e) {
            L.e(TAG, context.getString(R.string.log_error_updating_catalog, statement), e);
            ret = false;
        }

        return ret;
    }

    /**
     * Updates the star state for the specified Catalog.
     * 
     * @param catalogId The Catalog which star state to set.
     * @return true if the Catalog Star was updated successfully.
     */
    public boolean updateCatalogStarState(CatalogID catalogId) {
        boolean ret = true;

        int star;

        if (catalogId.getStar()) {
            star = 1;
        } else {
            star = 0;
        }

        String statement = String.format("UPDATE catalogs SET star = %d WHERE catalogID = %d", star,
                catalogId.getDatabaseID());

        try {
            db.execSQL(statement);
        } catch (SQLException e) {
            L.e(TAG, context.getString(R.string.log_error_updating_star, statement), e);
            ret = false;
        }

        return ret;
    }

    /**
     * Updates the bookmark for the specified Catalog.
     * 
     * @param catalogId The Catalog which bookmark to set.
     * @return true if the Catalog Bookmark was updated successfully.
     */
    public boolean updateCatalogBookmark(CatalogID catalogId) {

        String statement = "UPDATE catalogs SET bookmark = ? WHERE catalogID = ?";
        return execSqlOnDatabase(statement, new Object[] {String.valueOf(catalogId.getBookmark()),
                catalogId.getDatabaseID()}, R.string.log_error_updating_bookmark);
    }

    /** Preferences that hold the issues kept from the automatic deletion (key customer/catalog). */
    private static final String AUTO_DELETE_PREVENTION_PREFERENCES = "catalog_auto_delete_prevention";

    /** Stores whether the issue is kept from the automatic deletion of old issues. */
    public boolean updateCatalogPreventAutoDeleteState(CatalogID catalogId) {
        return context.getSharedPreferences(AUTO_DELETE_PREVENTION_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(catalogId.getPayload(), catalogId.getAutoDeletePrevention())
                .commit();
    }

    /** Whether the issue is kept from the automatic deletion of old issues (false when never set). */
    public boolean getCatalogPreventAutoDeleteState(CatalogID catalogId) {
        return context.getSharedPreferences(AUTO_DELETE_PREVENTION_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(catalogId.getPayload(), false);
    }

    /**
     * Updates the partial content state for the specified Catalog
     * 
     * @param catalogId The Catalog which partialcontent state to set
     * @return true if the CatalogID partial content was updated successfully
     */
    public boolean updateCatalogPartialContent(CatalogID catalogId,
            AbstractCatalogData.PartialContent partialContent) {

        // partialContent is stored as its string form, quoted inside the statement.
        String statement = String
                .format("UPDATE catalogs SET partialcontent = '%s' WHERE catalogID = %d",
                        partialContent, catalogId.getDatabaseID());
        return execSqlOnDatabase(statement, R.string.log_error_updating_catalog_partial_content);
    }

    private boolean execSqlOnDatabase(String statement, int errorLogId) {
        boolean ret = true;
        try {
            db.execSQL(statement);
        } catch (SQLException e) {
            L.e(TAG, context.getString(errorLogId, statement), e);
            ret = false;
        }

        return ret;
    }

    private boolean execSqlOnDatabase(String statement, Object[] bindArgs, int errorLogId) {
        boolean ret = true;
        try {
            db.execSQL(statement, bindArgs);
        } catch (SQLException e) {
            L.e(TAG, context.getString(errorLogId, statement), e);
            ret = false;
        }

        return ret;
    }

    /**
     * Deletes the catalog row, or marks the catalog as partial content if it still has bookmarks.
     * 
     * @param catalogId The catalog to remove.
     * @return false if the delete did not affect exactly one row, otherwise true.
     */
    public boolean deleteCatalogIDAndData(CatalogID catalogId) {

        long id = catalogId.getDatabaseID();
        boolean ret = true;

        String whereClause = "catalogID = ?";
        String[] whereArgs = new String[] {Long.toString(id)};

        int rowsAffected = 0;

        List<Bookmark> bookmarks = getBookmarks(catalogId);

        try {
            if ((bookmarks == null) || bookmarks.isEmpty()) {

                rowsAffected = db.delete("catalogs", whereClause, whereArgs);

                if (rowsAffected == 1) {
                    ret = true;
                } else {
                    ret = false;
                }

            } else {
                updateCatalogPartialContent(catalogId, AbstractCatalogData.PartialContent.Bookmarks);
            }

        } catch (SQLException e) {
            L.d(TAG, context.getString(R.string.log_error_deleting_catalogid), e);
        }

        L.d(TAG, String.format(context.getString(R.string.log_rows_affected_when_deleting), rowsAffected));

        return ret;
    }

    /**
     * Returns top-level articles only, ordered by page and then refid.
     */
    public List<Article> getArticles(CatalogID catalogId, String selection) {
        return getArticles(catalogId, -1, selection, "page ASC, refid ASC");
    }

    /**
     * Get a list of top-level articles ordered by page and z position.
     * 
     * @param catalogId Affiliated catalog.
     * @param selection SQL selection clause.
     * @return The matching articles.
     */
    public List<Article> getClickableArticles(CatalogID catalogId, String selection) {
        return getArticles(catalogId, -1, selection, "page ASC, z_position DESC");
    }

    /**
     * Get a list of articles and their sub articles recursively.
     * 
     * @param catalogId Affiliated catalog.
     * @param parentArticle -1 for top-level articles, otherwise the article_id of the parent article.
     * @param selection SQL selection clause.
     * @param orderBy SQL ORDER BY clause.
     * @return The matching articles.
     */
    private List<Article> getArticles(CatalogID catalogId, int parentArticle, String selection, String orderBy) {

        List<Article> ret = new ArrayList<Article>();
        Cursor cursor = null;

        // parent_article may be NULL, which '= -1' alone does not match
        String articleSelection = "catalogID = " + (catalogId == null ? -1 : catalogId.getDatabaseID());

        // Any value above -1 selects the children of that article id. -1 selects the top level.
        if (parentArticle > -1) {
            articleSelection += " AND parent_article = " + parentArticle;
        } else {
            articleSelection += " AND (parent_article IS NULL OR parent_article = " + parentArticle + ")";
        }

        if (selection != null) {
            articleSelection += " AND " + selection;
        }

        try {

            cursor = db.query("articles", ARTICLE_COLUMNS, articleSelection, null, null, null, orderBy, null);

            if (cursor.moveToFirst()) {
                do {

                    Article article = getArticle(cursor, catalogId);
                    List<Image> imageList = getImages(article);
                    article.setImages(imageList);
                    ArrayList<Byline> byLines = getBylines(article.getArticleID());
                    article.setBylines(byLines);
                    List<Article> subArticle = getArticles(catalogId, article.getArticleID(), null,
                            orderBy);
                    article.setSubArticles(subArticle);

                    ret.add(article);
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Given a subArticle, find its parent article.
     * 
     * @param catalogId The root object.
     * @param subArticleRef The subArticle's tag refid.
     * @return The parent article which has the specified subArticle.
     */
    public Article getParentArticle(CatalogID catalogId, String subArticleRef) {

        Cursor cursor = null;
        String subArticleSelection = "refid = ?";
        String articleSelection = "catalogID = " + (catalogId == null ? -1 : catalogId.getDatabaseID()) + " AND "
                + subArticleSelection;
        String[] selectionArgs = new String[] {String.valueOf(subArticleRef)};

        try {
            cursor = db.query("articles", ARTICLE_COLUMNS, articleSelection, selectionArgs, null, null, null, null);

            if (cursor.moveToFirst()) {
                // Only a parent_article above -1 is followed. The parent is then searched among
                // top-level articles only, so a parent that is itself a sub-article yields null.
                // When several articles share the refid, only the first row is used.
                int parentArticle = cursor.getInt(ARTICLE_PARENT_ARTICLE);

                if (parentArticle > -1) {

                    String articleIdSelection = "article_id = '" + parentArticle + "'";
                    List<Article> articles = getArticles(catalogId, -1, articleIdSelection, null);

                    if (articles.size() > 0) {
                        return articles.get(0);
                    }

                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Includes sub-articles, since no parent filter is applied. True as soon as one row matches.
     */
    public boolean hasArticles(CatalogID catalogId, String selection) {
        Cursor cursor = null;

        String articleSelection = "catalogID = " + (catalogId == null ? -1 : catalogId.getDatabaseID());

        if (selection != null) {
            articleSelection += " AND " + selection;
        }

        try {

            cursor = db.query("articles", ARTICLE_COLUMNS, articleSelection, null, null, null, null, null);

            return cursor.moveToFirst();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Ordered by first page. catalogId must not be null.
     */
    public List<Category> getCategories(CatalogID catalogId, String selection) {
        List<Category> categories = new ArrayList<Category>();
        String where = "catalogID = " + catalogId.getDatabaseID();

        if (selection != null) {
            where += " AND " + selection;
        }

        Cursor cursor = null;

        try {
            cursor = db.query("categories", CATEGORIES_COLUMNS, where, null, null, null, "first ASC");

            if (cursor.moveToFirst()) {
                do {
                    categories.add(new Category(catalogId, cursor.getInt(CATEGORIES_FIRST), cursor
                            .getInt(CATEGORIES_LAST), cursor.getString(CATEGORIES_NAME), cursor
                            .getString(CATEGORIES_COLORS), cursor.getInt(CATEGORIES_NUMBER)));
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return categories;
    }

    public Category getCategory(CatalogID catalogId, Article article) {

        Category ret = null;

        // A category number above 0 is tried first. Otherwise, or when that number has no row, the
        // first category whose first..last range contains the article's page is used, in ascending
        // order of first.
        if (article.getCategoryNumber() > 0) {
            ret = getCategory(catalogId, article.getCategoryNumber());

            if (ret != null) {
                return ret;
            }
        }

        List<Category> categories = DatabaseHelper.getDatabaseHelper(context).getCategories(
                catalogId,
                "first<=\"" + article.getPage() + "\" AND " + "last>=\"" + article.getPage() + "\"");

        if (categories.size() > 0) {
            ret = categories.get(0);
        }

        return ret;
    }

    public Category getCategory(CatalogID catalogId, int categoryNumber) {

        List<Category> categories = DatabaseHelper.getDatabaseHelper(context).getCategories(catalogId,
                "number=" + categoryNumber);

        return (categories.size() > 0) ? categories.get(0) : null;
    }

    /**
     * Ordered by z_position descending, so the topmost zone comes first. Each zone is given the
     * requested page number.
     */
    public List<HitZone> getHitZones(CatalogID catalogId, int pageNumber) {

        List<HitZone> hitzones = new ArrayList<HitZone>();

        Cursor cursor = null;

        String where = "catalogID = " + catalogId.getDatabaseID() + " AND page = " + pageNumber;

        String orderBy = "z_position DESC";

        try {

            cursor = db.query("hitzones", HITZONES_COLUMNS, where, null, null, null, orderBy);

            if (cursor.moveToFirst()) {
                do {
                    hitzones.add(new HitZone(catalogId, cursor.getString(HITZONE_REFID), cursor
                            .getString(HITZONE_PATH), pageNumber, cursor.getInt(HITZONE_Z_POSITION)));
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hitzones;
    }

    /**
     * Also ordered topmost first.
     */
    public List<Enrichment> getEnrichments(CatalogID catalogId, int pageNumber) {

        // 0 refid
        // 1 path
        // 2 pagenumber
        // 3 url
        // 4 z_position

        List<Enrichment> enrichments = new ArrayList<Enrichment>();

        Cursor cursor = null;

        String where = "catalogID = " + catalogId.getDatabaseID() + " AND page = " + pageNumber;
        String orderBY = "z_position DESC";

        try {
            cursor = db.query("enrichments", ENRICHMENTS_COLUMNS, where, null, null, null, orderBY);

            if (cursor.moveToFirst()) {

                do {

                    enrichments.add(new Enrichment(catalogId, cursor.getString(ENRICHMENT_REFID), cursor
                            .getString(ENRICHMENT_PATH), cursor.getInt(ENRICHMENT_PAGE), cursor
                            .getString(ENRICHMENT_URL), cursor.getInt(ENRICHMENT_Z_POSITION)));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return enrichments;
    }

    public List<Image> getImages(Article article) {

        List<Image> images = new ArrayList<Image>();

        Cursor cursor = null;

        String where = "article_id = " + article.getArticleID();

        try {

            cursor = db.query("images", IMAGES_COLUMNS, where, null, null, null, null);

            if (cursor.moveToFirst()) {

                do {

                    images.add(new Image(article, cursor.getString(IMAGE_SMALL), cursor
                            .getString(IMAGE_MEDIUM), cursor.getString(IMAGE_LARGE), cursor
                            .getString(IMAGE_CAPTION), cursor.getInt(IMAGE_WIDTH), cursor.getInt(IMAGE_HEIGHT)));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return images;
    }

    public List<Ad> getAds(AdTypes adTypes, String selection, String folderId, Integer catalogNumber,
            Integer pageNumber, boolean includeAdsForSpecificPages) {

        List<Ad> ads = new ArrayList<Ad>();
        Cursor cursor = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(Calendar.getInstance().getTime());

        // now is formatted in the device's default time zone. date_from and date_to are compared
        // to it as text, so they must be stored in the same "yyyy-MM-dd HH:mm:ss" form for text
        // order to equal time order. AND binds tighter than OR, so the second alternative needs
        // both dates empty; such ads never expire.
        String where = "(('" + now + "' BETWEEN date_from AND date_to) OR date_from = '' AND date_to = '')";
        List<String> whereArgs = new ArrayList<String>();

        if (adTypes != null) {
            where += " AND type = ?";
            whereArgs.add(String.valueOf(adTypes.getTypeString()));
        }

        if (selection != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += selection;
        }

        if (folderId != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "(folder ='' OR folder = ?)";
            whereArgs.add(folderId);
        }

        // Either only ads without page restrictions, or ads for the given page
        if (!includeAdsForSpecificPages) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += "pages = ''";
        } else if (pageNumber != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            // Match list containing ,pageNumber,
            where += "pages LIKE '%," + pageNumber + ",%'";
        }

        if (catalogNumber != null) {
            if (where.length() > 0) {
                where += " AND ";
            }
            // Match empty list or list containing ,catalogNumber,
            where += " (catalogs ='' OR catalogs LIKE '%," + catalogNumber + ",%')";
        }

        try {
            cursor = db.query("ads", ADS_COLUMNS, where, whereArgs.toArray(new String[whereArgs.size()]), null, null,
                    "timesShown ASC");

            if (cursor.moveToFirst()) {

                do {

                    int adId = cursor.getInt(AD_ID);

                    List<AdSource> adSources = getAdSources(adId);
                    ads.add(new Ad(adId, AdTypes.getAdType(cursor.getString(AD_TYPE)), cursor.getString(AD_NAME), cursor
                            .getString(AD_URL), cursor.getInt(AD_TIMES_SHOWN), cursor.getString(AD_TRACKING), cursor
                            .getString(AD_FOLDER), cursor.getString(AD_CATALOGS), cursor.getString(AD_PAGES), cursor.getString(AD_DATEFROM), cursor.getString(AD_DATETO),
                            adSources));

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ads;
    }

    /**
     * adsource rows share their id with the owning ad's ad_id.
     */
    private List<AdSource> getAdSources(int id) {

        List<AdSource> adSources = new ArrayList<AdSource>(1);
        String where = "id = " + id;
        Cursor cursor = null;

        try {
            cursor = db.query("adsource", ADS_SOURCE_COLUMNS, where, null, null, null, "");

            if (cursor.moveToFirst()) {

                do {
                    adSources.add(new AdSource(cursor.getInt(AD_SOURCE_ID), cursor.getString(AD_SOURCE_SOURCE), cursor
                            .getString(AD_SOURCE_TYPE), cursor.getString(AD_SOURCE_RESOLUTION), cursor
                            .getString(AD_SOURCE_ORIENTATION), cursor.getInt(AD_SOURCE_WIDTH), cursor
                            .getInt(AD_SOURCE_HEIGHT)));
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return adSources;
    }

    /**
     * The ad row is matched by name, url, type and folder, taken from getDatabaseSelect in that
     * order. Its sources are removed by id. The result is false also when the ad row was deleted
     * but had no source rows.
     */
    public boolean deleteAd(Ad ad) {

        String where = "name = ? AND url = ? AND type = ? AND folder = ?";

        int value = db.delete("ads", where, ad.getDatabaseSelect());

        if (value > 0) {
            value = db.delete("adsource", "id = ?", new String[] {ad.getId() + ""});
            if (value > 0) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    /** Deletes every stored ad and its sources (the ads feed replaces them). */
    public synchronized void deleteAllAds() {
        db.delete("ads", null, null);
        db.delete("adsource", null, null);
    }

    /**
     * Matched on the same four columns as deleteAd. True when at least one row was updated.
     */
    public boolean updateAd(Ad ad) {

        String where = "name = ? AND url = ? AND type = ? AND folder = ?";

        int value = db.update("ads", ad.getInsertValues(), where, ad.getDatabaseSelect());

        if (value > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * When no sections are stored, one section covering pages 1 to getPages() is returned, with
     * the catalog's width, height and title. The result is never empty.
     */
    public List<Section> getSections(CatalogID catalogId) {

        List<Section> ret = new ArrayList<Section>();

        Cursor cursor = null;

        String selection = "catalogID = " + catalogId.getDatabaseID();

        try {
            cursor = db.query("sections", SECTION_COLUMNS, selection, null, null, null, "first");

            if (cursor.moveToFirst()) {
                do {
                    ret.add(new Section(catalogId, cursor.getInt(SECTION_FIRST), cursor
                            .getInt(SECTION_LAST), cursor.getInt(SECTION_WIDTH), cursor
                            .getInt(SECTION_HEIGHT), cursor.getString(SECTION_NAME)));

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Without stored sections, fall back to one section covering all pages
        if (ret.isEmpty()) {
            ret.add(new Section(catalogId, 1, catalogId.getPages(), catalogId.getWidth(), catalogId.getHeight(),
                    catalogId.getTitle()));
        }

        return ret;
    }

    /**
     * getSections never returns an empty list because it adds a fallback section. This is
     * therefore true only with two or more sections; a catalog with a single stored section also
     * gives false.
     */
    public boolean hasSections(CatalogID catalogID) {

        boolean ret = false;
        List<Section> sections = getSections(catalogID);

        if (sections != null && sections.size() > 1) {
            ret = true;
        }

        return ret;
    }

    public List<Article> search(String term, CatalogID where) {

        List<Article> rows = new ArrayList<Article>();

        term = addWildCard(term);

        String mMatch = "fts_table match ?";
        String[] selectionArgs = new String[] {term};
        String groupBy = null;
        String having = null;
        String order = null;
        String limit = null;

        Cursor cursor = null;

        try {

            // distinct is true, so each catalogID/article_id pair appears once even if several FTS
            // rows match.
            cursor = db.query(true, "fts_table", new String[] {"catalogID", "article_id"},
                    mMatch, selectionArgs, groupBy, having, order, limit);

            if (cursor.moveToFirst()) {
                do {

                    // Column 0 is catalogID. With a catalog filter, hits from other catalogs are
                    // skipped.
                    if ((where != null && where.getDatabaseID() == Long.parseLong(cursor.getString(0)))
                            || where == null) {
                        thisLoop: {

                            CatalogID catalogID = where;

                            if (catalogID == null) {

                                // With no catalog filter, each hit's catalog is loaded by its
                                // database id, one query per hit. Hits whose catalog row no longer
                                // exists are skipped by leaving the labelled block.
                                catalogID = this.getCatalog(Long.parseLong(cursor.getString(0)));

                                if (catalogID == null) {
                                    break thisLoop;
                                }
                            }

                            // getArticles only returns top-level articles. A hit whose article_id
                            // belongs to a sub-article therefore adds nothing to the result.
                            rows.addAll(getArticles(catalogID,
                                    "article_id = " + cursor.getString(1)));
                        }
                    }

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rows;
    }

    /**
     * Removes images, articles, categories, hitzones, enrichments and sections of the catalog; the
     * catalogs row itself stays. Images go first because their article ids are read from the
     * articles that are deleted next. Returns true when at least one row was removed.
     */
    public boolean deleteCatalogContent(CatalogID catalogId) {

        long id = catalogId.getDatabaseID();
        String whereClause = "catalogID = ?";
        String[] whereArgs = new String[] {Long.toString(id)};

        int rowsAffected = 0;

        List<Article> articles = getArticles(catalogId, null);

        // Deleting Images connected to articles

        for (Article article : articles) {
            rowsAffected += db.delete("images", "article_id = ?", new String[] {"" + article.getArticleID()});
        }

        // Deleting articles
        rowsAffected += db.delete("articles", whereClause, whereArgs);
        // Deleting categories
        rowsAffected += db.delete("categories", whereClause, whereArgs);
        // Deleting hitzones
        rowsAffected += db.delete("hitzones", whereClause, whereArgs);
        // Deleting enrichments
        rowsAffected += db.delete("enrichments", whereClause, whereArgs);
        // Deleting sections
        rowsAffected += db.delete("sections", whereClause, whereArgs);

        return rowsAffected > 0;

    }

    /**
     * Columns are read by CATALOG_COLUMNS position. The archive flag is true only when type is
     * exactly "archive".
     */
    private CatalogID getCatalog(Cursor cursor) {

        String type = cursor.getString(TYPE);
        boolean archive = "archive".equals(type);

        // Only 1 counts as starred. updateCatalogStarState writes 1 or 0.
        int starValue = cursor.getInt(STAR);
        boolean star = false;
        if (starValue == 1)
            star = true;

        return new CatalogID(cursor.getInt(CATALOG_ID), cursor.getString(CUSTOMER), cursor.getString(GENERATED),
                cursor.getString(PUBLISHED),
                cursor.getInt(CATALOG), cursor.getInt(PAGES), cursor.getInt(VERSION), cursor.getInt(BYTES),
                cursor.getInt(HEIGHT), cursor.getInt(WIDTH), cursor.getString(TITLE), cursor.getString(FOLDER_ID),
                archive,
                star, cursor.getString(BOOKMARK), cursor.getString(PARTIAL), cursor.getString(EDITION));
    }

    private CatalogID getCatalog(long id) {

        CatalogID ret = null;
        Cursor cursor = null;

        try {
            String where = "catalogID = ?";

            cursor = db.query("catalogs", CATALOG_COLUMNS, where, new String[] {"" + id}, null, null, null);

            if (cursor.moveToFirst()) {
                ret = getCatalog(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Appends "*" so the FTS MATCH does a prefix search, e.g. "news" becomes "news*". Terms ending
     * in a quote (a phrase) or in "*" are passed through unchanged. A null term throws.
     */
    private String addWildCard(String term) {

        String result;

        if (!term.endsWith("\"") && !term.endsWith("*")) {
            result = term + "*";
        } else {
            if (term.endsWith("%")) {
                result = term.substring(0, term.length() - 1);
            } else {
                result = term;
            }
        }

        return result;
    }

    /**
     * Columns are read by ARTICLE_COLUMNS position. The null arguments are not taken from the row;
     * callers fill images, bylines and sub-articles afterwards.
     */
    public static Article getArticle(Cursor cursor, CatalogID catalogId) {
        return new Article(cursor.getInt(ARTICLE_ID), catalogId, cursor.getInt(ARTICLE_PAGE),
                cursor.getString(ARTICLE_REFID), cursor.getString(ARTICLE_TITLE), cursor.getString(ARTICLE_PATH),
                cursor.getString(ARTICLE_BLURB), cursor.getString(ARTICLE_BY_LINE), cursor.getString(ARTICLE_CONTENT),
                cursor.getString(ARTICLE_EXTRA_CONTENT), cursor.getString(ARTICLE_SUBTITLE),
                cursor.getString(ARTICLE_SUPERTITLE), cursor.getInt(ARTICLE_Z_POSITION),
                cursor.getString(ARTICLE_EXTERNAL_ID), null, cursor.getInt(ARTICLE_PRIORITY),
                null, cursor.getString(ARTICLE_TYPE), cursor.getInt(ARTICLE_PARENT_ARTICLE), null, null, cursor.getInt(ARTICLE_CATEGORY_NUMBER));
    }

    /**
     * Lets other code query with the same projection that getArticle's column indexes expect.
     */
    public static String[] getArticlesColumns() {
        return ARTICLE_COLUMNS;
    }

    /**
     * The map is keyed by catalog number and sorted ascending. When several customers have
     * bookmarks in the same catalog number, the last row read wins.
     */
    public Map<Integer, String> getBookmarkedCatalogs() {
        Cursor cursor = null;
        String orderBy = "catalog";

        Map<Integer, String> retVal = new TreeMap<>();
        try {
            cursor = db.query("bookmarks", new String[] {"catalog", "customer"}, null, null, null, null, orderBy);

            if (cursor.moveToFirst()) {
                do {
                    retVal.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * The given statuses are joined with OR. With no status, every bookmark is returned. The
     * four-argument Bookmark constructor is used, so the status column is not read here.
     */
    public List<Bookmark> getBookmarks(Bookmark.BookmarkStatus... status) {

        List<Bookmark> bookmarks = new ArrayList<Bookmark>();

        Cursor cursor = null;

        String orderBy = null;
        String whereClause = null;
        String[] whereArgs = null;

        if (status != null && status.length > 0) {
            StringBuilder where = new StringBuilder();
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < status.length; i++) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append("status");
                where.append(" = ?");
                list.add(status[i].name());
            }
            whereArgs = list.toArray(new String[list.size()]);
            whereClause = where.toString();
        }

        try {
            cursor = db.query("bookmarks", BOOKMARK_COLUMNS, whereClause, whereArgs, null, null, orderBy);

            if (cursor.moveToFirst()) {
                do {
                    bookmarks.add(new Bookmark(cursor.getString(0), cursor.getInt(1), cursor
                            .getInt(2), cursor.getString(3)));

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookmarks;
    }

    /**
     * Matches by catalog number only, so bookmarks of every customer sharing that number are
     * returned.
     */
    public List<Bookmark> getBookmarks(CatalogID catalogId) {

        List<Bookmark> bookmarks = new ArrayList<Bookmark>();

        Cursor cursor = null;
        String where = "catalog = ?";

        String[] whereArgs = new String[] {"" + catalogId.getCatalog()};

        try {
            cursor = db.query("bookmarks", BOOKMARK_COLUMNS, where, whereArgs, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    bookmarks.add(new Bookmark(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                            cursor.getString(3), cursor.getString(4)));

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookmarks;
    }

    public Bookmark getBookmark(Article article) {
        return getBookmark(article.getCustomer(), article.getCatalog(), article.getPage(), article.getRefID());
    }

    public Bookmark getBookmark(String customer, int catalog, int page, String refId) {

        Bookmark bookmark = null;
        Cursor cursor = null;

        String[] whereArgs = getBookmarkArgs(customer, catalog, page, refId);

        try {
            cursor = db.query("bookmarks", BOOKMARK_COLUMNS, bookmarkWhereClause, whereArgs, null, null,
                    null);

            if (cursor.moveToFirst()) {
                bookmark = new Bookmark(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getString(4));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookmark;
    }

    /**
     * A null bookmark is ignored. The key arguments are taken before the status changes, and
     * status is not part of the match, so the existing row is found and its values are
     * overwritten.
     */
    public void updateBookmark(Bookmark bookmark, Bookmark.BookmarkStatus status) {

        if (bookmark != null) {

            String[] whereArgs = getBookmarkArgs(bookmark);

            bookmark.setStatus(status);
            db.update("bookmarks", bookmark.getInsertValues(), bookmarkWhereClause, whereArgs);
        }
    }

    public void deleteBookmark(Bookmark bookmark) {

        String[] whereArgs = getBookmarkArgs(bookmark.getCustomer(), bookmark.getCatalog(), bookmark.getPage(),
                bookmark.getRefID());

        db.delete("bookmarks", bookmarkWhereClause, whereArgs);
    }

    private String[] getBookmarkArgs(Bookmark bookmark) {

        return getBookmarkArgs(bookmark.getCustomer(), bookmark.getCatalog(), bookmark.getPage(), bookmark.getRefID());
    }

    /**
     * The order must match bookmarkWhereClause. Numbers are bound as strings.
     */
    private String[] getBookmarkArgs(String customer, int catalog, int page, String refId) {
        return new String[] {customer, "" + catalog, "" + page, refId};
    }

    /**
     * Only NEW and SYNCED bookmarks are included. The map is a TreeMap keyed by CatalogID, so
     * CatalogID must be comparable, and the result is ordered by that comparison.
     */
    public Map<CatalogID, List<Article>> getBookmarkedArticles() {

        Map<CatalogID, List<Article>> articles = new TreeMap<CatalogID, List<Article>>();

        Cursor cursor = null;

        List<Bookmark> bookmarks = getBookmarks(Bookmark.BookmarkStatus.NEW, Bookmark.BookmarkStatus.SYNCED);

        // 1. Get all catalogs with bookmarks

        List<CatalogID> allCatalogs = getCatalogs(null, null, null);
        Map<Integer, CatalogID> catalogs = new HashMap<Integer, CatalogID>();

        try {

            for (Bookmark bookmark : bookmarks) {
                // populate our map with catalog ID's we dont already have
                if (!catalogs.containsKey(bookmark.getCatalog())) {
                    // The first catalog with the bookmark's catalog number is used, whatever its
                    // customer. Later bookmarks of the same number reuse the cached entry.
                    thisLoop: {
                        for (CatalogID thisCatalog : allCatalogs) {
                            if (thisCatalog.getCatalog() == bookmark.getCatalog()) {
                                catalogs.put(thisCatalog.getCatalog(), thisCatalog);
                                break thisLoop;
                            }
                        }
                    }
                }

                // 2. For each catalog list where to read articles

                CatalogID catalog = catalogs.get(bookmark.getCatalog());
                List<Article> list = null;

                if (catalog != null) {
                    list = articles.get(catalog);
                }

                // Without a matching catalog, the article goes into a fresh list that is never
                // stored in the map, so it is left out of the result.
                if (list == null) {
                    list = new ArrayList<Article>();
                    if (catalog != null) {
                        articles.put(catalog, list);
                    }
                }

                // 3. Add the bookmarked article to the list

                String whereclause = "refid = ?";

                String[] whereArgs = new String[] {bookmark.getRefID()};

                // One cursor is reused across bookmarks: the previous one is closed before each
                // new query, and the finally block closes the last.
                if (cursor != null) {
                    cursor.close();
                }

                // The article is matched by refid alone across all catalogs, earliest page first,
                // with at most one row. It is then tied to the catalog resolved from the bookmark.
                cursor = db.query("articles", ARTICLE_COLUMNS, whereclause, whereArgs, null, null,
                        "page ASC", "1");

                if (cursor.moveToFirst()) {
                    do {

                        Article article = getArticle(cursor, catalog);
                        List<Image> imageList = getImages(article);
                        article.setImages(imageList);
                        ArrayList<Byline> byLines = getBylines(article.getArticleID());
                        article.setBylines(byLines);
                        List<Article> subArticle = getArticles(catalog, article.getArticleID(), null,
                                "page ASC");
                        article.setSubArticles(subArticle);

                        list.add(article);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return articles;
    }

    /** All template packages on the device. */
    public List<TemplatePackage> getTemplatePackages() {
        List<TemplatePackage> templatePackages = new ArrayList<TemplatePackage>();
        Cursor cursor = null;
        try {
            cursor = db.query("template_package", TemplatePackage.COLUMNS, null, null, null, null, null);
            // A fresh cursor sits before the first row, so moveToNext alone visits every row and
            // skips the loop when there are none.
            while (cursor.moveToNext()) {
                templatePackages.add(new TemplatePackage(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getString(3)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return templatePackages;
    }

    public TemplatePackage getTemplatePackage(String customer, String folderID) {

        TemplatePackage templatePackage = null;
        Cursor cursor = null;

        String where = "customer = ? AND folderID = ?";
        String[] whereArgs = new String[] {customer, folderID};

        try {
            cursor = db.query("template_package", TemplatePackage.COLUMNS, where, whereArgs, null, null, null);

            if (cursor.moveToFirst()) {
                templatePackage = new TemplatePackage(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getString(3));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return templatePackage;
    }

    /**
     * Returns the number of rows removed; 0 when no package matched.
     */
    public int deleteTemplatePackage(TemplatePackage currentTemplatePackage) {

        String where = "customer = ? AND folderID = ?";
        String[] whereArgs = new String[] {currentTemplatePackage.getCustomer(),
                currentTemplatePackage.getFolderID()};

        return db.delete("template_package", where, whereArgs);
    }

    public ArrayList<Byline> getBylines(int articleID) {

        ArrayList<Byline> bylines = new ArrayList<Byline>();
        Cursor cursor = null;

        String where = "article_id = ?";
        String[] whereArgs = new String[] {"" + articleID};

        try {
            cursor = db.query("byline", Byline.COLUMNS, where, whereArgs, null, null, null);

            while (cursor.moveToNext()) {
                Byline byline = new Byline(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                bylines.add(byline);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bylines;
    }

    public ArrayList<Video> getVideos(int articleID) {

        ArrayList<Video> videos = new ArrayList<Video>();
        Cursor cursor = null;

        String where = "article_id = ?";
        String[] whereArgs = new String[] {"" + articleID};

        try {
            cursor = db.query("video", Video.COLUMNS, where, whereArgs, null, null, null);

            while (cursor.moveToNext()) {
                Video video = new Video(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                videos.add(video);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Synchronized on this instance, and runs in one outer transaction. Each item gets the catalog
     * set before it is inserted.
     */
    public synchronized void insertParsedDataIntoDatabase(CatalogID catalog, List<Article> articles,
            List<Section> sections, List<Category> categories, List<Enrichment> enrichments,
            List<HitZone> hitzones) {

        L.v(TAG, context.getString(R.string.log_info_begin_transaction));

        try {
            db.beginTransaction();

            boolean articlesSuccessful = true;
            boolean hitZonesSuccessful = true;
            boolean categoriesSuccessful = true;

            // The save_xml_content resource flag controls whether articles, hitzones and
            // categories are stored. Sections and enrichments are always stored.
            if (context.getResources().getBoolean(R.bool.save_xml_content)) {
                //
                // Articles
                //

                L.v(TAG, context.getString(R.string.log_info_insert_articles));
                articlesSuccessful = insertArticles(catalog, -1, articles);

                //
                // HitZones
                //

                L.v(TAG, context.getString(R.string.log_info_insert_hit_zones));

                if (hitzones != null && hitzones.size() > 0) {
                    for (HitZone hitzone : hitzones) {
                        hitzone.setCatalog(catalog);
                    }
                }

                hitZonesSuccessful = insertContainers(hitzones);

                //
                // Categories
                //

                L.v(TAG, context.getString(R.string.log_info_insert_categories));

                if (categories != null && categories.size() > 0) {
                    for (Category category : categories) {
                        category.setCatalog(catalog);
                    }
                }

                categoriesSuccessful = insertContainers(categories);
            }

            //
            // Sections
            //

            L.v(TAG, context.getString(R.string.log_info_insert_sections));

            if (sections != null && sections.size() > 0) {
                for (Section section : sections) {
                    section.setCatalog(catalog);
                }
            }

            boolean sectionsSuccessful = insertContainers(sections);

            //
            // Enrichments

            L.v(TAG, context.getString(R.string.log_info_insert_enrichments));

            if (enrichments != null && enrichments.size() > 0) {
                for (Enrichment enrichment : enrichments) {
                    enrichment.setCatalog(catalog);
                }
            }

            // Inserted without a nested transaction
            boolean enrichmentSuccessful = insertContainers(enrichments, false);

            if (categoriesSuccessful && hitZonesSuccessful && articlesSuccessful && sectionsSuccessful
                    && enrichmentSuccessful) {

                L.v(TAG, context.getString(R.string.log_info_transaction_success));
            }

            // This marks the outer transaction clean even when a success flag above is false.
            // Under Android's nested transaction rules, a nested insertContainers call (hitzones,
            // categories, sections, or an article's images, bylines and videos) that ended without
            // setTransactionSuccessful still makes the endTransaction below roll back the whole
            // import. Article rows and enrichments are inserted outside any nested transaction, so
            // a failure among them only leaves that row out.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        L.v(TAG, context.getString(R.string.log_info_end_transaction));

    }

    /**
     * Inserts articles depth-first. Top-level articles get parent -1. Each new row id becomes the
     * parent of the article's sub-articles and the article_id for its images, bylines and videos.
     */
    private boolean insertArticles(CatalogID catalog, int parent, List<Article> articles) {

        boolean successful = true;

        if (articles != null) {
            for (Article article : articles) {
                article.setCatalogID(catalog);
                article.setParentArticle(parent);
                // The row id is narrowed to int, and -1 on a failed insert is kept as the article
                // id.
                int id = (int) insertContainer(article);
                article.setArticleID(id);

                // link images to their article

                if (article.getImages() != null) {
                    for (Image image : article.getImages()) {
                        if (image != null) {
                            image.setArticle(article);
                        }
                    }
                }

                // Insert images into table for each article
                if (successful && insertContainers(article.getImages())) {

                    successful = true;
                } else {
                    successful = false;
                }

                // insert bylines
                insertArticleBylines(article.getArticleID(), article.getBylines());
                insertArticleVideos(article.getArticleID(), article.getVideos());

                // insert subarticles for the current article

                List<Article> subArticles = article.getSubArticles();
                if (subArticles != null && subArticles.size() > 0) {
                    if (successful && insertArticles(catalog, id, subArticles)) {
                        successful = true;
                    } else {
                        successful = false;
                    }
                }

            }
        }

        return successful;
    }

    /**
     * byLines must not be null. They are inserted in their own nested transaction, and the result
     * is not returned.
     */
    private void insertArticleBylines(int article_id, List<Byline> byLines) {

        if (byLines.size() > 0) {
            for (Byline byline : byLines) {
                byline.setArticleId(article_id);
            }
            insertContainers(byLines);
        }
    }

    /**
     * Same rule as bylines: videos must not be null.
     */
    private void insertArticleVideos(int article_id, List<Video> videos) {

        if (videos.size() > 0) {
            for (Video video : videos) {
                video.setArticleId(article_id);
            }
            insertContainers(videos);
        }
    }

    /**
     * Only affects which open call the constructor makes.
     */
    private enum DatabaseState {
        WRITABLE, READABLE
    }

}
