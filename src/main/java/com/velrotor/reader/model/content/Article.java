/*
 * Represents one article of a catalog: its text fields, images, bylines, videos and sub-articles,
 * along with the page, reference ID, path and z-position kept by Zone. getInsertValues builds a
 * row for the articles table, and getFTSValues builds a full-text search row with HTML stripped
 * and image captions appended. After setQuery is called, the text getters wrap every match of the
 * query words in a search-hit span. Bylines and videos that were not passed in are loaded from
 * DatabaseHelper on first access, using articleID. Images are sorted into portrait, landscape and
 * square groups by aspect ratio, with a 10% tolerance.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.StringHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Article extends Zone implements Container, SearchResult {

    private static final long serialVersionUID = -6901131326863368613L;
    private int articleID;
    private CatalogID catalogID;
    private final String title;
    private final String blurb;
    private final String content;
    private final String supertitle;
    private final String subtitle;
    private final String externalId;
    private String extra;
    private final String byLine;
    private final int priority;
    private List<Image> images;
    private List<Byline> bylines;
    private String type;
    private int parentArticleId;
    private List<Video> videos;
    private final int categoryNumber;

    public static final String ARTICLE_ID = "article_id";
    public static final String TITLE = "title";
    public static final String SUPERTITLE = "supertitle";
    public static final String SUBTITLE = "subtitle";
    public static final String BLURB = "blurb";
    public static final String PATH = "path";
    public static final String BY_LINE = "byline";
    public static final String EXTRA = "extra";
    public static final String CONTENT = "content";
    public static final String EXTERNAL_ID = "external_id";
    public static final String SUBARTICLES = "subarticles";
    public static final String PRIORITY = "priority";
    public static final String TYPE = "type";
    public static final String PARENT_ARTICLE = "parent_article";
    public static final String ARTICLE_TABLE_NAME = "articles";
    public static final String IMAGE_CAPTIONS = "image_captions";
    public static final String BY_LINES = "bylines";
    public static final String BY_LINE_AUTHOR = "author";
    public static final String BY_LINES_EMAIL = "email";
    public static final String PAGE = "page";
    public static final String REFID = "refid";
    public static final String EXID = "exid";
    public static final String EXTRACONTENT = "extracontent";
    public static final String CATEGORY_NUMBER = "category_number";
    /**
     * Rows are deleted along with their catalog, and the pair (catalogID, refid) is unique, so a
     * second article with the same refID in the same catalog is rejected under default conflict
     * handling.
     */
    public static final String CREATE_ARTICLE_STATEMENT = "CREATE TABLE IF NOT EXISTS articles ("
            + ARTICLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "catalogID" + " int, "
            + PAGE + " int, "
            + REFID + " text, "
            + TITLE + " blurb, "
            + PATH + " text, "
            + BLURB + " blurb, "
            + CONTENT + " blurb, "
            + BY_LINE + " text, "
            + EXTRA + " text,"
            + SUBTITLE + " blurb, "
            + SUPERTITLE + " text, "
            + "z_position" + " int, "
            + EXTERNAL_ID + " varchar(64), "
            + PRIORITY + " int, "
            + TYPE + " text, "
            + PARENT_ARTICLE + " INTEGER, "
            + CATEGORY_NUMBER + " int, "
            + "FOREIGN KEY(" + "catalogID" + ") REFERENCES " + "catalogs" + "(" + "catalogID" + ") ON DELETE CASCADE, "
            + "UNIQUE (" + "catalogID" + ", " + REFID + "))";

    /**
     * This is the aspect-ratio tolerance. An image is portrait or landscape only when one side is
     * more than 10% longer than the other; a 100x105 image counts as square because 1.05 lies
     * within [1/1.1, 1.1].
     */
    private final float imageOrientationFactor = 1.1f;
    private List<Article> subArticles;
    private static final String TAG = Article.class.toString();

    public Article(int articleID, CatalogID catalogID, int page, String refID, String title, String path, String blurb, String byLine, String content, String extra, String subtitle, String supertitle, int zPosition, String externalId, List<Image> images, int priority, List<Byline> bylines, String type, int parentArticleId, List<Article> subArticles, List<Video> videos, int categoryNumber) {
        super(refID, path, page, zPosition);
        this.articleID = articleID;
        this.catalogID = catalogID;
        this.supertitle = supertitle;
        this.title = title;
        this.subtitle = subtitle;
        this.blurb = blurb;
        this.byLine = byLine;
        this.content = content;
        // A null extra is stored as "", so getExtra and the full-text row never get null from this
        // field.
        this.extra = (extra == null) ? "" : extra;
        this.externalId = externalId;
        this.images = images;
        this.priority = priority;
        this.bylines = bylines;
        this.type = type;
        this.parentArticleId = parentArticleId;
        this.subArticles = subArticles;
        this.videos = videos;
        this.categoryNumber = categoryNumber;

        // Each image gets a link back to this article; setImages does not do this for a list it
        // replaces.
        if (images != null) {
            for (Image image : images) {
                image.setArticle(this);
            }
        }
    }

    public String getTableName() {
        return ARTICLE_TABLE_NAME;
    }

    /**
     * article_id is left out so the database assigns it by autoincrement. catalogID must be
     * non-null here.
     */
    public ContentValues getInsertValues() {
        ContentValues c = new ContentValues();
        c.put("catalogID", catalogID.getDatabaseID());
        c.put(PAGE, page);
        c.put(REFID, refID);
        c.put(TITLE, title);
        c.put(PATH, path);
        c.put(BLURB, blurb);
        c.put(BY_LINE, byLine);
        c.put(CONTENT, content);
        c.put(EXTRA, extra);
        c.put(SUBTITLE, subtitle);
        c.put(SUPERTITLE, supertitle);
        c.put("z_position", zPosition);
        c.put(EXTERNAL_ID, externalId);
        c.put(PRIORITY, priority);
        c.put(TYPE, type);
        c.put(PARENT_ARTICLE, parentArticleId);
        c.put(CATEGORY_NUMBER, categoryNumber);
        return c;
    }

    @Override
    public String toString() {
        return "Article (" + (catalogID != null ? catalogID.getDatabaseID() : "no catalog") + "): page " + page + ", refID: '" + refID + "', Title: '" + title + "', path: '" + path + "'";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Article))
            return false;
        else {
            Article a = (Article) o;
            // Two articles are equal if either their database IDs or their reference IDs match, so
            // two unsaved articles that share an articleID count as equal even when their refIDs
            // differ.
            return articleID == a.articleID || refID.equals(a.refID);
        }
    }

    @Override
    public int getCatalog() {
        return catalogID.getCatalog();
    }

    @Override
    public String getCustomer() {
        return catalogID.getCustomer();
    }

    @Override
    public String getFolderID() {
        return catalogID.getFolderId();
    }

    @Override
    public String getPublished() {
        return catalogID.getPublished();
    }

    /**
     * Holds the query words set by setQuery. The string is split on single spaces, so repeated
     * spaces give empty words, which getIndexes skips. A null or empty string leaves any earlier
     * query in place.
     */
    private String[] query = null;
    public void setQuery(String query) {
        if (query != null && query.length() != 0) {
            this.query = query.split(" ");
        }
    }

    public void setArticleID(int id){
        articleID = id;
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    /**
     * The text getters return the field with query hits highlighted, and return "" for a null
     * field, even when no query is set.
     */
    public String getTitle() {
        return highLightQuery(title);
    }

    public String getSupertitle() {
        return highLightQuery(supertitle);
    }

    public String getSubtitle() {
        return highLightQuery(subtitle);
    }

    public String getBlurb() {
        return highLightQuery(blurb);
    }

    public String getContent() {
        return highLightQuery(content);
    }

    /** The name of the category the article is in, or "" when it has none. */
    public String getCategoryName() {
        // Queries the database on every call; nothing is cached.
        Category category = DatabaseHelper.getDatabaseHelper().getCategory(getCatalogID(), categoryNumber);
        return category == null ? "" : category.getName();
    }

    /** The content without the search query highlighted. */
    public String getRawContent() {
        // Unlike getContent, this returns null when the content is null.
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public int getParentArticle() {
        return parentArticleId;
    }

    public String getType() {
        return type;
    }

    public String getExternalId() {
        return externalId;
    }

    private boolean fetchedImages = false;

    public List<Image> getImages() {
        return images != null ? images : new ArrayList<Image>();
    }

    /**
     * Returns null when images is null, unlike getImages, which returns an empty list. The same
     * holds for the landscape and square lists.
     */
    public List<Image> getPortraitImages() {
        List<Image> portraitImages = null;
        if (images != null) {
            portraitImages = new ArrayList<Image>(images.size());
            for (Image image : images) {
                // Example: width 100 gives a threshold of 110, so a height of 111 counts as
                // portrait and a height of 110 does not.
                if (image.getWidth() * imageOrientationFactor < image.getHeight()) {
                    portraitImages.add(image);
                }
            }
        }
        return portraitImages;
    }

    public List<Image> getLandscapeImages() {
        List<Image> landscapeImages = null;
        if (images != null) {
            landscapeImages = new ArrayList<Image>(images.size());
            for (Image image : images) {
                if (image.getHeight() * imageOrientationFactor < image.getWidth()) {
                    landscapeImages.add(image);
                }
            }
        }
        return landscapeImages;
    }

    public List<Image> getSquareImages() {
        List<Image> squareImages = null;
        if (images != null) {
            squareImages = new ArrayList<Image>(images.size());
            for (Image image : images) {
                // With a width of 0, the ratio is Infinity or NaN, and both fail the range check,
                // so the image is not counted as square.
                float ratio = (float) image.getHeight() / (float) image.getWidth();
                if (ratio <= imageOrientationFactor && ratio >= 1 / imageOrientationFactor) {
                    squareImages.add(image);
                }
            }
        }
        return squareImages;
    }

    public int getArticleID() {
        return articleID;
    }

    public String getByLine() {
        return byLine;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The article ID comes from the caller, so the full-text row can take the ID that the articles
     * insert just returned instead of the field. catalogID must be non-null.
     */
    public ContentValues getFTSValues(long articleID) {
        ContentValues c = new ContentValues();
        c.put(ARTICLE_ID, articleID);
        c.put("catalogID", catalogID.getDatabaseID());
        c.put(TITLE, StringHelper.stripHtml(title));
        c.put(BLURB, StringHelper.stripHtml(blurb));
        c.put(BY_LINE, StringHelper.stripHtml(byLine));
        c.put(CONTENT, StringHelper.stripHtml(content));
        c.put(EXTRA, StringHelper.stripHtml(extra));
        c.put(SUBTITLE, StringHelper.stripHtml(subtitle));
        c.put(SUPERTITLE, StringHelper.stripHtml(supertitle));
        c.put(IMAGE_CAPTIONS, StringHelper.stripHtml(getCaptions()));
        return c;
    }

    /**
     * Takes the catalog database ID from the caller, so catalogID does not need to be set.
     */
    public ContentValues getFTSValues(long articleID, int catalogID) {
        ContentValues c = new ContentValues();
        c.put(ARTICLE_ID, articleID);
        c.put("catalogID", catalogID);
        c.put(TITLE, StringHelper.stripHtml(title));
        c.put(BLURB, StringHelper.stripHtml(blurb));
        c.put(BY_LINE, StringHelper.stripHtml(byLine));
        c.put(CONTENT, StringHelper.stripHtml(content));
        c.put(EXTRA, StringHelper.stripHtml(extra));
        c.put(SUBTITLE, StringHelper.stripHtml(subtitle));
        c.put(SUPERTITLE, StringHelper.stripHtml(supertitle));
        c.put(IMAGE_CAPTIONS, StringHelper.stripHtml(getCaptions()));
        return c;
    }

    /**
     * Walks the text one character at a time. Where getIndexes recorded a match start, it opens a
     * span and counts copied characters until the matched word's length is reached, then closes
     * the span. Example: "cat sat" with query "at" gives "c<span class="search_hit">at</span>
     * s<span class="search_hit">at</span>". Matching is case-sensitive.
     */
    private String highLightQuery(String text) {
        if (text == null) {
            text = "";
        } else if (query != null && query.length != 0) {
            SparseArray<String> indexes = getIndexes(text);
            StringBuilder textBuilder = new StringBuilder();
            boolean open = false;
            int wordLength = 0;
            String word = null;
            for (int i = 0; i < text.length(); i++) {
                String s = indexes.get(i);
                if (s != null) {
                    textBuilder.append("<span class=\"search_hit\">");
                    word = s;
                    open = true;
                    wordLength = 0;
                }
                textBuilder.append(text.charAt(i));
                if (open) {
                    wordLength++;
                    if (wordLength == word.length()) {
                        open = false;
                        textBuilder.append("</span>");
                    }
                }
            }
            text = textBuilder.toString();
        }
        return text;
    }

    /**
     * Maps each start position of a query word in the text to that word. After each hit, the
     * search restarts one character further on, so overlapping hits all count: "aa" in "aaa" is
     * found at 0 and 1. When two words start at the same position, SparseArray keeps only the one
     * stored last.
     */
    private SparseArray<String> getIndexes(String text) {
        SparseArray<String> result = new SparseArray<String>();
        for (String word : query) {
            if (word.length() == 0) {
                continue;
            }
            boolean first = true;
            int last = 0;
            while (last != -1) {
                if (first) {
                    first = false;
                } else {
                    last = last + 1;
                }
                last = text.indexOf(word, last);
                if (last != -1) {
                    result.append(last, word);
                }
            }
        }
        return result;
    }

    /**
     * Sorts by page in ascending order, then, on the same page, by priority in descending order.
     * If either argument is null, the result is 0 and they are treated as equal.
     */
    public static class PageAndPriorityComparator implements Comparator<Article> {
        @Override
        public int compare(Article article1, Article article2) {
            if (article1 != null && article2 != null) {
                if (article1.getPage() != article2.getPage()) {
                    return article1.getPage() - article2.getPage();
                } else {
                    return article2.getPriority() - article1.getPriority();
                }
            }
            return 0;
        }
    }

    /**
     * Joins all image captions, each followed by a space, for the image_captions column of the
     * full-text row.
     */
    private String getCaptions() {
        StringBuilder captions = new StringBuilder();
        for (Image image : getImages()) {
            captions.append(image.getCaption()).append(" ");
        }
        return captions.toString();
    }

    /**
     * Loads bylines by articleID the first time they are needed, so articleID must already hold
     * the stored row's ID.
     */
    public List<Byline> getBylines() {
        if (bylines == null) {
            Context c = Application.getAppContext();
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(c);
            bylines = db.getBylines(articleID);
        }
        return bylines;
    }

    /**
     * Loaded lazily by articleID, in the same way as getBylines.
     */
    public List<Video> getVideos() {
        if (videos == null) {
            Context c = Application.getAppContext();
            DatabaseHelper db = DatabaseHelper.getDatabaseHelper(c);
            videos = db.getVideos(articleID);
        }
        return videos;
    }

    public void setCatalogID(CatalogID catalogID) {
        this.catalogID = catalogID;
    }

    public List<Article> getSubArticles() {
        return subArticles;
    }

    public void setParentArticle(int parentArticleId) {
        this.parentArticleId = parentArticleId;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setBylines(ArrayList<Byline> bylines) {
        this.bylines = bylines;
    }

    public void setSubArticles(List<Article> subArticles) {
        this.subArticles = subArticles;
    }

    public int getCategoryNumber() {
        return categoryNumber;
    }
}
