/*
 * Records a saved page for a customer's catalog, keyed by a reference ID. It is stored as a row in
 * the bookmarks table and converted to and from JSON. The status tracks the sync state: local
 * bookmarks start as NEW, and a bookmark read from JSON becomes DELETE or SYNCED depending on its
 * "void" flag. A NEW bookmark sent out with toJson therefore comes back as SYNCED.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark implements Container, Serializable {
    private static final String TAG = Bookmark.class.toString();
    private final String customer;
    private final int catalog;
    private final int page;
    private final String refID;
    private BookmarkStatus status;

    public static final String CUSTOMER = "customer";
    public static final String CATALOG = "catalog";
    public static final String PAGE = "page";
    public static final String REFID = "refid";
    public static final String STATUS = "status";

    public static final String BOOKMARK_TABLE_NAME = "bookmarks";
    /**
     * refid alone is unique, across all customers and catalogs.
     */
    public static final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE IF NOT EXISTS " + BOOKMARK_TABLE_NAME + "("
            + CUSTOMER + " text, "
            + CATALOG + " int, "
            + PAGE + " int, "
            + REFID + " text UNIQUE, "
            + STATUS + " text);";

    /**
     * The status is stored by its name() in the status column. The String constructor parses it
     * back with valueOf, which throws IllegalArgumentException for an unknown name.
     */
    public enum BookmarkStatus {
        NEW, DELETE, SYNCED
    }

    public Bookmark(String customer, int catalog, int page, String refID) {
        // New local bookmarks start as NEW.
        this(customer, catalog, page, refID, BookmarkStatus.NEW);
    }

    public Bookmark(String customer, int catalog, int page, String refID, String status) {
        this(customer, catalog, page, refID, BookmarkStatus.valueOf(status));
    }

    public Bookmark(String customer, int catalog, int page, String refID, BookmarkStatus status) {
        this.customer = customer;
        this.catalog = catalog;
        this.page = page;
        this.refID = refID;
        this.status = status;
    }

    @Override
    public String getTableName() {
        return BOOKMARK_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues c = new ContentValues();
        c.put(CUSTOMER, customer);
        c.put(CATALOG, catalog);
        c.put(PAGE, page);
        c.put(REFID, refID);
        c.put(STATUS, status.name());
        return c;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    public int getPage() {
        return page;
    }

    public String getRefID() {
        return refID;
    }

    public void setStatus(BookmarkStatus status){
        this.status = status;
    }

    public BookmarkStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Bookmark bookmark = (Bookmark) o;

        // Status is ignored, so the same bookmark in the NEW and SYNCED states compares equal.
        // hashCode uses the same four fields, so it stays consistent with equals.
        return catalog == bookmark.catalog
                && page == bookmark.page
                && (customer != null ? customer.equals(bookmark.customer) : bookmark.customer == null)
                && (refID != null ? refID.equals(bookmark.refID) : bookmark.refID == null);
    }

    @Override
    public int hashCode() {
        int result = customer != null ? customer.hashCode() : 0;
        result = 31 * result + catalog;
        result = 31 * result + page;
        result = 31 * result + (refID != null ? refID.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Requires a non-null status because it calls name() on it.
        return "Bookmark (" + Integer.toHexString(hashCode()) + "): "
                + "customer " + getCustomer() + ", "
                + "catalog: " + getCatalog() + ", "
                + "page: " + getPage() + ", "
                + "refid: " + getRefID() + ", "
                + "status: " + getStatus().name();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject bookmark = new JSONObject();
        bookmark.put(CUSTOMER, getCustomer());
        bookmark.put(CATALOG, getCatalog());
        bookmark.put(PAGE, getPage());
        bookmark.put(REFID, getRefID());
        // Only DELETE is sent as void true; NEW and SYNCED are both sent as false.
        if (getStatus() == BookmarkStatus.DELETE) {
            bookmark.put("void", true);
        } else {
            bookmark.put("void", false);
        }
        return bookmark;
    }

    public static Bookmark json2bookmark(JSONObject json) throws JSONException {
        Bookmark bookmark;
        BookmarkStatus status;
        // Throws JSONException if "void" or any other field is missing or of the wrong type.
        if (json.getBoolean("void")) {
            status = BookmarkStatus.DELETE;
        } else {
            status = BookmarkStatus.SYNCED;
        }
        bookmark = new Bookmark(
                json.getString(CUSTOMER),
                json.getInt(CATALOG),
                json.getInt(PAGE),
                json.getString(REFID),
                status);
        return bookmark;
    }
}
