/*
 * Stand-in for the publisher's content server, which cannot be had: where things stand on a page.
 * One layout per page, computed from the issue's data, gives both the article areas of the issue
 * content (hit zones) and what the page files draw (vector text, backdrop, images).
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The text lines, areas and pictures of one page, in page units (one unit is one backdrop pixel). */
final class PageLayout {

    static final int INK = 0x1a1a1a;
    static final int GREY = 0x666666;
    static final int RULE = 0x9a9a9a;
    static final int BANNER = 0x1c3b57;
    static final int WHITE = 0xffffff;

    /** One line of text: it starts at x on the baseline y. */
    static final class Text {
        final String text;
        final Font font;
        final int rgb;
        final float x;
        final float y;

        Text(String text, Font font, int rgb, float x, float y) {
            this.text = text;
            this.font = font;
            this.rgb = rgb;
            this.x = x;
            this.y = y;
        }
    }

    /** Something the backdrop draws: a filled area, or a picture ("picture", drawn from its seed). */
    static final class Box {
        final String kind;
        final Rectangle2D.Float area;
        final int rgb;
        final String seed;

        Box(String kind, float x, float y, float w, float h, int rgb, String seed) {
            this.kind = kind;
            this.area = new Rectangle2D.Float(x, y, w, h);
            this.rgb = rgb;
            this.seed = seed;
        }
    }

    final int width;
    final int height;
    final List<Text> texts = new ArrayList<>();
    final List<Box> boxes = new ArrayList<>();
    /** The area of each article of the page, by refid. */
    final Map<String, Rectangle2D.Float> articleAreas = new LinkedHashMap<>();
    /** The area of the page's enrichment (a link), or null. */
    Rectangle2D.Float enrichmentArea;

    private final float s;

    private PageLayout(int width, int height) {
        this.width = width;
        this.height = height;
        this.s = width / 1000f;
    }

    /** The polygon of an area as the issue content writes paths: "x1,y1,x2,y2,...". */
    static String path(Rectangle2D.Float r) {
        int x1 = Math.round(r.x);
        int y1 = Math.round(r.y);
        int x2 = Math.round(r.x + r.width);
        int y2 = Math.round(r.y + r.height);
        return x1 + "," + y1 + "," + x2 + "," + y1 + "," + x2 + "," + y2 + "," + x1 + "," + y2;
    }

    /** The box of each place where the word stands in a line of the page (any case), around its letters' shapes. */
    List<Rectangle2D> wordBoxes(String word) {
        List<Rectangle2D> found = new ArrayList<>();
        for (Text line : texts) {
            String lower = line.text.toLowerCase(Locale.ROOT);
            for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + 1)) {
                Rectangle2D box = null;
                float x = line.x + Glyphs.width(line.font, line.text.substring(0, at));
                for (int i = at; i < at + word.length(); i++) {
                    Glyphs.Glyph glyph = Glyphs.of(line.font, line.text.charAt(i));
                    if (glyph.outline != null) {
                        Rectangle2D letter = glyph.outline.getBounds2D();
                        letter.setRect(letter.getX() + x, letter.getY() + line.y, letter.getWidth(), letter.getHeight());
                        box = box == null ? letter : box.createUnion(letter);
                    }
                    x += glyph.advance;
                }
                if (box != null) {
                    found.add(box);
                }
            }
        }
        return found;
    }

    static PageLayout of(Publication publication, Publication.Issue issue, int pageNumber) {
        PageLayout layout = new PageLayout(publication.width, publication.height);
        layout.lay(publication, issue, pageNumber);
        return layout;
    }

    private void lay(Publication publication, Publication.Issue issue, int pageNumber) {
        float margin = 50 * s;
        float inner = width - 2 * margin;
        List<Publication.Article> articles = issue.articlesOn(pageNumber);
        Publication.Page page = issue.page(pageNumber);
        String section = page == null ? "" : page.section;
        String date = LocalDate.parse(issue.published)
                .format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ENGLISH));
        float y;
        if (pageNumber == 1) {
            Font masthead = Glyphs.font(Font.SERIF, Font.BOLD, 84 * s);
            centre(publication.name, masthead, INK, 125 * s);
            Font small = Glyphs.font(Font.SANS_SERIF, Font.PLAIN, 22 * s);
            centre(date + "  ·  " + issue.edition + " edition  ·  No. " + issue.catalog, small, GREY, 172 * s);
            boxes.add(new Box("fill", margin, 192 * s, inner, 4 * s, INK, null));
            y = 225 * s;
        } else {
            int colour = articles.isEmpty() ? INK : categoryColour(publication, articles.get(0));
            texts.add(new Text(section.toUpperCase(Locale.ENGLISH), Glyphs.font(Font.SANS_SERIF, Font.BOLD, 26 * s),
                    colour, margin, 72 * s));
            Font small = Glyphs.font(Font.SANS_SERIF, Font.PLAIN, 20 * s);
            String right = publication.name + "  ·  " + date + "  ·  Page " + pageNumber;
            texts.add(new Text(right, small, GREY, width - margin - Glyphs.width(small, right), 72 * s));
            boxes.add(new Box("fill", margin, 88 * s, inner, 2 * s, INK, null));
            y = 120 * s;
        }
        float bottom = height - margin;
        Publication.Enrichment enrichment = issue.enrichmentOn(pageNumber);
        if (enrichment != null) {
            float bannerHeight = 90 * s;
            enrichmentArea = new Rectangle2D.Float(margin, bottom - bannerHeight, inner, bannerHeight);
            boxes.add(new Box("fill", margin, bottom - bannerHeight, inner, bannerHeight, BANNER, null));
            Font label = Glyphs.font(Font.SANS_SERIF, Font.BOLD, 30 * s);
            texts.add(new Text(fit(enrichment.label + "  ›", label, inner - 60 * s), label, WHITE, margin + 30 * s,
                    bottom - bannerHeight / 2 + 11 * s));
            bottom -= bannerHeight + 25 * s;
        }
        float gap = 30 * s;
        int count = articles.size();
        float available = bottom - y - gap * Math.max(0, count - 1);
        for (int i = 0; i < count; i++) {
            float share = count == 1 ? available
                    : i == 0 ? available * 0.6f : available * 0.4f / (count - 1);
            Publication.Article article = articles.get(i);
            Rectangle2D.Float area = new Rectangle2D.Float(margin, y, inner, share);
            articleAreas.put(article.refid, area);
            layArticle(publication, article, area, pageNumber == 1 && i == 0);
            y += share + gap;
            if (i < count - 1) {
                boxes.add(new Box("fill", margin, y - gap / 2, inner, 1.5f * s, RULE, null));
            }
        }
    }

    private void layArticle(Publication publication, Publication.Article article, Rectangle2D.Float area, boolean lead) {
        float x = area.x;
        float w = area.width;
        float end = area.y + area.height;
        int colour = categoryColour(publication, article);
        float[] cy = {area.y};
        line(article.supertitle.toUpperCase(Locale.ENGLISH), Glyphs.font(Font.SANS_SERIF, Font.BOLD, 19 * s), colour,
                x, w, cy, end, 1.5f);
        float titleSize = (lead ? 54 : 38) * s;
        wrap(article.title, Glyphs.font(Font.SERIF, Font.BOLD, titleSize), INK, x, w, cy, end, 3, 1.12f);
        wrap(article.subtitle, Glyphs.font(Font.SERIF, Font.ITALIC, 23 * s), 0x333333, x, w, cy, end, 2, 1.3f);
        line("By " + article.author, Glyphs.font(Font.SANS_SERIF, Font.PLAIN, 17 * s), GREY, x, w, cy, end, 1.8f);
        cy[0] += 8 * s;

        float columnGap = 30 * s;
        float columnWidth = (w - columnGap) / 2;
        float[] columnTop = {cy[0], cy[0]};
        float bodyHeight = end - cy[0];
        if (article.imageCaption != null && bodyHeight > 220 * s) {
            Font caption = Glyphs.font(Font.SANS_SERIF, Font.ITALIC, 16 * s);
            float pictureWidth = lead ? w : columnWidth;
            float pictureHeight = Math.min(pictureWidth * 0.56f, bodyHeight * (lead ? 0.5f : 0.55f));
            boxes.add(new Box("picture", x, cy[0], pictureWidth, pictureHeight, colour, article.refid));
            float[] captionY = {cy[0] + pictureHeight + 4 * s};
            line(article.imageCaption, caption, GREY, x, pictureWidth, captionY, end, 1.5f);
            columnTop[0] = captionY[0] + 6 * s;
            if (lead) {
                columnTop[1] = columnTop[0];
            }
        }
        // The body's lines, then shared out so that both columns end at about the same height
        Font body = Glyphs.font(Font.SERIF, Font.PLAIN, 19 * s);
        float lineHeight = 27 * s;
        float paragraphGap = 10 * s;
        List<String> lines = new ArrayList<>();
        List<Boolean> lastOfParagraph = new ArrayList<>();
        float total = 0;
        for (String paragraph : article.paragraphs) {
            String[] words = paragraph.split(" ");
            int next = 0;
            while (next < words.length) {
                StringBuilder text = new StringBuilder(words[next++]);
                while (next < words.length && Glyphs.width(body, text + " " + words[next]) <= columnWidth) {
                    text.append(' ').append(words[next++]);
                }
                lines.add(text.toString());
                lastOfParagraph.add(next == words.length);
                total += lineHeight + (next == words.length ? paragraphGap : 0);
            }
        }
        float balance = (columnTop[0] + columnTop[1] + total) / 2;
        int column = 0;
        float[] columnY = {columnTop[0], columnTop[1]};
        for (int i = 0; i < lines.size() && column < 2; i++) {
            if (columnY[column] + lineHeight > end || (column == 0 && columnY[0] + lineHeight / 2 > balance)) {
                column++;
                i--;
                continue;
            }
            columnY[column] += lineHeight;
            texts.add(new Text(lines.get(i), body, 0x222222, x + column * (columnWidth + columnGap),
                    columnY[column] - 7 * s));
            if (lastOfParagraph.get(i)) {
                columnY[column] += paragraphGap;
            }
        }
    }

    /** One line of text at the cursor, cut to the width; moves the cursor down by size x spacing. */
    private void line(String text, Font font, int rgb, float x, float w, float[] cy, float end, float spacing) {
        float size = font.getSize2D();
        if (text.isEmpty() || cy[0] + size * spacing > end) {
            return;
        }
        texts.add(new Text(fit(text, font, w), font, rgb, x, cy[0] + size));
        cy[0] += size * spacing;
    }

    /** The text in lines of the width, at most maxLines of them. */
    private void wrap(String text, Font font, int rgb, float x, float w, float[] cy, float end, int maxLines,
            float spacing) {
        String[] words = text.split(" ");
        int next = 0;
        for (int lines = 0; lines < maxLines && next < words.length; lines++) {
            StringBuilder line = new StringBuilder(words[next++]);
            while (next < words.length && Glyphs.width(font, line + " " + words[next]) <= w) {
                line.append(' ').append(words[next++]);
            }
            line(line.toString(), font, rgb, x, w, cy, end, spacing);
        }
    }

    private void centre(String text, Font font, int rgb, float baseline) {
        texts.add(new Text(text, font, rgb, (width - Glyphs.width(font, text)) / 2, baseline));
    }

    private static String fit(String text, Font font, float w) {
        String result = text;
        while (result.length() > 1 && Glyphs.width(font, result) > w) {
            result = result.substring(0, result.length() - 2) + "…";
        }
        return result;
    }

    private static int categoryColour(Publication publication, Publication.Article article) {
        Publication.Category category = publication.category(article.category);
        return category == null ? INK : category.rgb();
    }

    /**
     * Letter shapes and widths from the JDK's fonts. Without usable fonts (a JDK with no font
     * configuration) every letter is a plain block, so pages still have text of the right places.
     */
    static final class Glyphs {

        static final class Glyph {
            /** The letter's outline with its origin on the baseline at 0,0; null for a blank. */
            final Shape outline;
            final float advance;

            Glyph(Shape outline, float advance) {
                this.outline = outline;
                this.advance = advance;
            }
        }

        private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
        private static final Map<String, Glyph> CACHE = new ConcurrentHashMap<>();
        private static volatile boolean noFonts;

        private Glyphs() {
        }

        static Font font(String family, int style, float size) {
            return new Font(family, style, 12).deriveFont(size);
        }

        static String key(Font font, char c) {
            return font.getName() + "/" + font.getStyle() + "/" + font.getSize2D() + "/" + c;
        }

        static Glyph of(Font font, char c) {
            return CACHE.computeIfAbsent(key(font, c), k -> make(font, c));
        }

        static float width(Font font, String text) {
            float width = 0;
            for (int i = 0; i < text.length(); i++) {
                width += of(font, text.charAt(i)).advance;
            }
            return width;
        }

        private static Glyph make(Font font, char c) {
            float size = font.getSize2D();
            if (!noFonts) {
                try {
                    GlyphVector vector = font.createGlyphVector(CONTEXT, new char[] {c});
                    Shape outline = vector.getGlyphOutline(0);
                    float advance = vector.getGlyphMetrics(0).getAdvance();
                    return new Glyph(outline.getBounds2D().isEmpty() ? null : outline, advance);
                } catch (Throwable fontsUnusable) {
                    noFonts = true;
                }
            }
            if (Character.isWhitespace(c)) {
                return new Glyph(null, size * 0.3f);
            }
            return new Glyph(new Rectangle2D.Float(size * 0.05f, -size * 0.62f, size * 0.42f, size * 0.62f),
                    size * 0.52f);
        }
    }
}
