/*
 * A zone that belongs to one catalog and is saved as a row of the hitzones table; the zone fields
 * come from Zone, and the owning catalog is set in the constructor or through setCatalog.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

public class HitZone extends Zone implements Container {

	private static final long serialVersionUID = -6267503588737662562L;

	private static final String TAG = HitZone.class.toString();
	
	public static final String HITZONE_TABLE_NAME = "hitzones";

	public static final String REFID = "refid";
	public static final String PATH = "path";
	public static final String PAGE = "page";

	private CatalogID catalogID;
	
	/**
	 * Rows are removed with their catalog through the cascading foreign key, and the UNIQUE rule
	 * rejects a second zone with the same catalog, refid, path and page.
	 */
	public static final String CREATE_HITZONE_TABLE = 
			"CREATE TABLE IF NOT EXISTS hitzones(catalogID int, refid text, path text, page int, z_position int, FOREIGN KEY(catalogID) REFERENCES catalogs(catalogID) ON DELETE CASCADE, UNIQUE (catalogID, refid, path, page))";

	public HitZone(CatalogID catalogID, String refID, String path, int page, int zPosition) {
		super(refID, path, page, zPosition);
		this.catalogID = catalogID;
	}

	public CatalogID getCatalogID() {
		return catalogID;
	}
		
	@Override
	public String getTableName() {
		return HITZONE_TABLE_NAME;
	}

	@Override
	public ContentValues getInsertValues() {
		// Keys match the column names of CREATE_HITZONE_TABLE; the catalog must be set, since its
		// database id fills catalogID.
		ContentValues values = new ContentValues();
		values.put("catalogID", catalogID.getDatabaseID());
		values.put(REFID, refID);
		values.put(PATH, path);
		values.put(PAGE, page);
		values.put("z_position", zPosition);
		return values;
	}

	public void setCatalog(CatalogID catalog) {
		this.catalogID = catalog;
	}


}
