package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.model.network.CatalogDownloaderClient;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.image.PageCache;
import com.velrotor.reader.utilities.network.RemoveTemplatePackageTask;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements getting access to catalog related data on a customer.
 */
public class CatalogID extends AbstractCatalogData implements Serializable, Comparable {

    private static final String TAG = CatalogID.class.toString();

    private static final long serialVersionUID = 2081107821570649724L;

    /**
     * Column names of the catalogs table.
     */
    public static final String CATALOG_ID = "catalogID";
    public static final String BOOKMARK = "bookmark";
    public static final String STAR = "star";


    private static final String DIVIDER = "$";
    private static final Pattern DIVIDER_PATTERN = Pattern.compile("\\"+DIVIDER);
    private static final String EMPTY_BOOKMARK = "$$";

    private PartialContent partialContent = PartialContent.Full;

    private long catalogID = -1;
    private boolean star;
    private String bookmark = "";

    /**
     * Implements SQL creating a CatalogID.
     *
     * <pre>
     * CREATE TABLE IF NOT EXISTS catalogs (\
     * catalogID INTEGER PRIMARY KEY AUTOINCREMENT, \
     * bytes INT, \
     * catalog INT, \
     * customer VARCHAR(20), \
     * height INT, \
     * pages INT, \
     * published DATE, \
     * title VARCHAR(40), \
     * version INT, \
     * width INT, \
     * folderID VARCHAR(40), \
     * star INT default 0, \
     * bookmark VARCHAR(60), \
     * type VARCHAR(15), \
     * partialcontent VARCHAR(16) DEFAULT 'Full',  \
     * edition VARCHAR(40), \
     * generated DATETIME, \
     * CONSTRAINT cc UNIQUE (catalog, customer));</pre>
     */
    public static final String CATALOG_CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS catalogs (catalogID INTEGER PRIMARY KEY AUTOINCREMENT, bytes INT, catalog INT, customer VARCHAR(20),"
            +" height INT, pages INT, published DATE, title VARCHAR(40), version INT, width INT, folderID VARCHAR(40), star INT default 0, bookmark VARCHAR(60), type VARCHAR(15), partialcontent VARCHAR(16) DEFAULT '"+PartialContent.Full.name()+"', edition VARCHAR(40), generated DATETIME, CONSTRAINT cc UNIQUE (catalog, customer)"
            +");";


    /**
     * Statements used for setting values in the catalogs table
     */
    public static final String CATALOG_UPDATE_BOOKMARK_STATEMENT = "UPDATE catalogs SET " + BOOKMARK + " = '%s' WHERE " + CATALOG_ID + " = %d";
    public static final String CATALOG_UPDATE_STAR_STATEMENT = "UPDATE catalogs SET " + STAR + " = %d WHERE " + CATALOG_ID + " = %d";
    public static final String CATALOG_UPDATE_PARTIAL_CONTENT = "UPDATE catalogs SET partialcontent = '%s' WHERE " + CATALOG_ID + " = %d";
    public static final String CATALOG_UPDATE_STATEMENT = "UPDATE catalogs SET version = '%s', title = '%s', width = %d, height = %d WHERE " + CATALOG_ID + " = %d";

    public CatalogID(long catalogID, String customer, String generated, String published, int catalog, int pages,
                     int version, int bytes, int height, int width, String title, String folderID, boolean archive, boolean star,
                     String bookmark, String partialContent, String edition) {
        super(customer, generated, published, catalog, pages, version, width, height, bytes, folderID, archive, edition);
        this.catalogID = catalogID;
        this.title = title;
        this.star = star;
        this.bookmark = bookmark;
        this.partialContent = partialContent != null ? PartialContent.valueOf(partialContent) : PartialContent.Full;
    }

    @Override
    public int compareTo(Object o) {
        return published.compareTo(((CatalogID)o).getPublished());
    }

    public void setCatalogID(long catalogID) {
        this.catalogID = catalogID;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    /**
     * Sets this catalog's bookmark information.
     */
    public void setBookmark(int page, int article, int scrollTo) {
        bookmark = Integer.toString(page) + DIVIDER + Integer.toString(article) + DIVIDER + Integer.toString(scrollTo);
    }

    public void setBookmark(int value, Bookmark bookmarkIndex) {
        this.getBookmark();
        String[] bookmark = DIVIDER_PATTERN.split(this.bookmark, -1);
        StringBuilder tempBook = new StringBuilder();
        for (int i = 0; i < bookmark.length; i++) {
            if (bookmarkIndex.getIndex() == i) {
                tempBook.append(value);
            } else {
                tempBook.append(bookmark[i]);
            }
            if (i != bookmark.length - 1) {
                tempBook.append(DIVIDER);
            }
        }
        this.bookmark = tempBook.toString();
    }

    /**
     * Gets this catalog's database id.
     */
    public long getDatabaseID() {
        return catalogID;
    }

    /**
     * Gets this catalog's height.
     */
    public int getHeight(Context context) {
        return (height > 0 ? height : context.getResources().getInteger(R.integer.default_catalog_thumb_height));
    }

    /**
     * Gets this catalog's star status.
     */
    public boolean getStar() {
        return star;
    }

    /**
     * Gets this catalog's width.
     */
    public int getWidth(Context context) {
        return (width > 0 ? width : context.getResources().getInteger(R.integer.default_catalog_thumb_width));
    }

    /**
     * Helper function that checks if the width is smaller than height.
     *
     * @return true if width is smaller than height, false otherwise
     */
    public boolean isWidthSmallerThanHeight() {
        return getWidth(Application.getAppContext()) <
                getHeight(Application.getAppContext());
    }

    /**
     * Gets this catalog's bookmark information.
     */
    public String getBookmark() {
        if (bookmark == null || bookmark.length() <= 0) {
            bookmark = EMPTY_BOOKMARK;
        }
        return bookmark;
    }

    public int getBookmark(Bookmark index) {
        int returnValue = -1;
        this.getBookmark();
        String[] bookmark = DIVIDER_PATTERN.split(this.bookmark, -1);
        for (int i = 0; i < bookmark.length; i++) {
            if (index.getIndex() == i) {
                if (bookmark[i].length() == 0) {
                    returnValue = 1;
                } else {
                    returnValue = Integer.valueOf(bookmark[i]);
                }
                break;
            }
        }
        return returnValue;
    }

    /**
     *
     * @return true if this CatalogID is only showing archive content.
     */
    public boolean isArchive() {
        return archive;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }

    public void setPartialContent(PartialContent partialContent) {
        this.partialContent = partialContent;
    }

    /**
     * Gets the filename for this CatalogID page and size prefixed with the local file structure.
     *
     * @param bitmapsEnum Defines the Bitmaps type we are wanting.
     * @param pageNumber  The page we want an image for.
     */
    public String getLocalFileLocation(Context context, Bitmaps bitmapsEnum, int pageNumber) {
        String urlString = getDirectorForCatalog();

        String str = context.getString(bitmapsEnum.getValue(), pageNumber);
        urlString += str;
        return urlString;
    }

    /**
     * Returns this CatalogID's online location of a given Bitmaps type.
     *
     * @param bitmapsEnum Defines the Bitmaps type we are wanting.
     * @param pageNumber  The page we want a image for.
     */
    public String getOnlineFileLocation(Context context, Bitmaps bitmapsEnum, int pageNumber) {
        String url = null;
        try {
            if (authenticateParser == null) {
                String scaleType = Screen.ScreenTypes.LARGE_SCREEN.getName();
                if (bitmapsEnum == Bitmaps.THUMBNAIL_PAGE) {
                    scaleType = Screen.ScreenTypes.SMALL_SCREEN.getName();
                }
                authenticateParser = Authenticate.authenticate(customer, catalog, scaleType);
            }
            switch (bitmapsEnum){
                case ARCHIVE_LARGE:
                    url = authenticateParser.getArchiveURL(pageNumber);
                    break;
                case THUMBNAIL_PAGE:
                case LARGE_THUMBNAIL_PAGE:
                    url = authenticateParser.getTeaserURL(pageNumber);
                    break;
                case VECTOR_FORMAT:
                    url = authenticateParser.getVectorURL(pageNumber);
                    break;
                case BACKGROUND:
                    url =  authenticateParser.getBackdropURL(pageNumber);
                    break;
                default:
                    throw new IOException("Bitmaps value is not known");
            }
        } catch (IOException e) {
            L.e(TAG, context.getString(R.string.log_error_reading_data), e);
            url = null;
        }
        return url;
    }

    /**
     * @return filename for lock and version information of this CatalogID.
     */
    public String getLockFilename() {
        return "kiosk_" + getCustomer() + "_" + getCatalog() + ".lck";
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        values.put("customer", customer);
        values.put("generated", generated);
        values.put("published", published);
        values.put("catalog", catalog);
        values.put("pages", pages);
        values.put("version", version);
        values.put("bytes", bytes);
        values.put("height", height);
        values.put("width", width);
        values.put("title", title);
        values.put("folderID", folderID);
        values.put("type", archive ? "archive" : "");
        values.put("partialcontent", partialContent.name());
        values.put("edition", edition);
        return values;
    }

    /**
     * Deletes all related downloaded content from internal and external storages as well as
     * deletes entries in database
     *
     * @return true on operation success
     */
    public static boolean deleteCatalog(Context context, CatalogDownloaderClient downloadServiceClient, CatalogID catalogID) {
        L.d(TAG, context.getString(R.string.log_debug_stop_downloading_catalog, catalogID));

        // Ensures to stop downloading before deleting files
        if (downloadServiceClient != null && downloadServiceClient.isConnected()) {
            downloadServiceClient.cancelDownloadCatalogIDTask(catalogID);
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        boolean isExecuted = databaseHelper.deleteCatalogIDAndData(catalogID);
        if (isExecuted) {
            deleteTemplatePackage(catalogID.getCustomer(), catalogID.getFolderId());
            // clear cache as well
            PageCache.ImageCacheParams spreadCacheParams = new PageCache.ImageCacheParams(Application.getAppContext(), "pages");
            spreadCacheParams.initDiskCacheOnCreate = true;
            PageCache cache = new PageCache(spreadCacheParams);
            cache.clearCache();
            cache.close();

            Storage storage = Storage.getStorage(context);
            File toDelete = storage.getFilename(catalogID.getDirectorForCatalog());
            isExecuted = storage.deleteDirectory(toDelete);
            if (!isExecuted) {
                L.d(TAG, context.getString(R.string.log_error_deleting_files));
            }
        }
        return isExecuted;
    }

    private static void deleteTemplatePackage(String customer, String folderId) {
        Context context = Application.getAppContext();
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        String selection = "customer = '" + escapeSqlValue(customer) + "'";
        if (folderId != null && folderId.length() > 0) {
            selection += " AND folderID = '" + escapeSqlValue(folderId) + "'";
        }
        List<CatalogID> catalogs = databaseHelper.getCatalogs("1", null, selection);
        if (catalogs == null || catalogs.size() != 0) {
            return;
        }

        RemoveTemplatePackageTask removeTemplateTask = new RemoveTemplatePackageTask(customer, folderId);
        removeTemplateTask.execute(new String[0]);
    }

    /**
     * Doubles single quotes so the value can be used inside a quoted SQL literal.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Return true on the catalog being only partially downloaded
     */
    public static boolean isPartialContent(Context context, Provisional provisional) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        CatalogID catalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());

        return null != catalogID && catalogID.getPartialContent() != PartialContent.Full;
    }

    /**
     * Returns true on this catalog already exist on the device.
     * This check is done by first checking if a folder with CatalogID contents exist and then
     * if the database also have the Provisionals corresponding CatalogID stored.
     * @param provisional Provisional for the CatalogID
     * @return true on Provisionals CatalogID already exist on device.
     */
    public static boolean doesCatalogExist (Context context, Provisional provisional) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        CatalogID catalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());
        return doesCatalogExist(context, catalogID, provisional);
    }

    /**
     * Returns true on this catalog already exist on the device.
     * This check is done by first checking if a folder with CatalogID contents exist and then
     * if the specific CatalogID is stored in the database.
     * In order to avoid calling the database, the method can be called directly with a CatalogID
     *
     * @param catalogID our representation of an online CatalogID
     * @return true on Provisionals CatalogID already exist on device.
     */
    public static boolean doesCatalogExist(Context context, CatalogID catalogID, Provisional provisional) {
        return provisional.checkPagesExists() && catalogID != null;
    }

    /** Preferences that hold the issues the reader keeps from the automatic deletion. */
    private static final String AUTO_DELETE_PREFERENCES = "catalog_auto_delete_prevention";

    /**
     * Whether the reader keeps this issue from the automatic deletion of old issues: the state set
     * here, else the stored one ({@link DatabaseHelper#updateCatalogPreventAutoDeleteState(CatalogID)}).
     */
    public boolean getAutoDeletePrevention() {
        if (autoDeletePrevention == null) {
            autoDeletePrevention = DatabaseHelper.getDatabaseHelper(Application.getAppContext())
                    .getCatalogPreventAutoDeleteState(this);
        }
        return autoDeletePrevention;
    }

    private Boolean autoDeletePrevention = null;

    /** Sets the state in memory; {@link DatabaseHelper#updateCatalogPreventAutoDeleteState(CatalogID)} stores it. */
    public void setAutoDeletePrevention(boolean autoDeletePrevention) {
        this.autoDeletePrevention = autoDeletePrevention;
    }

    /** The version of the pages (spreads) that was downloaded. */
    public int getSpreadVersion() {
        return getVersion();
    }

    /** The name: its title, or the customer when it has none. */
    public String getNameOfCatalog() {
        return title != null && title.length() > 0 ? title : customer;
    }

    /** Name and publication date, as the library and the messages show an issue. */
    public String getFormattedTitle() {
        Context context = Application.getAppContext();
        String date = DateHelper.convertYYYYMMDD2Format(published, context.getString(R.string.kiosk_date),
                context.getString(R.string.custom_locale));
        return getNameOfCatalog() + " " + date;
    }

    /** The local file of a page's thumbnail. */
    public String getThumbnailForPage(int page) {
        Context context = Application.getAppContext();
        String filename = getLocalFileLocation(context, Bitmaps.LARGE_THUMBNAIL_PAGE, page);
        Storage storage = Storage.getStorage(context);
        if (!storage.doesFileExists(filename)) {
            filename = getLocalFileLocation(context, Bitmaps.THUMBNAIL_PAGE, page);
        }
        File file = storage.getFilename(filename);
        return file != null ? file.getAbsolutePath() : filename;
    }

    /** The pages whose files are not (all) on the device yet. */
    public List<Integer> getUndownloadedPages() {
        Context context = Application.getAppContext();
        Bitmaps bitmaps = Screen.getImageID(context.getResources());
        List<Integer> pages = new ArrayList<Integer>();
        for (int page = 1; page <= getPages(); page++) {
            if (!checkPageExists(context, page, bitmaps)) {
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * Deletes the page files that are empty (a page that failed to download), so that a new
     * download fetches them again.
     *
     * @return true when a file was deleted
     */
    public boolean deletePotentialBlankPages() {
        File directory = Storage.getStorage(Application.getAppContext()).getFilename(getDirectorForCatalog());
        File[] files = directory == null ? null : directory.listFiles();
        boolean deleted = false;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.length() == 0 && file.delete()) {
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * Whether the articles are in the database, and the article (by ref id; any when null or
     * empty) among them: it can be opened without a download.
     */
    public boolean isCatalogReady(String articleRefId) {
        String selection = null;
        if (articleRefId != null && articleRefId.length() > 0) {
            selection = "refid = '" + escapeSqlValue(articleRefId) + "'";
        }
        return getDatabaseID() >= 0
                && DatabaseHelper.getDatabaseHelper(Application.getAppContext()).hasArticles(this, selection);
    }

    public enum Bookmark {
        Page(0),
        Article(1),
        ScrollTo(2);

        private final int index;

        Bookmark(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
