/*
 * Stand-in for the publisher's content server, which cannot be had: what the older version of the app
 * asks of it besides issues (the ads feed and its pictures, the pull notification) and the statistics
 * hits (WebHits) that the trackers send. JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code /ads?customer&device&udid} (and {@code /ads/emediate?...}): the ads feed XML from {@code ads.xml},
 * its source URLs made absolute; {@code /ads/{name}.png}: an ad's picture;
 * {@code /notification?id}: the pull notification JSON {@code {id, message}} newer than the id the app
 * saw last (from {@code notification.txt}: "id|message"), or {@code {"id":null}};
 * {@code /webhits/{read,download}?user&...}: a statistics hit, kept in {@link #hits()}, answered 200;
 * {@code /push/{register,unregister}?id&customer&udid&platform[&titles]}: a device's push registration, answered 200
 * for the publication's customer and a registration id.
 */
public final class OldLayerServices {

    private static final List<String> HITS = Collections.synchronizedList(new ArrayList<>());

    private OldLayerServices() {
    }

    /** The statistics hits received (path and query, in order), for whoever checks them. */
    public static List<String> hits() {
        synchronized (HITS) {
            return new ArrayList<>(HITS);
        }
    }

    static ContentServer.Reply ads(ContentServer server, ContentServer.Request request) throws IOException {
        String[] parts = request.parts("/ads/");
        if (parts.length == 1 && parts[0].endsWith(".png")) {
            String name = parts[0].substring(0, parts[0].length() - 4);
            boolean large = name.endsWith("-large");
            try {
                byte[] png = server.rendered("ad " + name, () -> Drawing.picture(name, large ? 600 : 300, large ? 500 : 250));
                return new ContentServer.Reply(200, "image/png", png);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        if (!request.path.equals("/ads") && !request.path.equals("/ads/emediate")) {
            return ContentServer.Reply.notFound(request.path);
        }
        if (!server.data.customer.equals(request.q("customer"))) {
            return ContentServer.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads/>\n");
        }
        String feed = new String(Files.readAllBytes(new File(server.data.dir, "ads.xml").toPath()), StandardCharsets.UTF_8);
        return ContentServer.Reply.xml(feed.replace("\">/", "\">" + server.getBaseUrl() + "/")
                .replace("url=\"/", "url=\"" + server.getBaseUrl() + "/"));
    }

    static ContentServer.Reply notification(ContentServer server, ContentServer.Request request) throws IOException {
        File file = new File(server.data.dir, "notification.txt");
        int seen = request.number("id", 0);
        if (file.isFile()) {
            String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            int bar = line.indexOf('|');
            int id = Integer.parseInt(line.substring(0, bar).trim());
            if (id > seen) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", String.valueOf(id));
                answer.put("message", line.substring(bar + 1).trim());
                return ContentServer.Reply.json(answer);
            }
        }
        return new ContentServer.Reply(200, "application/json; charset=utf-8", "{\"id\":null}".getBytes(StandardCharsets.UTF_8));
    }

    static ContentServer.Reply webhits(ContentServer server, ContentServer.Request request) {
        String[] parts = request.parts("/webhits/");
        if (parts.length != 1 || !(parts[0].equals("read") || parts[0].equals("download")) || request.q("user").isEmpty()) {
            return ContentServer.Reply.notFound(request.path);
        }
        StringBuilder hit = new StringBuilder(request.path);
        String separator = "?";
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            hit.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = "&";
        }
        HITS.add(hit.toString());
        return ContentServer.Reply.text(200, "OK");
    }

    static ContentServer.Reply push(ContentServer server, ContentServer.Request request) {
        String[] parts = request.parts("/push/");
        if (parts.length != 1 || !(parts[0].equals("register") || parts[0].equals("unregister"))) {
            return ContentServer.Reply.notFound(request.path);
        }
        if (request.q("id").isEmpty() || !server.data.customer.equals(request.q("customer"))) {
            return ContentServer.Reply.text(400, "A registration id and the customer are needed.");
        }
        return ContentServer.Reply.text(200, "OK");
    }
}
