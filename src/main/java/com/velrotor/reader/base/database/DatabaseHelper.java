package com.velrotor.reader.base.database;

import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The new layer's database access: a thin adapter over the old layer's
 * {@link com.velrotor.reader.model.database.DatabaseHelper} (the one database, data.db), that hands
 * out catalogs as {@link Catalog}. {@link #getHelper()} gives the old helper for everything else.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;

    private final com.velrotor.reader.model.database.DatabaseHelper helper;

    private DatabaseHelper(com.velrotor.reader.model.database.DatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseHelper getDatabaseHelper() {
        com.velrotor.reader.model.database.DatabaseHelper helper =
                com.velrotor.reader.model.database.DatabaseHelper.getDatabaseHelper();
        if (instance == null || instance.helper != helper) {
            instance = new DatabaseHelper(helper);
        }
        return instance;
    }

    /** The old layer's helper. */
    public com.velrotor.reader.model.database.DatabaseHelper getHelper() {
        return helper;
    }

    /** The downloaded issue, or null when it is not on the device. */
    public Catalog getCatalog(String customer, int catalog) {
        return Catalog.of(helper.getCatalog(customer, catalog));
    }

    /** Catalogs by SQL limit, order and selection; empty on error. */
    public List<Catalog> getCatalogs(String limit, String order, String selection) {
        List<CatalogID> catalogIDs = helper.getCatalogs(limit, order, selection);
        List<Catalog> catalogs = new ArrayList<Catalog>();
        if (catalogIDs != null) {
            for (CatalogID catalogID : catalogIDs) {
                catalogs.add(Catalog.of(catalogID));
            }
        }
        return catalogs;
    }

    public boolean hasArticles(CatalogID catalog, String selection) {
        return helper.hasArticles(catalog, selection);
    }

    public List<Article> getArticles(CatalogID catalog, String selection) {
        return helper.getArticles(catalog, selection);
    }

    public List<Category> getCategories(CatalogID catalog, String selection) {
        return helper.getCategories(catalog, selection);
    }

    /** Full text search in the articles (all issues when catalog is null). */
    public ArrayList<Article> search(String term, CatalogID catalog) {
        return new ArrayList<Article>(helper.search(term, catalog));
    }

    /** Stores the catalog's auto delete prevention state (set on it before). */
    public boolean updateCatalogPreventAutoDeleteState(CatalogID catalog) {
        return helper.updateCatalogPreventAutoDeleteState(catalog);
    }

    public boolean updateCatalogPartialContent(CatalogID catalog, AbstractCatalogData.PartialContent partialContent) {
        return helper.updateCatalogPartialContent(catalog, partialContent);
    }

    public boolean deleteCatalogContent(CatalogID catalog) {
        return helper.deleteCatalogContent(catalog);
    }

    public boolean deleteCatalogIDAndData(CatalogID catalog) {
        return helper.deleteCatalogIDAndData(catalog);
    }

    /**
     * The version of the articles (teasers) on the device: the version of the content
     * stored with the catalog; 0 when the issue is not on the device or has no articles.
     */
    public int getArticleTeaserVersion(String customer, int catalog) {
        CatalogID catalogID = helper.getCatalog(customer, catalog);
        if (catalogID == null || !helper.hasArticles(catalogID, null)) {
            return 0;
        }
        return catalogID.getVersion();
    }

    /** The article of highest priority that has a picture; null when none has. */
    public Article getTopPriorityArticleWithImage(CatalogID catalog) {
        List<Article> articles = catalog == null ? null : helper.getArticles(catalog, null);
        if (articles == null) {
            return null;
        }
        Article best = null;
        for (Article article : articles) {
            if (article.getImages() != null && !article.getImages().isEmpty()
                    && (best == null || article.getPriority() > best.getPriority())) {
                best = article;
            }
        }
        return best;
    }

    public List<TemplatePackage> getTemplatePackages() {
        List<TemplatePackage> templatePackages = helper.getTemplatePackages();
        return templatePackages != null ? templatePackages : Collections.<TemplatePackage>emptyList();
    }
}
