/*
 * Stores an enrichment, a zone that carries a url and belongs to a catalog, as a row of the
 * enrichments table. The refid, path, page and zPosition values come from Zone; getInsertValues
 * adds the url and the catalog's database id.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

public class Enrichment extends Zone implements Container {

    /**
     * The UNIQUE constraint allows at most one row for each catalog, refid, path and page. ON
     * DELETE CASCADE ties these rows to their catalogs row.
     */
    public static final String CREATE_ENRICHMENT_TABLE= "CREATE TABLE IF NOT EXISTS enrichments(" +
            "catalogID int, " +
            "refid text, " +
            "path text, " +
            "page int, " +
            "url text, " +
            "z_position int, " +
            "FOREIGN KEY(catalogID) REFERENCES catalogs(" + CatalogID.CATALOG_ID + ")" +
            " ON DELETE CASCADE, " +
            "UNIQUE (catalogID, refid, path, page))";

    public static final String ENRICHMENT_TABLE_NAME = "enrichments";
    public static final String REFID = "refid";
    public static final String PATH = "path";
    public static final String PAGE = "page";
    public static final String URL = "url";

    private final String url;
    private CatalogID catalogID;

    public Enrichment(CatalogID catalogID, String refid, String path, int page, String url, int zPosition) {
        super(refid, path, page, zPosition);
        this.catalogID = catalogID;
        this.url = url;
    }

    @Override
    public String getTableName() {
        return ENRICHMENT_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        // The catalog must be set first; setCatalog allows it to be attached after construction.
        values.put(CatalogID.CATALOG_ID, catalogID.getDatabaseID());
        values.put(REFID, refID);
        values.put(PATH, path);
        values.put(PAGE, page);
        values.put(URL, url);
        // This column name is a literal here because no constant is declared for it.
        values.put("z_position", zPosition);
        return values;
    }

    public String getUrl() {
        return url;
    }

    public void setCatalog(CatalogID catalogID) {
        this.catalogID = catalogID;
    }


}
