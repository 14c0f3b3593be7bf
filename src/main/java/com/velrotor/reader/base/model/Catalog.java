package com.velrotor.reader.base.model;

import com.velrotor.reader.model.content.CatalogID;

/**
 * A downloaded issue as the new layer names it: the old layer's {@link CatalogID} (the row of the
 * catalogs table), so that every old-layer call that takes a CatalogID takes it too.
 * {@link com.velrotor.reader.base.database.DatabaseHelper} hands these out.
 */
public class Catalog extends CatalogID {

    private static final long serialVersionUID = 1L;

    public Catalog(CatalogID catalogID) {
        // partialContent is passed by its enum constant's name.
        super(catalogID.getDatabaseID(), catalogID.getCustomer(), catalogID.getGenerated(),
                catalogID.getPublished(), catalogID.getCatalog(), catalogID.getPages(), catalogID.getVersion(),
                catalogID.getBytes(), catalogID.getHeight(), catalogID.getWidth(), catalogID.getTitle(),
                catalogID.getFolderId(), catalogID.isArchive(), catalogID.getStar(), catalogID.getBookmark(),
                catalogID.getPartialContent().name(), catalogID.getEdition());
        copyAuthenticateParser(catalogID);
    }

    /** The new form of a catalog (itself when it already is one; null for null). */
    public static Catalog of(CatalogID catalogID) {
        // A Catalog is returned as it is, not copied, so the caller may get back the very object
        // it passed in.
        if (catalogID == null || catalogID instanceof Catalog) {
            return (Catalog) catalogID;
        }
        return new Catalog(catalogID);
    }
}
