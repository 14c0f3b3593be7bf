/*
 * Parses an AVG XML string holding one filled red rectangle on a 10 x 10 canvas and draws it into
 * a 20 x 20 bitmap, then checks pixels inside and outside the scaled square. Native graphics mode
 * makes Robolectric paint real pixels, so getPixel reports what was drawn.
 */
package se.synenia.media.reader.avg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvgParserTest {

    /** A 10 x 10 canvas with a filled red square from (2,2) to (8,8). */
    private static final String SQUARE = "<avg>"
            + "<canvas width=\"10\" height=\"10\"/>"
            + "<geometry>"
            + "<path_style style=\"fill\" color=\"#FFFF0000\"/>"
            + "<path p=\"2,2\"><rect tl=\"2,2\" br=\"8,8\"/></path>"
            + "</geometry>"
            + "</avg>";

    @Test
    public void drawsASmallAvgDocumentScaledToItsArea() {
        AvgImage image = AvgParser.createFromXml(SQUARE, "square");
        assertNotNull(image);
        // The canvas width comes from the document's canvas element, before any scaling.
        assertEquals(10f, image.getCanvasWidth(), 0f);

        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap), 20, 20);

        // scaled by 2: the square covers (4,4)-(16,16)
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        // (5,15) lies near the lower-left corner, still inside (4,4)-(16,16).
        assertEquals(Color.RED, bitmap.getPixel(5, 15));
        // (1,1) and (18,10) lie outside the scaled square and keep the transparent colour a new
        // ARGB_8888 bitmap starts with.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(18, 10));
    }
}
