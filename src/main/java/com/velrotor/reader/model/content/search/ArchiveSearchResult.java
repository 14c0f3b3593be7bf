package com.velrotor.reader.model.content.search;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ContentContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.utilities.DateHelper;

import java.io.File;

/**
 * One hit of the archive search: an article's page in an issue of the archive. In the old search
 * screen's list it shows its page's thumbnail, its title, its date and page, and its snippet.
 */
public class ArchiveSearchResult implements SearchResult, ContentContainer {

    private final String customer;

    private final int catalog;

    private final String folderId;

    private final String published;

    private final int page;

    private final String title;

    private final String content;

    private final String thumb;

    private final String refId;

    private final ArchiveSearchResultSnippet snippet;

    public ArchiveSearchResult(String customer, int catalog, String folderId, String published, int page,
            String title, String content, String thumb, String refId, ArchiveSearchResultSnippet snippet) {
        this.customer = customer;
        this.catalog = catalog;
        this.folderId = folderId;
        this.published = published;
        this.page = page;
        this.title = title;
        this.content = content;
        this.thumb = thumb;
        this.refId = refId;
        this.snippet = snippet;
    }

    @Override
    public String getCustomer() {
        return customer;
    }

    @Override
    public int getCatalog() {
        return catalog;
    }

    @Override
    public String getFolderID() {
        return folderId;
    }

    @Override
    public String getPublished() {
        return published;
    }

    @Override
    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    /** The text around the hit. */
    public String getContent() {
        return content;
    }

    /** The URL of the hit page's thumbnail. */
    public String getThumb() {
        return thumb;
    }

    public String getRefId() {
        return refId;
    }

    public ArchiveSearchResultSnippet getSnippet() {
        return snippet;
    }

    @Override
    public String getOnlineLocation(Context context, Bitmaps filename) {
        return thumb;
    }

    /** The thumbnail's place in the cache, one file a hit page. */
    @Override
    public String getLocalLocation(Context context, Bitmaps filename) {
        return new File(context.getCacheDir(), "archive_" + customer + "_" + catalog + "_" + page + ".png").getPath();
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    /** The date and the page. */
    @Override
    public String getSubTitle(Context context) {
        String date = DateHelper.convertYYYYMMDD2Format(published, context.getString(R.string.archive_search_date));
        return context.getString(R.string.archive_search_date_page, context.getString(R.string.page, page), date);
    }

    @Override
    public String getContent(Context context) {
        return content;
    }
}
