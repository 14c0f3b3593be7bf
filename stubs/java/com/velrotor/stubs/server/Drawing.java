/*
 * Stand-in for the publisher's content server, which cannot be had: the page files and pictures,
 * drawn at request time from a page layout (java.awt, headless) and written as the app reads them.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Writes vector text (".vec"), PNG images and WAV audio. */
final class Drawing {

    static final int PAPER = 0xfbf9f4;

    private Drawing() {
    }

    /**
     * The page's text as the app's PageParser reads it: a header "x#y#width#height!" (the page's box in
     * page units), then per letter either a definition B [S colour] M/L/C... F, with coordinates in
     * sixteenths of a unit as 8 hex digits (x in the high 16 bits, y in the low ones), or, for a letter
     * already defined, G start#0#dx#dy! which draws the letter defined at file offset start again,
     * moved by dx,dy sixteenths. S rrggbb sets the colour of what follows.
     */
    static byte[] vector(PageLayout layout) {
        StringBuilder out = new StringBuilder();
        out.append("0#0#").append(layout.width).append('#').append(layout.height).append('!');
        Map<String, int[]> defined = new HashMap<>();
        int colour = -1;
        for (PageLayout.Text text : layout.texts) {
            float x = text.x;
            for (int i = 0; i < text.text.length(); i++) {
                char c = text.text.charAt(i);
                PageLayout.Glyphs.Glyph glyph = PageLayout.Glyphs.of(text.font, c);
                if (glyph.outline != null) {
                    if (text.rgb != colour) {
                        colour = text.rgb;
                        out.append('S').append(String.format("%06x", colour & 0xffffff));
                    }
                    String key = PageLayout.Glyphs.key(text.font, c);
                    int originX = Math.round(x * 16);
                    int originY = Math.round(text.y * 16);
                    int[] first = defined.get(key);
                    if (first == null) {
                        defined.put(key, new int[] {out.length(), originX, originY});
                        out.append('B');
                        path(out, glyph.outline, x, text.y);
                        out.append('F');
                    } else {
                        out.append('G').append(first[0]).append("#0#").append(originX - first[1]).append('#')
                                .append(originY - first[2]).append('!');
                    }
                }
                x += glyph.advance;
            }
        }
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void path(StringBuilder out, Shape outline, float x, float y) {
        PathIterator segments = outline.getPathIterator(AffineTransform.getTranslateInstance(x, y));
        float[] p = new float[6];
        float startX = 0;
        float startY = 0;
        float lastX = 0;
        float lastY = 0;
        while (!segments.isDone()) {
            switch (segments.currentSegment(p)) {
                case PathIterator.SEG_MOVETO:
                    out.append('M').append(point(p[0], p[1]));
                    startX = lastX = p[0];
                    startY = lastY = p[1];
                    break;
                case PathIterator.SEG_LINETO:
                    out.append('L').append(point(p[0], p[1]));
                    lastX = p[0];
                    lastY = p[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // the same curve as a cubic one
                    out.append('C').append(point(lastX + 2f / 3 * (p[0] - lastX), lastY + 2f / 3 * (p[1] - lastY)))
                            .append(point(p[2] + 2f / 3 * (p[0] - p[2]), p[3] + 2f / 3 * (p[1] - p[3])))
                            .append(point(p[2], p[3]));
                    lastX = p[2];
                    lastY = p[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    out.append('C').append(point(p[0], p[1])).append(point(p[2], p[3])).append(point(p[4], p[5]));
                    lastX = p[4];
                    lastY = p[5];
                    break;
                default: // SEG_CLOSE
                    if (lastX != startX || lastY != startY) {
                        out.append('L').append(point(startX, startY));
                        lastX = startX;
                        lastY = startY;
                    }
                    break;
            }
            segments.next();
        }
    }

    private static String point(float x, float y) {
        int sx = Math.max(0, Math.min(0x7fff, Math.round(x * 16)));
        int sy = Math.max(0, Math.min(0xffff, Math.round(y * 16)));
        return String.format("%08x", (sx << 16) | sy);
    }

    /** The page as a PNG at the scale: the backdrop alone, or with its text (teaser, archive image). */
    static byte[] page(PageLayout layout, double scale, boolean withText) throws IOException {
        int w = (int) Math.round(layout.width * scale);
        int h = (int) Math.round(layout.height * scale);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = prepare(image);
        g.scale(scale, scale);
        g.setColor(new Color(PAPER));
        g.fillRect(0, 0, layout.width, layout.height);
        for (PageLayout.Box box : layout.boxes) {
            if ("picture".equals(box.kind)) {
                picture(g, box.area, box.seed);
            } else {
                g.setColor(new Color(box.rgb));
                g.fill(box.area);
            }
        }
        if (withText) {
            for (PageLayout.Text text : layout.texts) {
                g.setColor(new Color(text.rgb));
                float x = text.x;
                for (int i = 0; i < text.text.length(); i++) {
                    PageLayout.Glyphs.Glyph glyph = PageLayout.Glyphs.of(text.font, text.text.charAt(i));
                    if (glyph.outline != null) {
                        g.fill(AffineTransform.getTranslateInstance(x, text.y).createTransformedShape(glyph.outline));
                    }
                    x += glyph.advance;
                }
            }
        }
        g.dispose();
        return png(image);
    }

    /** A picture of the size, drawn from the seed: the same seed always gives the same picture. */
    static byte[] picture(String seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = prepare(image);
        picture(g, new Rectangle2D.Float(0, 0, width, height), seed);
        g.dispose();
        return png(image);
    }

    /** A landscape: sky, sun, hills and sea, in colours chosen by the seed. */
    private static void picture(Graphics2D g, Rectangle2D.Float r, String seed) {
        int hash = seed == null ? 0 : seed.hashCode();
        int[][] skies = {{0x8fb8de, 0xf4d9b0}, {0x2d4a6b, 0xd98c5f}, {0xb9cfe0, 0xeef3f6}, {0x51657d, 0xc9a8c6}};
        int[] sky = skies[Math.floorMod(hash, skies.length)];
        Shape clip = g.getClip();
        g.clip(r);
        g.setPaint(new GradientPaint(r.x, r.y, new Color(sky[0]), r.x, r.y + r.height * 0.6f, new Color(sky[1])));
        g.fill(r);
        float sunX = r.x + r.width * (0.2f + Math.floorMod(hash >> 3, 60) / 100f);
        float sunR = Math.min(r.width, r.height) * 0.09f;
        g.setColor(new Color(0xfff1c1));
        g.fill(new Ellipse2D.Float(sunX - sunR, r.y + r.height * 0.28f - sunR, 2 * sunR, 2 * sunR));
        for (int layer = 0; layer < 2; layer++) {
            Path2D.Float hills = new Path2D.Float();
            float base = r.y + r.height * (0.55f + 0.12f * layer);
            hills.moveTo(r.x, r.y + r.height);
            int steps = 6;
            for (int i = 0; i <= steps; i++) {
                int bump = Math.floorMod(hash >> (i + layer * 5), 7);
                hills.lineTo(r.x + r.width * i / steps, base - r.height * bump / 40f);
            }
            hills.lineTo(r.x + r.width, r.y + r.height);
            hills.closePath();
            g.setColor(new Color(layer == 0 ? 0x4d6b5a : 0x2f4a3c));
            g.fill(hills);
        }
        g.setColor(new Color(0x3b6e8f));
        g.fill(new Rectangle2D.Float(r.x, r.y + r.height * 0.84f, r.width, r.height * 0.16f));
        g.setClip(clip);
    }

    private static Graphics2D prepare(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        return g;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A WAV file (8 kHz, 8 bit, mono) of the length: a quiet melody chosen by the seed. */
    static byte[] wav(int seconds, String seed) {
        int rate = 8000;
        int samples = rate * Math.max(1, seconds);
        byte[] data = new byte[44 + samples];
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, 36 + samples, 4);
        header.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, 16, 4);
        writeInt(header, 1, 2); // PCM
        writeInt(header, 1, 2); // mono
        writeInt(header, rate, 4);
        writeInt(header, rate, 4); // bytes per second
        writeInt(header, 1, 2); // block align
        writeInt(header, 8, 2); // bits per sample
        header.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(header, samples, 4);
        System.arraycopy(header.toByteArray(), 0, data, 0, 44);
        double[] scale = {261.63, 293.66, 329.63, 392.00, 440.00, 523.25};
        int hash = seed.hashCode();
        int noteLength = rate / 2;
        for (int i = 0; i < samples; i++) {
            int note = i / noteLength;
            double frequency = scale[Math.floorMod(hash + note * 7 + (note >> 2), scale.length)];
            double inNote = (i % noteLength) / (double) noteLength;
            double envelope = Math.min(1, inNote * 20) * (1 - inNote);
            data[44 + i] = (byte) (128 + 40 * envelope * Math.sin(2 * Math.PI * frequency * i / rate));
        }
        return data;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
