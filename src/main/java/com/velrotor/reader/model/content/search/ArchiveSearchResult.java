package com.velrotor.reader.model.content.search;

/**
 * One hit of the archive search: an article's page in an issue of the archive.
 */
public class ArchiveSearchResult implements SearchResult {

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
}
