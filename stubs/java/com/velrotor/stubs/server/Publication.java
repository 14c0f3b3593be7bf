/*
 * Stand-in for the publisher's content server, which cannot be had: the publication set it serves.
 * Reads the plain files of the data folder (see stubs/content/README.md); the answers are computed from
 * this model. JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The title, its issues, subscribers, feeds and podcasts, as read from the data folder. */
final class Publication {

    /** How many of the newest issues are current; older ones are in the archive. */
    static final int CURRENT_ISSUES = 2;

    final File dir;
    final String customer;
    final String name;
    final String folder;
    final String region;
    final String timezone;
    final int width;
    final int height;
    final int templateGeneration;
    final String productPrefix;
    final String productPrice;
    final String productDescription;
    final List<Category> categories = new ArrayList<>();
    /** Newest first. */
    final List<Issue> issues = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Feed> feeds = new ArrayList<>();
    final List<Podcast> podcasts = new ArrayList<>();

    static final class Category {
        int number;
        String colors;
        String name;

        /** The first of the colours, as an RGB value. */
        int rgb() {
            return Integer.parseInt(colors.split(",")[0].trim(), 16);
        }
    }

    static final class Page {
        int number;
        String section;
    }

    static final class Article {
        String refid;
        int page;
        int priority;
        int category;
        String supertitle;
        String title;
        String subtitle;
        String blurb;
        String author;
        String email;
        /** The caption of the article's picture; null when it has none. */
        String imageCaption;
        final List<String> paragraphs = new ArrayList<>();

        String externalId(String customer) {
            return customer + "-" + refid;
        }

        /** All the text a reader could search for. */
        String searchText() {
            return String.join(" ", supertitle, title, subtitle, blurb, String.join(" ", paragraphs));
        }
    }

    static final class Enrichment {
        int page;
        String url;
        String label;
    }

    static final class Issue {
        int catalog;
        String published;
        String generated;
        String edition;
        int version;
        boolean free;
        final List<Page> pages = new ArrayList<>();
        final List<Article> articles = new ArrayList<>();
        final List<Enrichment> enrichments = new ArrayList<>();

        Page page(int number) {
            for (Page page : pages) {
                if (page.number == number) {
                    return page;
                }
            }
            return null;
        }

        /** The page's articles, the most important first. */
        List<Article> articlesOn(int number) {
            List<Article> result = new ArrayList<>();
            for (Article article : articles) {
                if (article.page == number) {
                    result.add(article);
                }
            }
            result.sort((a, b) -> Integer.compare(a.priority, b.priority));
            return result;
        }

        Enrichment enrichmentOn(int number) {
            for (Enrichment enrichment : enrichments) {
                if (enrichment.page == number) {
                    return enrichment;
                }
            }
            return null;
        }

        Article article(String refid) {
            for (Article article : articles) {
                if (article.refid.equals(refid)) {
                    return article;
                }
            }
            return null;
        }
    }

    static final class User {
        String email;
        String password;
        String subscription;
        String subscriberId;
        String name;
    }

    static final class FeedItem {
        String guid;
        String published;
        String category;
        String title;
        String description;
        boolean image;
        final List<String> paragraphs = new ArrayList<>();
    }

    static final class Feed {
        String name;
        String title;
        final List<FeedItem> items = new ArrayList<>();
    }

    static final class Episode {
        String id;
        String published;
        int seconds;
        String title;
        String description;
    }

    static final class Podcast {
        String name;
        String title;
        String author;
        String description;
        final List<Episode> episodes = new ArrayList<>();
    }

    private Publication(File dir, Element title) {
        this.dir = dir;
        customer = title.getAttribute("customer");
        name = title.getAttribute("name");
        folder = title.getAttribute("folder");
        region = title.getAttribute("region");
        String zone = title.getAttribute("timezone");
        timezone = zone.isEmpty() ? "Europe/Copenhagen" : zone;
        width = Integer.parseInt(title.getAttribute("width"));
        height = Integer.parseInt(title.getAttribute("height"));
        Element templates = child(title, "templates");
        templateGeneration = templates == null ? 1 : Integer.parseInt(templates.getAttribute("generation"));
        Element product = child(title, "product");
        productPrefix = product == null ? "issue_" : product.getAttribute("prefix");
        productPrice = product == null ? "" : product.getAttribute("price");
        productDescription = product == null ? "" : text(product);
        for (Element element : children(child(title, "categories"), "category")) {
            Category category = new Category();
            category.number = Integer.parseInt(element.getAttribute("number"));
            category.colors = element.getAttribute("colors");
            category.name = text(element);
            categories.add(category);
        }
    }

    static Publication load(File dir) throws IOException {
        if (!new File(dir, "title.xml").isFile()) {
            throw new IOException("No publication set in " + dir.getAbsolutePath() + " (title.xml missing)");
        }
        Publication publication = new Publication(dir, parse(new File(dir, "title.xml")));
        for (File file : list(new File(dir, "issues"), ".xml")) {
            publication.issues.add(readIssue(parse(file)));
        }
        publication.issues.sort((a, b) -> {
            int byDate = b.published.compareTo(a.published);
            return byDate != 0 ? byDate : Integer.compare(b.catalog, a.catalog);
        });
        for (File file : list(new File(dir, "feeds"), ".xml")) {
            Element root = parse(file);
            if ("podcast".equals(root.getTagName())) {
                publication.podcasts.add(readPodcast(root));
            } else {
                publication.feeds.add(readFeed(root));
            }
        }
        File users = new File(dir, "users.txt");
        if (users.isFile()) {
            for (String line : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                User user = new User();
                user.email = field(fields, 0);
                user.password = field(fields, 1);
                user.subscription = field(fields, 2);
                user.subscriberId = field(fields, 3);
                user.name = field(fields, 4);
                publication.users.add(user);
            }
        }
        return publication;
    }

    Issue issue(int catalog) {
        for (Issue issue : issues) {
            if (issue.catalog == catalog) {
                return issue;
            }
        }
        return null;
    }

    boolean isArchive(Issue issue) {
        return issues.indexOf(issue) >= CURRENT_ISSUES;
    }

    Category category(int number) {
        for (Category category : categories) {
            if (category.number == number) {
                return category;
            }
        }
        return null;
    }

    Feed feed(String feedName) {
        for (Feed feed : feeds) {
            if (feed.name.equals(feedName)) {
                return feed;
            }
        }
        return null;
    }

    Podcast podcast(String podcastName) {
        for (Podcast podcast : podcasts) {
            if (podcast.name.equals(podcastName)) {
                return podcast;
            }
        }
        return null;
    }

    Episode episode(String id) {
        for (Podcast podcast : podcasts) {
            for (Episode episode : podcast.episodes) {
                if (episode.id.equals(id)) {
                    return episode;
                }
            }
        }
        return null;
    }

    /**
     * The subscriber with this e-mail address and password, or with this subscription number; null
     * when the credentials match no one. Empty values never match.
     */
    User user(String email, String password, String subscription) {
        for (User user : users) {
            boolean byLogin = !email.isEmpty() && !password.isEmpty()
                    && user.email.equalsIgnoreCase(email) && user.password.equals(password);
            boolean byNumber = !subscription.isEmpty() && user.subscription.equals(subscription);
            if (byLogin || byNumber) {
                return user;
            }
        }
        return null;
    }

    private static Issue readIssue(Element root) {
        Issue issue = new Issue();
        issue.catalog = Integer.parseInt(root.getAttribute("catalog"));
        issue.published = root.getAttribute("published");
        issue.generated = root.getAttribute("generated").isEmpty()
                ? issue.published + " 04:00:00" : root.getAttribute("generated");
        issue.edition = root.getAttribute("edition");
        issue.version = Integer.parseInt(root.getAttribute("version"));
        issue.free = "free".equals(root.getAttribute("access"));
        for (Element element : children(root, "page")) {
            Page page = new Page();
            page.number = Integer.parseInt(element.getAttribute("number"));
            page.section = element.getAttribute("section");
            issue.pages.add(page);
        }
        issue.pages.sort((a, b) -> Integer.compare(a.number, b.number));
        for (Element element : children(root, "article")) {
            Article article = new Article();
            article.refid = element.getAttribute("refid");
            article.page = Integer.parseInt(element.getAttribute("page"));
            article.priority = Integer.parseInt(element.getAttribute("priority"));
            article.category = Integer.parseInt(element.getAttribute("category"));
            article.imageCaption = element.hasAttribute("image") ? element.getAttribute("image") : null;
            article.supertitle = text(child(element, "supertitle"));
            article.title = text(child(element, "title"));
            article.subtitle = text(child(element, "subtitle"));
            article.blurb = text(child(element, "blurb"));
            Element author = child(element, "author");
            article.author = text(author);
            article.email = author == null ? "" : author.getAttribute("email");
            for (Element paragraph : children(element, "p")) {
                article.paragraphs.add(text(paragraph));
            }
            issue.articles.add(article);
        }
        for (Element element : children(root, "enrichment")) {
            Enrichment enrichment = new Enrichment();
            enrichment.page = Integer.parseInt(element.getAttribute("page"));
            enrichment.url = element.getAttribute("url");
            enrichment.label = text(element);
            issue.enrichments.add(enrichment);
        }
        return issue;
    }

    private static Feed readFeed(Element root) {
        Feed feed = new Feed();
        feed.name = root.getAttribute("name");
        feed.title = root.getAttribute("title");
        for (Element element : children(root, "item")) {
            FeedItem item = new FeedItem();
            item.guid = element.getAttribute("guid");
            item.published = element.getAttribute("published");
            item.category = element.getAttribute("category");
            item.image = "true".equals(element.getAttribute("image"));
            item.title = text(child(element, "title"));
            item.description = text(child(element, "description"));
            for (Element paragraph : children(element, "p")) {
                item.paragraphs.add(text(paragraph));
            }
            feed.items.add(item);
        }
        feed.items.sort((a, b) -> b.published.compareTo(a.published));
        return feed;
    }

    private static Podcast readPodcast(Element root) {
        Podcast podcast = new Podcast();
        podcast.name = root.getAttribute("name");
        podcast.title = root.getAttribute("title");
        podcast.author = root.getAttribute("author");
        podcast.description = text(child(root, "description"));
        for (Element element : children(root, "episode")) {
            Episode episode = new Episode();
            episode.id = element.getAttribute("id");
            episode.published = element.getAttribute("published");
            episode.seconds = Integer.parseInt(element.getAttribute("duration"));
            episode.title = text(child(element, "title"));
            episode.description = text(child(element, "description"));
            podcast.episodes.add(episode);
        }
        podcast.episodes.sort((a, b) -> b.published.compareTo(a.published));
        return podcast;
    }

    private static Element parse(File file) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (Exception notSupported) {
                // another DOM implementation (e.g. Android's, under Robolectric): the data is our own
            }
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static List<File> list(File folder, String suffix) {
        File[] files = folder.listFiles((d, n) -> n.endsWith(suffix));
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> result = new ArrayList<>(List.of(files));
        Collections.sort(result);
        return result;
    }

    private static Element child(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The element's text with runs of white space made one space; "" for no element. */
    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim().replaceAll("\\s+", " ");
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }
}
