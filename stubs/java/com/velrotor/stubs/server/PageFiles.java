/*
 * Stand-in for the publisher's content server, which cannot be had: the files it serves. Page files
 * and pictures are drawn at request time from the page layout, the template package is zipped at
 * request time from the plain files of the data folder.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PageFiles {

    /** Width and height of an article picture by size. */
    static final Map<String, int[]> PICTURE_SIZES = Map.of(
            "small", new int[] {240, 160}, "medium", new int[] {600, 400}, "large", new int[] {1200, 800});

    private static final String PNG = "image/png";

    private PageFiles() {
    }

    /**
     * GET /pages/{customer}/{catalog}/{page}/{kind}[?key]: a page file. kind: "vector" (the page's text
     * as ".vec" vector data), "backdrop" (the page without its text, PNG, one pixel per page unit),
     * "teaser" (thumbnail with text, a quarter of that) or "archive" (large image with text, one and
     * a half times). Vector, backdrop and archive files of an issue that needs a login want the key
     * that the authenticate answer puts in their URLs (403 without it).
     */
    static Reply page(ContentServer server, Request request) throws Exception {
        String[] parts = request.parts("/pages/");
        Publication data = server.data;
        if (parts.length != 4 || !parts[0].equals(data.customer)) {
            return Reply.notFound(request.path);
        }
        Publication.Issue issue = data.issue(number(parts[1]));
        int pageNumber = number(parts[2]);
        String kind = parts[3];
        if (issue == null || issue.page(pageNumber) == null) {
            return Reply.notFound(request.path);
        }
        if (!issue.free && !"teaser".equals(kind) && !server.pageKey(issue).equals(request.q("key"))) {
            return Reply.text(403, "This page needs a login: authenticate first.");
        }
        String cacheKey = issue.catalog + "/" + pageNumber + "/" + kind;
        switch (kind) {
            case "vector":
                return new Reply(200, "text/plain; charset=us-ascii", server.rendered(cacheKey,
                        () -> Drawing.vector(PageLayout.of(data, issue, pageNumber))));
            case "backdrop":
                return new Reply(200, PNG, server.rendered(cacheKey,
                        () -> Drawing.page(PageLayout.of(data, issue, pageNumber), 1.0, false)));
            case "teaser":
                return new Reply(200, PNG, server.rendered(cacheKey,
                        () -> Drawing.page(PageLayout.of(data, issue, pageNumber), 0.25, true)));
            case "archive":
                return new Reply(200, PNG, server.rendered(cacheKey,
                        () -> Drawing.page(PageLayout.of(data, issue, pageNumber), 1.5, true)));
            default:
                return Reply.notFound(request.path);
        }
    }

    /**
     * GET /images/{customer}/{catalog}/{refid}_{size}.png (size: small, medium, large): an article's
     * picture. GET /images/rss/{guid}.png: a feed item's picture. Both PNG, drawn from the refid/guid.
     */
    static Reply image(ContentServer server, Request request) throws Exception {
        String[] parts = request.parts("/images/");
        Publication data = server.data;
        if (parts.length == 2 && "rss".equals(parts[0]) && parts[1].endsWith(".png")) {
            String guid = parts[1].substring(0, parts[1].length() - 4);
            for (Publication.Feed feed : data.feeds) {
                for (Publication.FeedItem item : feed.items) {
                    if (item.guid.equals(guid) && item.image) {
                        return new Reply(200, PNG, server.rendered("rss/" + guid,
                                () -> Drawing.picture(guid, 800, 533)));
                    }
                }
            }
            return Reply.notFound(request.path);
        }
        if (parts.length != 3 || !parts[0].equals(data.customer) || !parts[2].endsWith(".png")) {
            return Reply.notFound(request.path);
        }
        Publication.Issue issue = data.issue(number(parts[1]));
        String name = parts[2].substring(0, parts[2].length() - 4);
        int cut = name.lastIndexOf('_');
        int[] size = cut < 0 ? null : PICTURE_SIZES.get(name.substring(cut + 1));
        Publication.Article article = issue == null || cut < 0 ? null : issue.article(name.substring(0, cut));
        if (article == null || size == null || article.imageCaption == null) {
            return Reply.notFound(request.path);
        }
        return new Reply(200, PNG, server.rendered("picture/" + issue.catalog + "/" + name,
                () -> Drawing.picture(article.refid, size[0], size[1])));
    }

    /** GET /demo/cover.png: the front page thumbnail of the newest free issue. */
    static Reply demoCover(ContentServer server, Request request) throws Exception {
        if (!"/demo/cover.png".equals(request.path)) {
            return Reply.notFound(request.path);
        }
        for (Publication.Issue issue : server.data.issues) {
            if (issue.free) {
                return new Reply(200, PNG, server.rendered(issue.catalog + "/1/teaser",
                        () -> Drawing.page(PageLayout.of(server.data, issue, 1), 0.25, true)));
            }
        }
        return Reply.notFound("a free issue");
    }

    /**
     * GET /templates/{customer}/{folder}/templates.zip[?generation&smallest_width]: the template package,
     * a zip of the files under the data folder's templates/ (manifest, *.meta template sets, their
     * HTML). The app appends "&smallest_width=..." to the source URL; a source without "?" would put
     * it into the path, which is taken as well.
     */
    static Reply templates(ContentServer server, Request request) throws IOException {
        String[] parts = request.parts("/templates/");
        Publication data = server.data;
        if (parts.length != 3 || !parts[0].equals(data.customer) || !parts[1].equals(data.folder)
                || !parts[2].startsWith("templates.zip")) {
            return Reply.notFound(request.path);
        }
        Path root = new File(data.dir, "templates").toPath();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.filter(path -> !path.equals(root)).sorted().forEach(files::add);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                // folders get entries of their own: the app's ZipUtils makes a folder only for those
                boolean folder = Files.isDirectory(file);
                zip.putNextEntry(new ZipEntry(folder ? name + "/" : name));
                if (!folder) {
                    zip.write(Files.readAllBytes(file));
                }
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** GET /web/{name}: a web page of the data folder's web/ (info, help, privacy, ...). */
    static Reply web(ContentServer server, Request request) throws IOException {
        String[] parts = request.parts("/web/");
        if (parts.length != 1 || !parts[0].matches("[a-z0-9-]+")) {
            return Reply.notFound(request.path);
        }
        File page = new File(new File(server.data.dir, "web"), parts[0] + ".html");
        if (!page.isFile()) {
            return Reply.notFound(request.path);
        }
        return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
