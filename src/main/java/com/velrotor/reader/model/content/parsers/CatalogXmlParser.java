/*
 * Turns a catalog XML document whose root element is paper into a CatalogID plus lists of
 * articles, hit zones, sections, categories and enrichments, by walking an Android XmlPullParser
 * with one reader method per element. parse sets up the parser and hands control to readPaper,
 * which sends each child element to its reader. Each reader starts on its element's START_TAG and
 * returns with the parser on that element's END_TAG, so the calling loop's next() moves on to the
 * following sibling. Unknown elements go through skip, which consumes the whole subtree. When the
 * root closes, readPaper builds the CatalogID and links the objects in each top-level list back to
 * it, and callers then read results through the getters.
 */
package com.velrotor.reader.model.content.parsers;

import android.util.Xml;

import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Byline;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Titles;
import com.velrotor.reader.model.content.Video;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Results live in instance fields that parse fills in, so the getters only describe a document
 * after parse has run on it and returned without throwing.
 */
public class CatalogXmlParser {

    /**
     * Class.toString puts "class " before the fully qualified name, so log lines carry that prefix
     * followed by the full class name.
     */
    private static final String TAG = CatalogXmlParser.class.toString();
    /**
     * Built only at the end of readPaper, after every root child has been read, so it stays null
     * if parsing throws before then.
     */
    private CatalogID catalog = null;
    /**
     * Each list field is assigned only when its wrapper element appears under the root. A repeated
     * wrapper replaces the earlier list, and an absent one leaves the field as it was, which is
     * null on a fresh instance.
     */
    private List<Article> articles = null;
    private List<HitZone> hitzones = null;
    private List<Section> sections = null;
    private List<Category> categories = null;
    private List<Enrichment> enrichments = null;

    /**
     * Reads the whole document and then closes the stream. The finally block closes it on success
     * and on any parse or IO failure, so the caller cannot read from the stream afterwards.
     */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns the raw name including any prefix, so
            // a prefixed element such as x:title would not match the plain names compared in the
            // readers.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding itself from the XML declaration
            // or byte order mark.
            parser.setInput(in, null);
            // nextTag moves past the prolog and whitespace to the root START_TAG, which readPaper
            // then requires to be named paper.
            parser.nextTag();
            readPaper(parser);
        } finally {
            in.close();
        }
    }

    public CatalogID getCatalog() {
        return catalog;
    }

    /**
     * Passing a null namespace to require matches any namespace, which suits namespace processing
     * being off.
     */
    private static final String ns = null;

    /**
     * Gathers the catalog's scalar values in locals while iterating the root's children, then
     * builds the CatalogID once all of them are known. The loop stops on the first END_TAG it
     * meets, which is the root's own, because every branch consumes its child up to that child's
     * END_TAG. The continue passes over text and whitespace between children.
     */
    private void readPaper(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "paper");

        // Catalog common values
        String title = null;
        String generated = null;
        String published = null;
        String customer = null;
        String edition = null;
        String type = null;
        String folderID = null;
        // Numeric values stay 0 when their element is missing, and readInt also returns 0 when it
        // cannot parse the text.
        int pages = 0;
        int catalogId = 0;
        int version = 0;
        int bytes = 0;
        int height = 0;
        int width = 0;

        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = readTitle(parser);
                L.d(TAG, "Parsing "+title);
            } else if (name.equals("generated")) {
                generated = readGenerated(parser);
            } else if (name.equals("published")) {
                published = readPublished(parser);
            } else if (name.equals("pages")) {
                pages = readPages(parser);
            } else if (name.equals("customer")) {
                customer = readCustomer(parser);
            } else if (name.equals("catalog")) {
                catalogId = readCatalog(parser);
            } else if (name.equals("folder")) {
                folderID = readFolder(parser);
            } else if (name.equals("edition")) {
                edition = readEdition(parser);
            } else if (name.equals("width")) {
                width = readWidth(parser);
            } else if (name.equals("height")) {
                height = readHeight(parser);
            } else if (name.equals("bytes")) {
                bytes = readBytes(parser);
            } else if (name.equals("version")) {
                version = readVersion(parser);
            } else if (name.equals("type")) {
                type = readType(parser);
            } else if (name.equals("articles")) {
                articles = readArticles(parser);
            } else if (name.equals("hitzones")) {
                hitzones = readHitzones(parser);
            } else if (name.equals("sections")) {
                sections = readSections(parser);
            } else if (name.equals("categories")) {
                categories = readCategories(parser);
            } else if (name.equals("enrichments")) {
                enrichments = readEnrichments(parser);
            } else {
                // Unknown root children are logged as warnings and consumed whole, so extra
                // elements in the feed do not stop the parse.
                L.w(TAG, "Not parsing XML tag: " + name);
                skip(parser);
            }
        }
        // The -1L first argument, false, the empty string and the Full partial-content name are
        // fixed here rather than read from the XML, and isArchive turns the type text into a flag.
        catalog = new CatalogID(-1L, customer, generated, published, catalogId,
                pages, version, bytes, height, width, title, folderID,
                isArchive(type), false, "",
                AbstractCatalogData.PartialContent.Full.name(), edition);

        // Back-links are set after the loop because the CatalogID does not exist until every root
        // child has been read. Only top-level articles get the catalog; sub-articles held inside
        // an Article are not visited here.
        if (articles !=null && articles.size() > 0) {
            for (Article article : articles) {
                article.setCatalogID(catalog);
            }
        }

        // The same linking applies to the remaining lists. A null list means the element was
        // absent and an empty list means it had no matching children, and the check passes over
        // both.
        if (sections !=null && sections.size() > 0) {
            for (Section section : sections) {
                section.setCatalog(catalog);
            }
        }

        if (hitzones !=null && hitzones.size() > 0) {
            for (HitZone hitzone : hitzones) {
                hitzone.setCatalog(catalog);
            }
        }

        if (categories !=null && categories.size() > 0) {
            for (Category category : categories) {
                category.setCatalog(catalog);
            }
        }

        if (enrichments !=null && enrichments.size() > 0) {
            for (Enrichment enrichment : enrichments) {
                enrichment.setCatalog(catalog);
            }
        }
    }

    /**
     * Keeps each enrichment child and skips every other element, so a wrapper holding only foreign
     * elements still yields an empty list.
     */
    private List<Enrichment> readEnrichments(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "enrichments");
        List<Enrichment> enrichments = new ArrayList<Enrichment>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("enrichment")) {
                Enrichment enrichment = readEnrichment(parser);
                enrichments.add(enrichment);
            } else {
                skip(parser);
            }
        }
        return enrichments;
    }

    /**
     * The path and z-position attributes have to be read before the first next() call, because the
     * parser exposes attributes only while it sits on the START_TAG. A missing page stays 0 and a
     * missing url stays null. The closing require confirms that the loop stopped on this element's
     * own END_TAG.
     */
    private Enrichment readEnrichment(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "enrichment");

        int page = 0;
        String url = null;
        String path = readPath(parser);
        int zPosition = readZPosition(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = readPage(parser);
            } else if (name.equals("url")) {
                url = readUrl(parser);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "enrichment");
        // No catalog is passed here; readPaper attaches it through setCatalog once the CatalogID
        // exists.
        return new Enrichment(null, null, path, page, url, zPosition);
    }

    /**
     * Like every leaf reader, this one requires the named START_TAG, reads through readText and
     * requires the matching END_TAG. A leaf that holds a child element instead of text therefore
     * fails with XmlPullParserException.
     */
    private String readUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "url");
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "url");
        return url;
    }

    /**
     * Same collection loop as the other list readers, keeping only category children.
     */
    private List<Category> readCategories(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "categories");

        List<Category> categories = new ArrayList<Category>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("category")) {
                Category category = readCategory(parser);
                categories.add(category);
            } else {
                skip(parser);
            }
        }
        return categories;
    }

    /**
     * A category's page bounds, number and colors come from attributes read while on the
     * START_TAG, and its name is the element's own text. For <category first="2" last="5"
     * number="1">Sport</category> this gives first 2, last 5, number 1, colors null and name
     * Sport. A self-closing category gets the name "" because readText finds the END_TAG at once.
     */
    private Category readCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "category");

        int first = readFirstAttribute(parser);
        int last = readLastAttribute(parser);
        int number = readNumberAttribute(parser);
        String colors = readColorsAttribute(parser);
        String name = readText(parser);

        parser.require(XmlPullParser.END_TAG, ns, "category");

        return new Category(null, first, last, name, colors, number);
    }

    /**
     * Returns the raw attribute, or null when it is absent, with no parsing and no default.
     */
    private String readColorsAttribute(XmlPullParser parser) {
        return parser.getAttributeValue(null, "colors");
    }

    /**
     * A missing or empty number gives 0, and a non-numeric value such as "x1" is logged as an
     * error and also gives 0, so 0 does not tell an absent value from a malformed one.
     */
    private int readNumberAttribute(XmlPullParser parser) throws IOException, XmlPullParserException {
        String numberS = parser.getAttributeValue(null, "number");
        if (numberS != null && numberS.length() > 0) {
            try {
                return Integer.parseInt(numberS);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse number: "+numberS);
            }
        }
        return 0;
    }

    /**
     * Keeps hitzone children and skips all others; an empty wrapper yields an empty list.
     */
    private List<HitZone> readHitzones(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "hitzones");
        List<HitZone> hitzones = new ArrayList<HitZone>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("hitzone")) {
                HitZone hitZone = readHitzone(parser);
                hitzones.add(hitZone);
            } else {
                skip(parser);
            }
        }
        return hitzones;
    }

    /**
     * Same shape as readEnrichment, but reads refid instead of url and has no closing require. The
     * loop still leaves the parser on the hitzone END_TAG.
     */
    private HitZone readHitzone(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "hitzone");

        String refID = null;
        int page = 0;
        String path = readPath(parser);
        int zPosition = readZPosition(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = readPage(parser);
            } else if (name.equals("refid")) {
                refID = readRefId(parser);
            }else {
                skip(parser);
            }
        }
        // When children are missing, refID stays null and page stays 0; the z-position is -1 when
        // its attribute is absent.
        return new HitZone(null, refID, path, page, zPosition);
    }

    private List<Section> readSections(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "sections");
        List<Section> sections = new ArrayList<Section>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("section")) {
                Section section = readSection(parser);
                sections.add(section);
            } else {
                skip(parser);
            }
        }
        return sections;
    }

    /**
     * The page range and dimensions are attributes and the section name is the text content. Each
     * numeric attribute falls back to 0 when it is missing or cannot be parsed.
     */
    private Section readSection(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "section");

        int first = readFirstAttribute(parser);
        int last = readLastAttribute(parser);
        int width = readWidthAttribute(parser);
        int height = readHeightAttribute(parser);
        String sectionName = readText(parser);

        parser.require(XmlPullParser.END_TAG, ns, "section");

        // The fully qualified name refers to the same Section class that is imported.
        return new com.velrotor.reader.model.content.Section(null, first, last, width, height, sectionName);
    }

    /**
     * Shared by sections and categories. An absent, empty or non-numeric last yields 0, and only
     * the non-numeric case logs an error.
     */
    private int readLastAttribute(XmlPullParser parser) {
        String lastS = parser.getAttributeValue(null, "last");
        if (lastS != null && lastS.length() > 0) {
            try {
                return Integer.parseInt(lastS);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse last: "+lastS);
            }
        }
        return 0;
    }

    /**
     * Same rules as readLastAttribute: first="7" gives 7, while an absent, empty or non-numeric
     * first gives 0.
     */
    private int readFirstAttribute(XmlPullParser parser) {
        String firstS = parser.getAttributeValue(null, "first");
        if (firstS != null && firstS.length() > 0) {
            try {
                return Integer.parseInt(firstS);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse first: "+firstS);
            }
        }
        return 0;
    }

    /**
     * Keeps the raw text; only isArchive interprets it.
     */
    private String readType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "type");
        String type = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "type");
        return type;
    }

    private int readVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "version");
        int version = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "version");
        return version;
    }

    /**
     * Parsed as an int, so a size above 2147483647 makes Integer.parseInt fail, and readInt logs
     * it and returns 0.
     */
    private int readBytes(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "bytes");
        int bytes = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "bytes");
        return bytes;
    }

    private int readHeight(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "height");
        int height = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "height");
        return height;
    }

    private int readWidth(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "width");
        int width = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "width");
        return width;
    }

    private String readEdition(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "edition");
        String edition = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "edition");
        return edition;
    }

    private String readFolder(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "folder");
        String folder = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "folder");
        return folder;
    }

    /**
     * A catalog number outside int range, such as 3000000000, fails to parse and becomes 0 through
     * readInt.
     */
    private int readCatalog(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "catalog");
        int cat = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "catalog");
        return cat;
    }

    private String readCustomer(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "customer");
        String customer = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "customer");
        return customer;
    }

    private int readPages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "pages");
        int pages = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "pages");
        return pages;
    }

    private String readPublished(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "published");
        String published = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "published");
        return published;
    }

    private String readGenerated(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "generated");
        String generated = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "generated");
        return generated;
    }

    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title;
    }

    /**
     * Keeps article children in document order and skips every other element.
     */
    private List<Article> readArticles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "articles");
        List<Article> articles = new ArrayList<Article>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("article")) {
                Article article = readArticle(parser);
                articles.add(article);
            } else {
                skip(parser);
            }
        }
        return articles;
    }

    /**
     * Builds one Article from three attributes and any mix of child elements in any order, where a
     * repeated child overwrites the earlier value. Sub-articles come back into this method through
     * readSubArticles, so the nesting depth follows the XML.
     */
    private Article readArticle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "article");

        String blurb = null;
        String byline = null;
        String refID = null;
        String content = null;
        String extraContent = null;
        String externalId = null;
        int page = 0;
        // Priority and category number start at -1 while page starts at 0, so a missing priority
        // differs from an explicit 0. A malformed value still becomes 0 through readInt.
        int priority = -1;
        int categoryNumber = -1;
        // Starts as an empty Titles so the getters used in the constructor call still work when
        // there is no titles element.
        Titles titles = new Titles();
        List<Byline> bylines = null;
        List<Image> images = null;
        List<Article> subArticles = null;
        List<Video> videos = null;

        // Read before the loop because attributes can only be reached on the START_TAG.
        String path = readPath(parser);
        int zPosition = readZPosition(parser);
        String type = readAttributeType(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = readPage(parser);
            } else if (name.equals("refid")) {
                refID = readRefId(parser);
            } else if (name.equals("priority")) {
                priority = readPriority(parser);
            } else if (name.equals("external_id")) {
                externalId = readExternalId(parser);
            } else if (name.equals("titles")) {
                titles = readTitles(parser);
            } else if (name.equals("blurb")) {
                blurb = readBlurb(parser);
            } else if (name.equals("content")) {
                content = readContent(parser);
            } else if (name.equals("images")) {
                images = readImages(parser);
            } else if (name.equals("subarticles")) {
                subArticles = readSubArticles(parser);
            } else if (name.equals("bylines")) {
                bylines = readBylines(parser);
            } else if (name.equals("byline")) {
                byline = readText(parser);
            } else if (name.equals("videos")) {
                videos = readVideos(parser);
            } else if (name.equals("category_number")) {
                categoryNumber = readCategoryNumber(parser);
            } else {
                skip(parser);
            }
        }
        // The Titles object is unpacked into the title, subtitle and supertitle arguments. images,
        // bylines, subArticles and videos stay null when their wrapper is absent and are empty
        // lists when it is present but empty.
        return new Article(-1, null, page, refID, titles.getTitle(), path, blurb,
                byline, content, extraContent, titles.getSubTitle(),
                titles.getSuperTitle(), zPosition, externalId, images, priority, bylines, type,
                -1, subArticles, videos, categoryNumber);
    }

    private String readBlurb(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "blurb");
        String blurb = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "blurb");
        return blurb;
    }

    /**
     * Each of supertitle, title and subtitle is optional, and any that is missing keeps the value
     * the new Titles holds. title reuses readTitle, the same reader used for the catalog title at
     * the root.
     */
    private Titles readTitles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "titles");
        Titles titles = new Titles();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("supertitle")) {
                String superTitle = readSuperTitle(parser);
                titles.setSuperTitle(superTitle);
            } else if (name.equals("title")) {
                String title = readTitle(parser);
                titles.setTitle(title);
            } else if (name.equals("subtitle")) {
                String subTitle = readSubTitle(parser);
                titles.setSubTitle(subTitle);
            } else {
                skip(parser);
            }
        }
        return titles;
    }

    private String readSubTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "subtitle");
        String subtitle = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "subtitle");
        return subtitle;
    }

    private String readSuperTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "supertitle");
        String supertitle = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "supertitle");
        return supertitle;
    }

    /**
     * Keeps structured byline children only; other elements inside bylines are skipped.
     */
    private List<Byline> readBylines(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "bylines");
        List<Byline> bylines = new ArrayList<Byline>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("byline")) {
                Byline byline = readByline(parser);
                bylines.add(byline);
            } else {
                skip(parser);
            }
        }
        return bylines;
    }

    /**
     * Author and email default to the empty string rather than null, so a byline missing either
     * one still has non-null fields. A repeated author or email keeps the last one read.
     */
    private Byline readByline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "byline");
        String author = "";
        String email = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("author")) {
                author = readText(parser);
            } else if (name.equals("email")) {
                email = readText(parser);
            } else {
                skip(parser);
            }
        }
        return new Byline(-1, author, email);
    }

    /**
     * Only article children are kept, and each is parsed by readArticle, so sub-articles carry the
     * same fields and defaults as top-level articles.
     */
    private List<Article> readSubArticles(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "subarticles");
        List<Article> subArticles = new ArrayList<Article>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("article")) {
                Article subArticle = readArticle(parser);
                subArticles.add(subArticle);
            } else {
                skip(parser);
            }
        }
        return subArticles;
    }

    /**
     * Keeps video children and skips all others; an empty wrapper yields an empty list.
     */
    private List<Video> readVideos(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "videos");
        List<Video> videos = new ArrayList<Video>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("video")) {
                Video video = readVideo(parser);
                videos.add(video);
            } else {
                skip(parser);
            }
        }
        return videos;
    }

    /**
     * Both URLs stay null when their element is missing, and the first Video argument is fixed at
     * -1.
     */
    private Video readVideo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "video");
        String videoUrl = null;
        String posterUrl = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("video_url")) {
                videoUrl = readVideoUrl(parser);
            } else if (name.equals("poster_url")) {
                posterUrl = readPosterUrl(parser);
            } else {
                skip(parser);
            }
        }

        return new Video(-1, videoUrl, posterUrl);
    }

    private String readVideoUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "video_url");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "video_url");
        return text;
    }

    private String readPosterUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "poster_url");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "poster_url");
        return text;
    }

    /**
     * Keeps image children in document order and skips all others.
     */
    private List<Image> readImages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "images");
        List<Image> images = new ArrayList<Image>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("image")) {
                Image image = readImage(parser);
                images.add(image);
            } else {
                skip(parser);
            }
        }
        return images;
    }

    /**
     * Width and height come from attributes, read before the parser advances, and default to 0.
     * The size variants and the caption are child elements, each null when missing.
     */
    private Image readImage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "image");

        String small = null;
        String medium = null;
        String large = null;
        String caption = null;

        int imageWidth = readWidthAttribute(parser);
        int imageHeight = readHeightAttribute(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("small")) {
                small = readSmall(parser);
            } else if (name.equals("medium")) {
                medium = readMedium(parser);
            } else if (name.equals("large")) {
                large = readLarge(parser);
            } else if (name.equals("cutline")) {
                // The cutline element is read so the parser ends on its END_TAG for the loop, but
                // its text is not stored in the Image.
                readCutline(parser);
            } else if (name.equals("caption")) {
                caption = readCaption(parser);
            } else {
                skip(parser);
            }
        }
        return new Image(null, small, medium, large, caption, imageWidth, imageHeight);
    }

    private String readCaption(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "caption");
        String caption = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "caption");
        return caption;
    }

    private String readCutline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "cutline");
        String cutline = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "cutline");
        return cutline;
    }

    private String readLarge(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "large");
        String large = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "large");
        return large;
    }

    private String readMedium(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "medium");
        String medium = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "medium");
        return medium;
    }

    private String readSmall(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "small");
        String small = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "small");
        return small;
    }

    /**
     * Shared by sections and images. width="800" gives 800, and an absent, empty or non-numeric
     * width gives 0.
     */
    private int readWidthAttribute(XmlPullParser parser) throws IOException, XmlPullParserException {
        String widthS = parser.getAttributeValue(null, "width");
        if (widthS != null && widthS.length() > 0) {
            try {
                return Integer.parseInt(widthS);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse width: "+widthS);
            }
        }
        return 0;
    }

    /**
     * Same rules as readWidthAttribute for the height attribute.
     */
    private int readHeightAttribute(XmlPullParser parser) throws IOException, XmlPullParserException {
        String heightS = parser.getAttributeValue(null, "height");
        if (heightS != null && heightS.length() > 0) {
            try {
                return Integer.parseInt(heightS);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse height: "+heightS);
            }
        }
        return 0;
    }

    /**
     * Uses -1 instead of 0 for an absent, empty or non-numeric z-position, which keeps a missing
     * value apart from an explicit 0. For z-position="4" the result is 4; for z-position="top" an
     * error is logged and -1 is returned.
     */
    private int readZPosition(XmlPullParser parser) throws IOException, XmlPullParserException {
        String zPositionStr = parser.getAttributeValue(null, "z-position");
        if (zPositionStr != null && zPositionStr.length() > 0) {
            try {
                return Integer.parseInt(zPositionStr);
            } catch (NumberFormatException e) {
                L.e(TAG, "Unable to parse z-position: " + zPositionStr);
            }
        }
        return -1;
    }

    /**
     * Returns the raw type attribute, or null when it is absent.
     */
    private String readAttributeType(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parser.getAttributeValue(null, "type");
    }

    /**
     * Returns the raw path attribute, or null when it is absent.
     */
    private String readPath(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parser.getAttributeValue(null, "path");
    }

    private String readContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "content");
        String content = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "content");
        return content;
    }

    private String readExternalId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "external_id");
        String id = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "external_id");
        return id;
    }

    private int readPriority(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "priority");
        int prio = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "priority");
        return prio;
    }

    private String readRefId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "refid");
        String refId = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "refid");
        return refId;
    }

    private int readPage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "page");
        int page = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "page");
        return page;
    }

    private int readCategoryNumber(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "category_number");
        int number = readInt(parser);
        parser.require(XmlPullParser.END_TAG, ns, "category_number");
        return number;
    }

    /**
     * Advances once, and if that event is TEXT it takes the text, untrimmed, and calls nextTag.
     * nextTag skips trailing whitespace and lands on the next tag, normally this element's
     * END_TAG. For <title>News</title> the result is News, while for <title/> or <title></title>
     * next() returns the END_TAG straight away and the result is "". If a child element comes
     * first, the result is "" and the parser is left on that child's START_TAG.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Steps like readText but parses the text with Integer.parseInt, which does not trim. So
     * <pages> 12 </pages> and <pages>abc</pages> both log a warning and give 0, as does an empty
     * element. nextTag runs whether or not the parse succeeded, so the caller's END_TAG require
     * still lines up.
     */
    private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            String number = parser.getText();
            try {
                result = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                L.w(TAG, "Unable to parse "+number+" as an int", e);
            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all its descendants by counting depth, and ends on that
     * element's END_TAG so the caller's next() continues with the following sibling. For
     * <x><y/></x>, depth starts at 1 on x, the start of y raises it to 2, the end of y lowers it
     * to 1 and the end of x brings it to 0. Text events leave depth unchanged.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth counting assumes the parser starts on an opening tag, so any other position throws
        // IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Uses an exact, case-sensitive match called on the literal, so a null type and the value
     * "Archive" both give false.
     */
    private boolean isArchive(String type) {
        return "archive".equals(type);
    }

    /**
     * Returns the parser's own list rather than a copy, so changes made by the caller show in
     * later calls. It is null when the articles element was absent.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * The parser's own list of sections, or null when the sections element was absent.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * The parser's own list of categories, or null when the categories element was absent.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The parser's own list of enrichments, or null when the enrichments element was absent.
     */
    public List<Enrichment> getEnrichments() {
        return enrichments;
    }

    /**
     * The parser's own list of hit zones, or null when the hitzones element was absent.
     */
    public List<HitZone> getHitZones() {
        return hitzones;
    }
}
