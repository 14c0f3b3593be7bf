/*
 * Runs the page parser on a vector-text resource and on malformed input. The resource must give
 * two glyphs, the second a repeat that shares the first one's path object and carries an offset.
 * Both an unknown content command and a size string with too few numbers must raise IOException.
 */
package com.velrotor.reader.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A page's vector text data (".vec"). */
@RunWith(RobolectricTestRunner.class)
public class PageParserTest {

    @Test
    public void glyphsAndRepeatedGlyphsAreRead() throws Exception {
        // The resource is read as US-ASCII.
        Reader reader = new InputStreamReader(
                PageParserTest.class.getResourceAsStream("/data/page.vec"), StandardCharsets.US_ASCII);
        List<Glyph> glyphs = new ArrayList<Glyph>();
        // parseContent appends the glyphs it reads to the list passed in.
        PageParser.parseContent(null, reader, glyphs, 0, 0);

        assertEquals(2, glyphs.size());
        // A glyph drawn in place has no offset; only a repeat gets one.
        assertNull(glyphs.get(0).pathOffset);
        assertEquals(Color.parseColor("#336699"), glyphs.get(0).paint.getColor());
        Glyph repeated = glyphs.get(1);
        // assertSame checks that it is the same path object, not an equal copy.
        assertSame("G reuses the glyph that started at its index", glyphs.get(0).path, repeated.path);
        assertNotNull(repeated.pathOffset);
        assertEquals(16f, repeated.pathOffset.x, 0f);
        assertEquals(32f, repeated.pathOffset.y, 0f);
    }

    @Test
    public void brokenDataIsAnIOException() {
        try {
            PageParser.parseContent(null, new StringReader("BX"), new ArrayList<Glyph>(), 0, 0);
            fail("an unknown command must not parse");
        } catch (IOException expected) {
            // "Error parsing content read 'X'"
        }
        try {
            // The array is given the parser's own SIZE_ARRAY length; "1#2" holds only two numbers.
            PageParser.parseOffSetAndSize(new int[PageParser.SIZE_ARRAY], "1#2");
            fail("size information with fewer than four numbers must not parse");
        } catch (IOException expected) {
            // "Size information string is to short"
        }
    }
}
