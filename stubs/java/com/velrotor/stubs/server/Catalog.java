/*
 * Stand-in for the publisher's content server, which cannot be had: the answers about issues (kiosk
 * list, single issue, demo issue, issue content, editions structure, regions, archive search, its
 * date interval and the boxes of its words on a page), each computed from the publication set and the request.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private Catalog() {
    }

    /** A section of an issue: consecutive pages with the same section name. */
    static final class Section {
        final String name;
        final int first;
        int last;

        Section(String name, int first) {
            this.name = name;
            this.first = first;
            this.last = first;
        }
    }

    static List<Section> sections(Publication.Issue issue) {
        List<Section> sections = new ArrayList<>();
        for (Publication.Page page : issue.pages) {
            Section last = sections.isEmpty() ? null : sections.get(sections.size() - 1);
            if (last != null && last.name.equals(page.section)) {
                last.last = page.number;
            } else {
                sections.add(new Section(page.section, page.number));
            }
        }
        return sections;
    }

    /** An estimate of the size of the issue's page files, as the kiosk reports it. */
    static int bytes(Publication.Issue issue) {
        return issue.pages.size() * 150_000;
    }

    /**
     * GET /kiosk?udid&date&bias&email&password&subscription&customer&folder[&rows][&offset]: the kiosk
     * list (XML items, newest first). Without a date: all issues. With a date ("yyyy-MM-dd", "yyyyMMdd",
     * "today", "tomorrow"): no bias gives the issues of that day and before; bias "past" those of that
     * day and before, "future" those of that day and after, nearest first, skipping the first offset
     * of them (the issues of that day a list already holds). Without an offset (the older kiosk, which
     * replaces its list with the answer and selects that day in it), an answer with fewer than rows
     * issues is filled up from the other side of the day. A number that is no date selects that
     * catalog. Another customer or folder than the title's gives an empty list. rows (default 14)
     * limits the list.
     */
    static Reply kiosk(ContentServer server, Request request) {
        Publication data = server.data;
        List<Publication.Issue> issues = new ArrayList<>();
        if (ours(data, request.q("customer"), request.q("folder"))) {
            String when = request.q("date");
            LocalDate date = date(when, data.timezone);
            String bias = request.q("bias").toLowerCase(Locale.ROOT);
            boolean future = "future".equals(bias);
            List<Publication.Issue> nearestFirst = new ArrayList<>(data.issues);
            if (future) {
                Collections.reverse(nearestFirst);
            }
            List<Publication.Issue> otherSide = new ArrayList<>();
            int skip = request.number("offset", 0);
            int rows = request.number("rows", 14);
            for (Publication.Issue issue : nearestFirst) {
                boolean wanted;
                if (when.isEmpty()) {
                    wanted = true;
                } else if (date == null) {
                    wanted = when.equals(String.valueOf(issue.catalog));
                } else {
                    int order = LocalDate.parse(issue.published).compareTo(date);
                    wanted = future ? order >= 0 : order <= 0;
                    if (!wanted) {
                        otherSide.add(0, issue);
                    }
                }
                if (wanted && skip > 0) {
                    skip--;
                } else if (wanted && issues.size() < rows) {
                    issues.add(issue);
                }
            }
            if ((future || "past".equals(bias)) && date != null && request.q("offset").isEmpty()) {
                for (int i = 0; i < otherSide.size() && issues.size() < rows; i++) {
                    issues.add(otherSide.get(i));
                }
            }
            issues.sort((a, b) -> b.published.compareTo(a.published));
        }
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<items>\n");
        for (Publication.Issue issue : issues) {
            xml.append("  <item>\n");
            Out.el(xml, 2, "customer", data.customer);
            Out.el(xml, 2, "title", data.name);
            Out.el(xml, 2, "catalog", issue.catalog);
            Out.el(xml, 2, "generated", issue.generated);
            Out.el(xml, 2, "published", issue.published);
            Out.el(xml, 2, "width", data.width);
            Out.el(xml, 2, "height", data.height);
            Out.el(xml, 2, "pages", issue.pages.size());
            Out.el(xml, 2, "version", issue.version);
            Out.el(xml, 2, "bytes", bytes(issue));
            Out.el(xml, 2, "folder", data.folder);
            Out.el(xml, 2, "edition", issue.edition);
            Out.el(xml, 2, "archive", data.isArchive(issue));
            xml.append("    <images>\n");
            for (Section section : sections(issue)) {
                xml.append("      <frontpage page=\"").append(section.first).append("\">")
                        .append(Out.esc(server.pageUrl(issue, String.valueOf(section.first), "teaser")))
                        .append("</frontpage>\n");
            }
            xml.append("    </images>\n");
            if (!issue.free) {
                xml.append("    <products>\n      <product>\n");
                Out.el(xml, 4, "product_id", data.productPrefix + issue.catalog);
                Out.el(xml, 4, "price", data.productPrice);
                Out.el(xml, 4, "description", data.productDescription);
                xml.append("      </product>\n    </products>\n");
            }
            xml.append("  </item>\n");
        }
        return Reply.xml(xml.append("</items>\n"));
    }

    /** GET /item?customer&catalog: one issue as the JSON that Provisional(JSONObject) reads. */
    static Reply item(ContentServer server, Request request) {
        Publication.Issue issue = ours(server.data, request.q("customer"), "")
                ? server.data.issue(request.number("catalog", -1)) : null;
        if (issue == null) {
            return Reply.notFound("issue " + request.q("customer") + "/" + request.q("catalog"));
        }
        return Reply.json(itemJson(server, issue));
    }

    /** GET /demo?customer: {"items": [the free issues as /item gives them]}. */
    static Reply demo(ContentServer server, Request request) {
        if (!"/demo".equals(request.path)) {
            return Reply.notFound(request.path);
        }
        List<Object> items = new ArrayList<>();
        if (ours(server.data, request.q("customer"), "")) {
            for (Publication.Issue issue : server.data.issues) {
                if (issue.free) {
                    items.add(itemJson(server, issue));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        return Reply.json(answer);
    }

    private static Map<String, Object> itemJson(ContentServer server, Publication.Issue issue) {
        Publication data = server.data;
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("customer", data.customer);
        item.put("title", data.name);
        item.put("generated", issue.generated);
        item.put("published", issue.published);
        item.put("catalog", issue.catalog);
        item.put("pages", issue.pages.size());
        item.put("version", issue.version);
        item.put("width", data.width);
        item.put("height", data.height);
        item.put("bytes", bytes(issue));
        item.put("folder", data.folder);
        item.put("archive", String.valueOf(data.isArchive(issue)));
        item.put("edition", issue.edition);
        List<Object> frontPages = new ArrayList<>();
        List<Object> sections = new ArrayList<>();
        for (Section section : sections(issue)) {
            Map<String, Object> frontPage = new LinkedHashMap<>();
            frontPage.put("page", section.first);
            frontPage.put("url", server.pageUrl(issue, String.valueOf(section.first), "teaser"));
            frontPage.put("name", section.name);
            frontPages.add(frontPage);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", section.name);
            entry.put("first", section.first);
            entry.put("last", section.last);
            sections.add(entry);
        }
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("sections", frontPages);
        item.put("images", images);
        item.put("sections", sections);
        List<Object> products = new ArrayList<>();
        if (!issue.free) {
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("product_id", data.productPrefix + issue.catalog);
            product.put("price", data.productPrice);
            product.put("description", data.productDescription);
            products.add(product);
        }
        item.put("products", products);
        return item;
    }

    /**
     * GET /content?customer&catalog&udid: the issue's content as the XML that CatalogXmlParser reads
     * (root "paper": the issue's values, articles, hit zones, sections, categories, enrichments). Paths
     * are the areas of the page layout, in page units.
     */
    static Reply content(ContentServer server, Request request) {
        Publication data = server.data;
        Publication.Issue issue = ours(data, request.q("customer"), "")
                ? data.issue(request.number("catalog", -1)) : null;
        if (issue == null) {
            return Reply.notFound("issue " + request.q("customer") + "/" + request.q("catalog"));
        }
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<paper>\n");
        Out.el(xml, 1, "title", data.name);
        Out.el(xml, 1, "generated", issue.generated);
        Out.el(xml, 1, "published", issue.published);
        Out.el(xml, 1, "pages", issue.pages.size());
        Out.el(xml, 1, "customer", data.customer);
        Out.el(xml, 1, "catalog", issue.catalog);
        Out.el(xml, 1, "folder", data.folder);
        Out.el(xml, 1, "edition", issue.edition);
        Out.el(xml, 1, "width", data.width);
        Out.el(xml, 1, "height", data.height);
        Out.el(xml, 1, "bytes", bytes(issue));
        Out.el(xml, 1, "version", issue.version);
        Out.el(xml, 1, "type", data.isArchive(issue) ? "archive" : "current");
        StringBuilder hitzones = new StringBuilder();
        StringBuilder enrichments = new StringBuilder();
        xml.append("  <articles>\n");
        int z = 0;
        for (Publication.Page page : issue.pages) {
            PageLayout layout = PageLayout.of(data, issue, page.number);
            for (Publication.Article article : issue.articlesOn(page.number)) {
                z++;
                Rectangle2D.Float area = layout.articleAreas.get(article.refid);
                String path = area == null ? "" : PageLayout.path(area);
                article(server, issue, article, path, z, xml);
                hitzones.append("    <hitzone path=\"").append(path).append("\" z-position=\"").append(z)
                        .append("\">\n");
                Out.el(hitzones, 3, "page", article.page);
                Out.el(hitzones, 3, "refid", article.refid);
                hitzones.append("    </hitzone>\n");
            }
            Publication.Enrichment enrichment = issue.enrichmentOn(page.number);
            if (enrichment != null && layout.enrichmentArea != null) {
                enrichments.append("    <enrichment path=\"").append(PageLayout.path(layout.enrichmentArea))
                        .append("\" z-position=\"").append(++z).append("\">\n");
                Out.el(enrichments, 3, "page", enrichment.page);
                Out.el(enrichments, 3, "url", server.absolute(enrichment.url));
                enrichments.append("    </enrichment>\n");
            }
        }
        xml.append("  </articles>\n  <hitzones>\n").append(hitzones).append("  </hitzones>\n  <sections>\n");
        for (Section section : sections(issue)) {
            xml.append("    <section first=\"").append(section.first).append("\" last=\"").append(section.last)
                    .append("\" width=\"").append(data.width).append("\" height=\"").append(data.height)
                    .append("\">").append(Out.esc(section.name)).append("</section>\n");
        }
        xml.append("  </sections>\n  <categories>\n");
        for (Publication.Category category : data.categories) {
            int first = Integer.MAX_VALUE;
            int last = 0;
            for (Publication.Article article : issue.articles) {
                if (article.category == category.number) {
                    first = Math.min(first, article.page);
                    last = Math.max(last, article.page);
                }
            }
            if (last > 0) {
                xml.append("    <category first=\"").append(first).append("\" last=\"").append(last)
                        .append("\" number=\"").append(category.number).append("\" colors=\"")
                        .append(Out.esc(category.colors)).append("\">").append(Out.esc(category.name))
                        .append("</category>\n");
            }
        }
        xml.append("  </categories>\n  <enrichments>\n").append(enrichments).append("  </enrichments>\n");
        return Reply.xml(xml.append("</paper>\n"));
    }

    private static void article(ContentServer server, Publication.Issue issue, Publication.Article article,
            String path, int z, StringBuilder xml) {
        xml.append("    <article path=\"").append(path).append("\" z-position=\"").append(z)
                .append("\" type=\"article\">\n");
        Out.el(xml, 3, "page", article.page);
        Out.el(xml, 3, "refid", article.refid);
        Out.el(xml, 3, "priority", article.priority);
        Out.el(xml, 3, "external_id", article.externalId(server.data.customer));
        xml.append("      <titles>\n");
        Out.el(xml, 4, "supertitle", article.supertitle);
        Out.el(xml, 4, "title", article.title);
        Out.el(xml, 4, "subtitle", article.subtitle);
        xml.append("      </titles>\n");
        Out.el(xml, 3, "blurb", article.blurb);
        StringBuilder html = new StringBuilder();
        for (String paragraph : article.paragraphs) {
            html.append("<p>").append(Out.esc(paragraph)).append("</p>");
        }
        Out.el(xml, 3, "content", html);
        Out.el(xml, 3, "byline", article.author);
        xml.append("      <bylines>\n        <byline>\n");
        Out.el(xml, 5, "author", article.author);
        Out.el(xml, 5, "email", article.email);
        xml.append("        </byline>\n      </bylines>\n");
        if (article.imageCaption != null) {
            xml.append("      <images>\n        <image width=\"").append(PageFiles.PICTURE_SIZES.get("large")[0])
                    .append("\" height=\"").append(PageFiles.PICTURE_SIZES.get("large")[1]).append("\">\n");
            Out.el(xml, 5, "small", server.pictureUrl(issue, article, "small"));
            Out.el(xml, 5, "medium", server.pictureUrl(issue, article, "medium"));
            Out.el(xml, 5, "large", server.pictureUrl(issue, article, "large"));
            Out.el(xml, 5, "cutline", article.imageCaption);
            Out.el(xml, 5, "caption", article.imageCaption);
            xml.append("        </image>\n      </images>\n");
        }
        Out.el(xml, 3, "category_number", article.category);
        xml.append("    </article>\n");
    }

    /** GET /structure?main: the editions tree (one folder: the title and its newest issue). */
    static Reply structure(ContentServer server, Request request) {
        Publication data = server.data;
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<structure>\n");
        if (ours(data, request.q("main"), "") && !data.issues.isEmpty()) {
            Publication.Issue newest = data.issues.get(0);
            xml.append("  <folder id=\"").append(Out.esc(data.folder)).append("\">\n");
            Out.el(xml, 2, "customer", data.customer);
            Out.el(xml, 2, "name", data.name);
            Out.el(xml, 2, "image", server.pageUrl(newest, "1", "teaser"));
            Out.el(xml, 2, "catalog", newest.catalog);
            Out.el(xml, 2, "version", newest.version);
            Out.el(xml, 2, "date", newest.published);
            xml.append("  </folder>\n");
        }
        return Reply.xml(xml.append("</structure>\n"));
    }

    /** GET /regions: the regions (one: the title's). */
    static Reply regions(ContentServer server, Request request) {
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<regions>\n  <region>\n");
        Out.el(xml, 2, "name", server.data.region);
        Out.el(xml, 2, "prefix", server.data.customer);
        return Reply.xml(xml.append("  </region>\n</regions>\n"));
    }

    /**
     * GET /search?q&from&to&customer&catalog&offset&titles&language[&rows]: archive search over the
     * articles' text. Every word of q must occur in an article (title, subtitle, blurb or text). from
     * and to (yyyy-MM-dd, inclusive) limit the dates, customer/titles (comma list) the titles, catalog
     * the issue. Hits are newest first, rows (default 10) from offset. JSON: {query, offset, rows,
     * count, next_offset (-1 after the last page), results: [{customer, catalog, folder, published,
     * page, refid, external_id, section, title, content and snippet (the text around the hit, words in
     * <b>), snippet_url and thumb (the page's thumbnail)}]}.
     */
    static Reply search(ContentServer server, Request request) {
        if (!"/search".equals(request.path)) {
            return Reply.notFound(request.path);
        }
        Publication data = server.data;
        String query = request.q("q");
        List<String> words = words(query);
        LocalDate from = date(request.q("from"), data.timezone);
        LocalDate to = date(request.q("to"), data.timezone);
        String customer = request.q("customer");
        List<String> titles = Arrays.asList(request.q("titles").split(","));
        boolean titleWanted = (customer.isEmpty() || customer.equals(data.customer))
                && (request.q("titles").isEmpty() || titles.contains(data.customer));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Publication.Issue issue : data.issues) {
            LocalDate published = LocalDate.parse(issue.published);
            if (words.isEmpty() || !titleWanted || (from != null && published.isBefore(from))
                    || (to != null && published.isAfter(to))
                    || (!request.q("catalog").isEmpty() && !request.q("catalog").equals(String.valueOf(issue.catalog)))) {
                continue;
            }
            for (Publication.Page page : issue.pages) {
                for (Publication.Article article : issue.articlesOn(page.number)) {
                    String text = article.searchText().toLowerCase(Locale.ROOT);
                    if (words.stream().allMatch(text::contains)) {
                        hits.add(hit(server, issue, article, words));
                    }
                }
            }
        }
        int rows = Math.max(1, request.number("rows", 10));
        int offset = Math.max(0, request.number("offset", 0));
        List<Object> results = new ArrayList<>(hits.subList(Math.min(offset, hits.size()),
                Math.min(offset + rows, hits.size())));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("query", query);
        answer.put("offset", offset);
        answer.put("rows", rows);
        answer.put("count", hits.size());
        answer.put("next_offset", offset + rows < hits.size() ? offset + rows : -1);
        answer.put("results", results);
        return Reply.json(answer);
    }

    /** The words of a query, in lower case. */
    private static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * GET /search/boxes?q&customer&catalog&page: where the words of q stand on a page of an issue, as the reader
     * marks a hit's words on its page. JSON: {page, width, height (the page size the boxes are measured on, in
     * page units), words: [{text, boxes: [[x1, y1, x2, y2] around the letters of each place the word stands]}]},
     * only the words that the page holds.
     */
    static Reply wordBoxes(ContentServer server, Request request) {
        Publication data = server.data;
        Publication.Issue issue = ours(data, request.q("customer"), "")
                ? data.issue(request.number("catalog", -1)) : null;
        int page = request.number("page", -1);
        if (issue == null || issue.page(page) == null) {
            return Reply.notFound("page " + request.q("customer") + "/" + request.q("catalog") + "/" + page);
        }
        PageLayout layout = PageLayout.of(data, issue, page);
        List<Object> found = new ArrayList<>();
        for (String word : words(request.q("q"))) {
            List<Object> boxes = new ArrayList<>();
            for (Rectangle2D box : layout.wordBoxes(word)) {
                boxes.add(Arrays.asList(Math.round(box.getMinX()), Math.round(box.getMinY()),
                        Math.round(box.getMaxX()), Math.round(box.getMaxY())));
            }
            if (!boxes.isEmpty()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("text", word);
                entry.put("boxes", boxes);
                found.add(entry);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("page", page);
        answer.put("width", layout.width);
        answer.put("height", layout.height);
        answer.put("words", found);
        return Reply.json(answer);
    }

    private static Map<String, Object> hit(ContentServer server, Publication.Issue issue,
            Publication.Article article, List<String> words) {
        Publication.Page page = issue.page(article.page);
        String thumb = server.pageUrl(issue, String.valueOf(article.page), "teaser");
        String snippet = snippet(article, words);
        Map<String, Object> hit = new LinkedHashMap<>();
        hit.put("customer", server.data.customer);
        hit.put("catalog", issue.catalog);
        hit.put("folder", server.data.folder);
        hit.put("published", issue.published);
        hit.put("page", article.page);
        hit.put("refid", article.refid);
        hit.put("external_id", article.externalId(server.data.customer));
        hit.put("section", page == null ? "" : page.section);
        hit.put("title", article.title);
        hit.put("content", snippet);
        hit.put("snippet", snippet);
        hit.put("snippet_url", thumb);
        hit.put("thumb", thumb);
        return hit;
    }

    /** About 200 characters around the first word's first place, the words in bold (HTML). */
    private static String snippet(Publication.Article article, List<String> words) {
        List<String> candidates = new ArrayList<>(article.paragraphs);
        candidates.add(0, article.blurb);
        String source = candidates.get(0);
        int at = -1;
        for (String candidate : candidates) {
            at = candidate.toLowerCase(Locale.ROOT).indexOf(words.get(0));
            if (at >= 0) {
                source = candidate;
                break;
            }
        }
        int start = Math.max(0, at - 80);
        while (start > 0 && source.charAt(start - 1) != ' ') {
            start--;
        }
        int end = Math.min(source.length(), Math.max(at, 0) + 120);
        while (end < source.length() && source.charAt(end) != ' ') {
            end++;
        }
        String cut = (start > 0 ? "…" : "") + source.substring(start, end) + (end < source.length() ? "…" : "");
        String html = Out.esc(cut);
        for (String word : words) {
            html = html.replaceAll("(?iu)(" + java.util.regex.Pattern.quote(Out.esc(word)) + ")", "<b>$1</b>");
        }
        return html;
    }

    /** GET /search/dates?titles: {"aggregates": {"min_date", "max_date"}} of the titles' issues. */
    static Reply dates(ContentServer server, Request request) {
        Publication data = server.data;
        List<String> titles = Arrays.asList(request.q("titles").split(","));
        String min = "";
        String max = "";
        if (!data.issues.isEmpty() && (request.q("titles").isEmpty() || titles.contains(data.customer))) {
            max = data.issues.get(0).published;
            min = data.issues.get(data.issues.size() - 1).published;
        }
        Map<String, Object> aggregates = new LinkedHashMap<>();
        aggregates.put("min_date", min);
        aggregates.put("max_date", max);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("titles", request.q("titles"));
        answer.put("aggregates", aggregates);
        return Reply.json(answer);
    }

    /** Whether a request's customer and folder (empty: any) are the title's. */
    static boolean ours(Publication data, String customer, String folder) {
        return (customer.isEmpty() || customer.equals(data.customer))
                && (folder.isEmpty() || folder.equals(data.folder));
    }

    /** A date the app sends: yyyy-MM-dd, yyyyMMdd, "today" or "tomorrow" (server time); null otherwise. */
    static LocalDate date(String text, String timezone) {
        String value = text.trim().toLowerCase(Locale.ROOT);
        LocalDate today = LocalDate.now(ZoneId.of(timezone));
        if ("today".equals(value)) {
            return today;
        }
        if ("tomorrow".equals(value)) {
            return today.plusDays(1);
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.length() != 8 || !value.matches("\\d{4}-?\\d{2}-?\\d{2}")) {
            return null;
        }
        try {
            return LocalDate.parse(digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
