/*
 * Base for catalog (issue) records that are stored as rows of the catalogs table and checked
 * against files on device storage. Subclasses pass the metadata through the constructor, and
 * getInsertValues turns it into a database row. The file checks build names from string resources
 * formatted with a page number. checkPageExists asks Storage about each file under the catalog
 * directory, while checkPagesExists lists that directory once and looks names up in a set. A page
 * counts as present for checkPageExists when it has the screen-specific bitmap plus either the
 * vector pair or the large archive image.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractCatalogData implements Serializable, Container {

    /**
     * getInsertValues in this class always records Full; the other values are not written here.
     */
    public enum PartialContent {
        Full,
        Limited,
        Bookmarks
    }

    private static final long serialVersionUID = 5504326990419481146L;

    private static final String TAG = AbstractCatalogData.class.toString();

    public final static String CATALOG_TABLE_NAME = "catalogs";

    public static final String CUSTOMER = "customer";

    public static final String CATALOG = "catalog";

    public static final String PUBLISHED = "published";

    public static final String PAGES = "pages";

    public static final String VERSION = "version";

    public static final String BYTES = "bytes";

    public static final String TYPE = "type";

    public static final String ARCHIVE = "archive";

    public static final String GENERATED = "generated";

    public static final String TITLE = "title";

    public static final String FOLDER_ID = "folderID";

    public static final String EDITION = "edition";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String PARTIAL_CONTENT = "partialcontent";

    protected static final String EMPTY = "";

    protected AuthenticateParser authenticateParser = null;

    protected final String customer;

    protected final String generated;

    protected final String published;

    protected final int catalog;

    protected final int pages;

    protected final int version;

    protected final int bytes;

    protected final String folderID;

    protected final boolean archive;

    protected final String edition;

    /**
     * Unlike the other metadata, width and height are not final; the constructor sets them from
     * its arguments.
     */
    protected int height = 0;

    protected int width = 0;

    /**
     * The constructor does not set the title, so rows keep the empty string unless it is assigned
     * before getInsertValues.
     */
    protected String title = EMPTY;

    protected AbstractCatalogData(final String customer, final String generated,
                         final String published, final int catalog, final int pages,
                         final int version, final int width, final int height, final int bytes,
                         String folderID, boolean archive, String edition) {
        this.customer = customer;
        this.generated = generated;
        this.published = published;
        this.catalog = catalog;
        this.pages = pages;
        this.version = version;
        this.width = width;
        this.height = height;
        this.bytes = bytes;
        this.folderID = folderID;
        this.archive = archive;
        this.edition = edition;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AbstractCatalogData");
        sb.append("{authenticateParser=").append(authenticateParser);
        sb.append(", customer='").append(customer).append('\'');
        sb.append(", published='").append(published).append('\'');
        sb.append(", catalog=").append(catalog);
        sb.append(", pages=").append(pages);
        sb.append(", version=").append(version);
        sb.append(", bytes=").append(bytes);
        sb.append(", folderID='").append(folderID).append('\'');
        sb.append(", archive='").append(archive ? "true" : "false").append('\'');
        sb.append(", edition=").append(edition);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final String getTableName() {
        return CATALOG_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        final ContentValues values = new ContentValues();
        values.put(BYTES, bytes);
        values.put(CATALOG, catalog);
        values.put(CUSTOMER, customer);
        values.put(WIDTH, width);
        values.put(HEIGHT, height);
        values.put(PAGES, pages);
        values.put(PUBLISHED, published);
        values.put(TITLE, title);
        values.put(VERSION, version);
        values.put(FOLDER_ID, folderID);
        // The type column holds "archive" for archive issues and the empty string otherwise.
        values.put(TYPE, archive ? ARCHIVE : EMPTY);
        values.put(PARTIAL_CONTENT, PartialContent.Full.name());
        values.put(EDITION, edition);
        values.put(GENERATED, generated);
        return values;
    }

    public void setAuthenticateParser(final AuthenticateParser authenticateParser) {
        this.authenticateParser = authenticateParser;
    }

    /**
     * Shares the other catalog's parser instance by reference, including null.
     */
    public void copyAuthenticateParser(final AbstractCatalogData other) {
        this.authenticateParser = other.authenticateParser;
    }

    /***
     * Get the customer name from this catalog object.
     *
     * @return The name of the customer.
     */
    public final String getCustomer() {
        return customer;
    }

    /***
     * Get the published date.
     *
     * @return The published date.
     */
    public final String getPublished() {
        return published;
    }

    /** When the server generated the issue. */
    public final String getGenerated() {
        return generated;
    }

    /***
     * Catalog id.
     * @return id
     */
    public final int getCatalog() {
        return catalog;
    }

    /***
     * Get the title for this catalog
     *
     * @return The title of this catalog.
     */
    public final String getTitle() {
        return title;
    }

    /** Get number of pages in this catalog
     * @return The number of pages of this catalog.
     */
    public final int getPages() {
        return pages;
    }

    /** Get version
     * @return The version of this catalog.
     */
    public final int getVersion() {
        return version;
    }

    /**
     * Get the height of the pages of this catalog.
     *
     * @return The pages height in pixels.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the width of the pages of this catalog.
     *
     * @return The pages width in pixels.
     */
    public int getWidth() {
        return width;
    }

    public final int getBytes() {
        return bytes;
    }

    public final String getFolderId() {
        return folderID;
    }

    public String getEdition() {
        return edition;
    }

    /** Whether the issue holds archive pages (images only, no vector text). */
    public boolean isArchive() {
        return archive;
    }


    /**
     * Formats the local_url_paper resource with customer and catalog; the page checks append file
     * names to this string directly, without adding a separator.
     */
    public final String getDirectorForCatalog() {
        return Application.getAppContext().getString(
                R.string.local_url_paper, customer, catalog);
    }

    /** Get a key made of customer and catalog.
     *
     * @return Key in the form customer/catalog.
     */
    public String getPayload() {
        // Example: customer "demo" and catalog 42 give "demo/42".
        return customer + "/" + catalog;
    }

    /**
     * Check if the page has its thumbnail and either its vector files or its archive image
     *
     * @param page The page number.
     * @return true If all file exists, else false.
     */
    public final boolean checkPageExists(Context context, int page, Bitmaps bitmaps) {
        // The vector layout is tried first; the archive layout is checked only if any vector file
        // is missing.
        String directory = getDirectorForCatalog();
        boolean doesFileExist = false;
        doesFileExist = checkPageWithVectorExists(context, page, bitmaps, directory);
        if (!doesFileExist) {
            doesFileExist = checkArchivePageExists(context, page, bitmaps, directory);
        }
        return doesFileExist;
    }

    /** Whether every page's files are on the device (the issue can be read offline). */
    public boolean checkAllFilesExist() {
        return checkPagesExists();
    }

    /**
     * Returns false when the catalog directory cannot be listed. Otherwise every page from 1 to
     * getPages() must have its large archive image (archive issues) or both its no-text page and
     * vector file, plus at least one of the two thumbnails; the loop stops at the first page that
     * fails. With zero pages and a listable directory the result is true.
     */
    public boolean checkPagesExists() {
        boolean isDownloaded = false;
        final Set<String> downloadedFiles = getDownloadedFiles();

        if (downloadedFiles != null) {
            isDownloaded = true;
            for (int page = 1; page <= this.getPages(); page++) {
                if (archive) {
                    if (!exists(downloadedFiles, R.string.local_archive_large, page)) {
                        isDownloaded = false;
                        break;
                    }
                } else {
                    if (!exists(downloadedFiles, R.string.local_no_text_page, page)
                            || !exists(downloadedFiles, R.string.local_vector_format, page)) {
                        isDownloaded = false;
                        break;
                    }
                }

                if (!exists(downloadedFiles, R.string.local_thumbnail_page, page)
                        && !exists(downloadedFiles, R.string.local_thumbnail_page_small, page)) {
                    isDownloaded = false;
                    break;
                }
            }
        }
        return isDownloaded;
    }

    /**
     * The resource formatted with the page yields a bare file name, compared with the directory
     * listing entries.
     */
    private boolean exists(final Set<String> downloadedFiles, final int resId, int page) {
        final String extension = Application.getAppContext().getString(resId, page);
        return downloadedFiles.contains(extension);
    }

    /**
     * Returns the 1-based number of the first page checkPageExists reports missing, or -1 when all
     * pages are present; each page costs separate Storage lookups per file.
     */
    public int calculateFirstNonDownloadedSetOfFiles(Context context, Bitmaps bitmaps) {
        int counter = 1;
        while (counter <= getPages()) {
            if (!checkPageExists(context, counter, bitmaps)) {
                return counter;
            }
            counter++;
        }
        return -1;
    }

    /**
     * Counts directory entries whose names do not start with "a"; returns 0 when the directory is
     * null or cannot be listed.
     */
    public int getNumberOfDownloadedFiles() {
        final Storage storage = Storage.getStorage();
        final File pageDir = storage.getFilename(getDirectorForCatalog());

        int count = 0;

        if (pageDir != null) {
            String[] filesList = pageDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name != null && !name.startsWith("a");
                }
            });
            if (filesList != null) {
                count = filesList.length;
            }
        }

        return count;
    }

    /**
     * Returns null, not an empty set, when the directory is missing or unlistable, which
     * checkPagesExists treats as not downloaded.
     */
    private Set<String> getDownloadedFiles() {
        final Storage storage = Storage.getStorage();
        final File pageDir = storage.getFilename(getDirectorForCatalog());

        Set<String> downloadedFilesList = null;

        if (pageDir != null && pageDir.list() != null) {
            downloadedFilesList = new HashSet<String>();
            Collections.addAll(downloadedFilesList, pageDir.list());
        }

        return downloadedFilesList;
    }

    /**
     * Decides from page 1 only: if its bitmap and vector files exist, the normal count is
     * returned; otherwise the archive count, including when page 1 is not downloaded at all.
     */
    public int getNumberOfFilesPerPage(Context context) {
        final String directory = getDirectorForCatalog();
        final Bitmaps bitmaps = Screen.getImageID(context.getResources());
        final boolean isNormalPaper = checkPageWithVectorExists(context, 1, bitmaps, directory);
        if (isNormalPaper) {
            return context.getResources().getInteger(R.integer.files_per_page_normal);
        } else {
            return context.getResources().getInteger(R.integer.files_per_page_archive);
        }
    }

    private boolean checkArchivePageExists(Context context, int page, Bitmaps bitmaps, String directory) {
        // The Bitmaps value is used as a string resource id like the archive resource, so both are
        // formatted with the page number.
        int[] postfixes = {
                bitmaps.getValue(),
                R.string.local_archive_large
        };
        return checkPagesExists(context, postfixes, page, directory);
    }

    private boolean checkPageWithVectorExists(Context context, int page, Bitmaps bitmaps, String directory) {
        int[] postfixes = {
                bitmaps.getValue(),
                R.string.local_no_text_page,
                R.string.local_vector_format
        };
        return checkPagesExists(context, postfixes, page, directory);

    }

    /**
     * Returns true for an empty array, and false at the first resource whose formatted name is not
     * found under the directory.
     */
    private boolean checkPagesExists(final Context context, final int[] postfixes, final int currentPage, final String directory) {
        for (int resourceId : postfixes) {
            Storage storage = Storage.getStorage();
            if (!storage.doesFileExists(directory + Application.getAppContext().getString(resourceId, currentPage))) {
                return false;
            }
        }
        return true;
    }
}
