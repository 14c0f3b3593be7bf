/*
 * Stand-in for the publisher's content server, which cannot be had: the narrated articles of an issue
 * (articles read aloud), listed from the data folder's narrations.xml, and their audio.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

final class Narrations {

    /** RFC 822 dates, which the app's podcast reader reads with "EE, d MMM y H:m:s Z". */
    private static final DateTimeFormatter PODCAST_TIME =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    private Narrations() {
    }

    /**
     * GET /narrated/{customer}/{catalog}.xml: the issue's narrated articles as podcast RSS, one item an
     * article (guid: its refid; title and author from the issue; pubDate: the issue's date; an audio
     * enclosure; itunes:duration). 404 when the issue has none.
     * GET /narrated/audio/{customer}/{catalog}/{refid}.wav: a reading's audio, a WAV of its length.
     */
    static Reply narrated(ContentServer server, Request request) throws Exception {
        String[] parts = request.parts("/narrated/");
        Publication data = server.data;
        if (parts.length == 4 && "audio".equals(parts[0]) && data.customer.equals(parts[1]) && parts[3].endsWith(".wav")) {
            String refid = parts[3].substring(0, parts[3].length() - 4);
            Element reading = reading(data, number(parts[2]), refid);
            if (reading == null) {
                return Reply.notFound(request.path);
            }
            int seconds = Integer.parseInt(reading.getAttribute("duration"));
            return new Reply(200, "audio/wav", server.rendered("narrated/" + refid, () -> Drawing.wav(seconds, refid)));
        }
        Publication.Issue issue = parts.length == 2 && data.customer.equals(parts[0]) && parts[1].endsWith(".xml")
                ? data.issue(number(parts[1].substring(0, parts[1].length() - 4))) : null;
        NodeList readings = issue == null ? null : readings(data, issue.catalog);
        if (readings == null || readings.getLength() == 0) {
            return Reply.notFound(request.path);
        }
        String base = server.getBaseUrl() + "/narrated/";
        String published = LocalDate.parse(issue.published).atStartOfDay(ZoneId.of(data.timezone)).format(PODCAST_TIME);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        Out.el(xml, 1, "title", data.name + " " + issue.published);
        Out.el(xml, 1, "itunes:author", data.name);
        for (int i = 0; i < readings.getLength(); i++) {
            Element reading = (Element) readings.item(i);
            String refid = reading.getAttribute("refid");
            Publication.Article article = issue.article(refid);
            if (article == null) {
                continue;
            }
            int seconds = Integer.parseInt(reading.getAttribute("duration"));
            xml.append("  <item>\n");
            xml.append("    <guid isPermaLink=\"false\">").append(Out.esc(refid)).append("</guid>\n");
            Out.el(xml, 2, "title", article.title);
            Out.el(xml, 2, "description", article.blurb);
            Out.el(xml, 2, "pubDate", published);
            xml.append("    <enclosure url=\"").append(Out.esc(base + "audio/" + data.customer + "/" + issue.catalog + "/"
                    + ContentServer.encode(refid))).append(".wav\" length=\"").append(44 + 8000 * Math.max(1, seconds))
                    .append("\" type=\"audio/wav\"/>\n");
            Out.el(xml, 2, "itunes:duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            if (article.author != null) {
                Out.el(xml, 2, "itunes:author", article.author);
            }
            xml.append("  </item>\n");
        }
        return Reply.xml(xml.append("</channel>\n</rss>\n"));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The readings (article elements) of the issue in narrations.xml; null when it lists none. */
    private static NodeList readings(Publication data, int catalog) throws Exception {
        File file = new File(data.dir, "narrations.xml");
        if (!file.isFile()) {
            return null;
        }
        NodeList issues = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getElementsByTagName("issue");
        for (int i = 0; i < issues.getLength(); i++) {
            Element issue = (Element) issues.item(i);
            if (String.valueOf(catalog).equals(issue.getAttribute("catalog"))) {
                return issue.getElementsByTagName("article");
            }
        }
        return null;
    }

    private static Element reading(Publication data, int catalog, String refid) throws Exception {
        NodeList readings = readings(data, catalog);
        for (int i = 0; readings != null && i < readings.getLength(); i++) {
            Element reading = (Element) readings.item(i);
            if (refid.equals(reading.getAttribute("refid"))) {
                return reading;
            }
        }
        return null;
    }
}
