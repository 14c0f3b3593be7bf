/*
 * Stand-in for the publisher's content server, which cannot be had: the news feeds (RSS 2.0) and the
 * podcasts, written at request time from the items of the data folder's feeds/.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Feeds {

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** RFC 822 dates, which the podcast model reads with "EE, d MMM y H:m:s Z". */
    private static final DateTimeFormatter PODCAST_TIME =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    private Feeds() {
    }

    /**
     * GET /rss/{feed}.xml[?customer&udid&display&email&password]: the feed as RSS 2.0. Per item: guid,
     * title, link, description, category, pubDate ("yyyy-MM-dd HH:mm", as the app's lists read it),
     * source (its url attribute: the item's full text as HTML) and, for items with a picture, image and
     * an image enclosure. Without a subscriber's credentials the channel says limited="true" and the
     * sources give only the first paragraph.
     * GET /rss/{feed}/{guid}.html[?limited=true]: an item's text as an HTML page.
     */
    static Reply rss(ContentServer server, Request request) {
        String[] parts = request.parts("/rss/");
        Publication data = server.data;
        if (parts.length == 2 && parts[1].endsWith(".html")) {
            return itemPage(server, data.feed(parts[0]), parts[1].substring(0, parts[1].length() - 5),
                    "true".equals(request.q("limited")));
        }
        Publication.Feed feed = parts.length == 1 && parts[0].endsWith(".xml")
                ? data.feed(parts[0].substring(0, parts[0].length() - 4)) : null;
        if (feed == null || !Catalog.ours(data, request.q("customer"), "")) {
            return Reply.notFound(request.path);
        }
        boolean limited = Access.user(data, request) == null;
        String base = server.getBaseUrl() + "/rss/" + feed.name;
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<rss version=\"2.0\">\n<channel limited=\"")
                .append(limited).append("\">\n");
        Out.el(xml, 1, "title", feed.title);
        Out.el(xml, 1, "link", base + ".xml");
        Out.el(xml, 1, "description", "News from " + data.name);
        Out.el(xml, 1, "language", "en");
        for (Publication.FeedItem item : feed.items) {
            String page = base + "/" + ContentServer.encode(item.guid) + ".html";
            xml.append("  <item>\n");
            xml.append("    <guid isPermaLink=\"false\">").append(Out.esc(item.guid)).append("</guid>\n");
            Out.el(xml, 2, "title", item.title);
            Out.el(xml, 2, "link", page);
            Out.el(xml, 2, "description", item.description);
            Out.el(xml, 2, "category", item.category);
            Out.el(xml, 2, "pubDate", item.published);
            xml.append("    <source url=\"").append(Out.esc(page + (limited ? "?limited=true" : ""))).append("\">")
                    .append(Out.esc(data.name)).append("</source>\n");
            if (item.image) {
                String image = server.getBaseUrl() + "/images/rss/" + ContentServer.encode(item.guid) + ".png";
                // The picture's size (PageFiles.image draws it 800x533), as the cards lay it out
                xml.append("    <image width=\"800\" height=\"533\">").append(Out.esc(image)).append("</image>\n");
                xml.append("    <enclosure url=\"").append(Out.esc(image)).append("\" type=\"image/png\" length=\"0\"/>\n");
            }
            xml.append("  </item>\n");
        }
        return Reply.xml(xml.append("</channel>\n</rss>\n"));
    }

    private static Reply itemPage(ContentServer server, Publication.Feed feed, String guid, boolean limited) {
        Publication.FeedItem found = null;
        if (feed != null) {
            for (Publication.FeedItem item : feed.items) {
                if (item.guid.equals(guid)) {
                    found = item;
                }
            }
        }
        if (found == null) {
            return Reply.notFound("feed item " + guid);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(Out.esc(found.title))
                .append("</title></head>\n<body>\n<p class=\"category\">").append(Out.esc(found.category))
                .append(" · ").append(Out.esc(found.published)).append("</p>\n<h1>").append(Out.esc(found.title))
                .append("</h1>\n");
        if (found.image) {
            html.append("<img style=\"width:100%\" src=\"").append(server.getBaseUrl()).append("/images/rss/")
                    .append(ContentServer.encode(found.guid)).append(".png\">\n");
        }
        for (int i = 0; i < found.paragraphs.size() && (!limited || i < 1); i++) {
            html.append("<p>").append(Out.esc(found.paragraphs.get(i))).append("</p>\n");
        }
        if (limited) {
            html.append("<p><em>Log in as a subscriber to read the whole story.</em></p>\n");
        }
        return Reply.html(html.append("</body></html>\n"));
    }

    /**
     * GET /podcasts/{name}.xml: the podcast as RSS 2.0 with iTunes tags (pubDate in RFC 822, an audio
     * enclosure, itunes:duration). GET /podcasts/audio/{id}.wav: an episode's audio, a WAV of the
     * episode's length. GET /podcasts/{name}.png: the podcast's cover.
     */
    static Reply podcast(ContentServer server, Request request) throws Exception {
        String[] parts = request.parts("/podcasts/");
        Publication data = server.data;
        if (parts.length == 2 && "audio".equals(parts[0]) && parts[1].endsWith(".wav")) {
            Publication.Episode episode = data.episode(parts[1].substring(0, parts[1].length() - 4));
            if (episode == null) {
                return Reply.notFound(request.path);
            }
            return new Reply(200, "audio/wav", server.rendered("audio/" + episode.id,
                    () -> Drawing.wav(episode.seconds, episode.id)));
        }
        if (parts.length == 1 && parts[0].endsWith(".png")) {
            Publication.Podcast podcast = data.podcast(parts[0].substring(0, parts[0].length() - 4));
            return podcast == null ? Reply.notFound(request.path) : new Reply(200, "image/png",
                    server.rendered("podcast/" + podcast.name, () -> Drawing.picture(podcast.name, 600, 600)));
        }
        Publication.Podcast podcast = parts.length == 1 && parts[0].endsWith(".xml")
                ? data.podcast(parts[0].substring(0, parts[0].length() - 4)) : null;
        if (podcast == null) {
            return Reply.notFound(request.path);
        }
        String base = server.getBaseUrl() + "/podcasts/";
        String cover = base + podcast.name + ".png";
        StringBuilder xml = new StringBuilder(XML_HEAD)
                .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        Out.el(xml, 1, "title", podcast.title);
        Out.el(xml, 1, "link", base + podcast.name + ".xml");
        Out.el(xml, 1, "description", podcast.description);
        Out.el(xml, 1, "language", "en");
        Out.el(xml, 1, "itunes:author", podcast.author);
        xml.append("  <itunes:image href=\"").append(Out.esc(cover)).append("\"/>\n");
        for (Publication.Episode episode : podcast.episodes) {
            String published = LocalDateTime.parse(episode.published, FEED_TIME)
                    .atZone(ZoneId.of(data.timezone)).format(PODCAST_TIME);
            xml.append("  <item>\n");
            xml.append("    <guid isPermaLink=\"false\">").append(Out.esc(episode.id)).append("</guid>\n");
            Out.el(xml, 2, "title", episode.title);
            Out.el(xml, 2, "description", episode.description);
            Out.el(xml, 2, "pubDate", published);
            xml.append("    <enclosure url=\"").append(Out.esc(base + "audio/" + ContentServer.encode(episode.id)))
                    .append(".wav\" length=\"").append(44 + 8000 * Math.max(1, episode.seconds))
                    .append("\" type=\"audio/wav\"/>\n");
            Out.el(xml, 2, "itunes:duration", String.format("%02d:%02d:%02d", episode.seconds / 3600,
                    episode.seconds / 60 % 60, episode.seconds % 60));
            Out.el(xml, 2, "itunes:author", podcast.author);
            xml.append("    <itunes:image href=\"").append(Out.esc(cover)).append("\"/>\n");
            xml.append("  </item>\n");
        }
        return Reply.xml(xml.append("</channel>\n</rss>\n"));
    }
}
