package com.velrotor.reader.base.utils;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the articles, categories, sections and template manifest of one downloaded issue in
 * memory, so that the article screens open it without reading the database again. The kiosk
 * preloads the issue the user is most likely to open; an update of the issue clears it.
 */
public final class ArticleDataHolder {

    private static final String TAG = ArticleDataHolder.class.getSimpleName();

    private static final ArticleDataHolder INSTANCE = new ArticleDataHolder();

    /** Told when {@link #loadData} has finished. */
    public interface OnDataLoadedListener {
        void onDataLoaded(ArticleDataHolder holder);
    }

    private String mCustomer;
    private String mFolderId;
    private int mCatalog;
    private List<Article> mArticles = Collections.emptyList();
    private List<Category> mCategories = Collections.emptyList();
    private List<Section> mSections = Collections.emptyList();
    private TemplateManifest mTemplateManifest;

    private ArticleDataHolder() {
    }

    public static ArticleDataHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Loads an issue from the database (on the calling thread).
     *
     * @param firstPage            articles are kept from this page on
     * @param loadArticles         read the articles
     * @param loadCategories       read the categories
     * @param loadSections         read the sections
     * @param loadTemplateManifest read the template manifest
     * @param listener             told when done; may be null
     */
    public synchronized void loadData(String customer, String folderId, int catalog, boolean loadArticles, int firstPage,
                                      boolean loadCategories, boolean loadSections, boolean loadTemplateManifest,
                                      OnDataLoadedListener listener) {
        if (!isHolding(customer, catalog)) {
            clear();
        }
        mCustomer = customer;
        mFolderId = folderId;
        mCatalog = catalog;
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
        CatalogID catalogId = databaseHelper.getCatalog(customer, catalog);
        if (catalogId != null) {
            if (loadArticles) {
                List<Article> articles = new ArrayList<>();
                for (Article article : databaseHelper.getArticles(catalogId, null)) {
                    if (article.getPage() >= firstPage) {
                        articles.add(article);
                    }
                }
                mArticles = articles;
            }
            if (loadCategories) {
                List<Category> categories = databaseHelper.getCategories(catalogId, null);
                mCategories = categories != null ? categories : Collections.<Category>emptyList();
            }
            if (loadSections) {
                List<Section> sections = databaseHelper.getSections(catalogId);
                mSections = sections != null ? sections : Collections.<Section>emptyList();
            }
        }
        if (loadTemplateManifest) {
            try {
                mTemplateManifest = TemplateManifest.initTemplateManifest(customer, folderId);
            } catch (IOException e) {
                L.d(TAG, "No template manifest for " + customer + "/" + folderId + ": " + e.getMessage());
                mTemplateManifest = null;
            }
        }
        if (listener != null) {
            listener.onDataLoaded(this);
        }
    }

    /** Whether the holder has this issue. */
    public synchronized boolean isHolding(String customer, int catalog) {
        return customer != null && customer.equals(mCustomer) && catalog == mCatalog;
    }

    /** Forgets the issue. */
    public synchronized void clear() {
        mCustomer = null;
        mFolderId = null;
        mCatalog = 0;
        mArticles = Collections.emptyList();
        mCategories = Collections.emptyList();
        mSections = Collections.emptyList();
        mTemplateManifest = null;
    }

    public synchronized String getCustomer() {
        return mCustomer;
    }

    public synchronized String getFolderId() {
        return mFolderId;
    }

    public synchronized int getCatalog() {
        return mCatalog;
    }

    public synchronized List<Article> getArticles() {
        return mArticles;
    }

    public synchronized List<Category> getCategories() {
        return mCategories;
    }

    public synchronized List<Section> getSections() {
        return mSections;
    }

    public synchronized TemplateManifest getTemplateManifest() {
        return mTemplateManifest;
    }

    public synchronized void setTemplateManifest(TemplateManifest templateManifest) {
        mTemplateManifest = templateManifest;
    }
}
