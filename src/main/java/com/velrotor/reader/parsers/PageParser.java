/*
 * Decodes a text vector format into Glyph objects: a header of four '#'-separated integers ended
 * by '!', then single-letter commands. parseContent walks the commands one at a time, building
 * Android Paths from hex-packed points. At each 'F' it appends a Glyph, and at each 'G' it appends
 * a Glyph that reuses an earlier path at an offset. GlyphCache reads the header with
 * readSizeInformation and parseOffSetAndSize first, then passes its length to parseContent so
 * positions line up.
 */
package com.velrotor.reader.parsers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is used to read and decode the vector content found in the vec format
 *
 */
public final class PageParser {

    private static final String TAG = PageParser.class.toString();
    
    public static final int SIZE_ARRAY = 4;
    public static final int CHAR_BUFFER_SIZE = 30;
    public static final int START_X = 0;
    public static final int START_Y = 1;
    public static final int WIDTH = 2;
    public static final int HEIGHT = 3;
    
    /**
     * read() returns -1 at end of stream, and cast to char that becomes 0xFFFF, the value the
     * loops compare against.
     */
    private static final char END_OF_STREAM = (char) -1;
    /**
     * aXOffset is multiplied by this so that a page offset is added in the same units as the
     * parsed coordinates.
     */
    private static final float PRECISION = 16.0f;
    public static final float PRE_SCALE_FACTOR = 1f / PRECISION;
    private static final int RADIX = 16;
    private static final int BYTE_SIZE = 8;
    private static final int HIGH = 0xffff;
    private static final int COLOR_SIZE = 6;
    private static final char SIZE_DELIMITER = '#';
    private static final char SIZE_END_DELIMITER = '!';
    private static final int OFFSET_X = 2;
    private static final int OFFSET_Y = 3;
    private static final Path SCALED_PATH = new Path();
    
    private PageParser(){
        
    }

    /**
     * This method will parse a vector content file
     *
     * @param aVectorDataLoader
     * @param aReader
     * @param aRects
     * @param aIdx
     * @param aXOffset
     */
    public static void parseContent(AsyncTask<?, ?, ?> aVectorDataLoader, Reader aReader, List<Glyph> aRects, int aIdx, int aXOffset) throws IOException {
        // Maps the stream position of each 'B' to the path it started, so that a later 'G' can
        // name that path by position.
        final Map<Integer, Path> locationPaths = new TreeMap<Integer, Path>();
        char character;
        // Position of the character being handled, counted from the start of the stream: the
        // header is aIdx characters plus its '!', so content begins at aIdx + 1.
        int readerIdx = aIdx + 1;
        int startIdx = 0;
        Path currentGlyphPath = null;
        Paint currentGlyphPaint = null;
        final char[] colorChars = new char[COLOR_SIZE];
        final char[] valueChars = new char[BYTE_SIZE];
        final char[] sizeString = new char[CHAR_BUFFER_SIZE];
        final int[] sizeInformation = new int[SIZE_ARRAY];
        float xOffsetAndPrecision = aXOffset * PRECISION;
        float controlX1;
        float controlY1;
        float controlX2;
        float controlY2;
        float currentX;
        float currentY;
        int value;
        while ((character = (char) aReader.read()) != END_OF_STREAM) {
        	// A null loader can never cancel; once the task reports cancellation, the glyphs added
        	// so far are cleared and parsing stops.
        	if (aVectorDataLoader == null || aVectorDataLoader.isCancelled() == false) {
	            switch (character) {
	                case 'B':
	                    currentGlyphPath = new Path();
	                    startIdx = readerIdx;
	                    readerIdx++;
	                    break;
	                //New color
	                case 'S':
	                    // Six hex digits follow, and '#' is prepended to give the #RRGGBB form
	                    // Color.parseColor accepts; the paint applies to every glyph finished
	                    // until the next 'S'.
	                    aReader.read(colorChars);
	                    currentGlyphPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	                    currentGlyphPaint.setAntiAlias(true);
	                    currentGlyphPaint.setColor(Color.parseColor("#" + new String(colorChars)));
	                    readerIdx += COLOR_SIZE + 1;
	                    break;
	                // A point is eight hex digits with x in the high 16 bits (signed shift) and y
	                // in the low 16 (mask, 0 to 65535): 0010000A gives x 16 and y 10, and FFF00010
	                // gives x -16 and y 16.
	                case 'M':
	                    aReader.read(valueChars);
	                    value = parse(valueChars, RADIX);
                        currentX = (value >> 16) + xOffsetAndPrecision;
                        currentY = value & HIGH;
                        currentGlyphPath.moveTo(currentX, currentY);
	                    readerIdx += BYTE_SIZE + 1;
	                    break;
	                case 'L':
	                    aReader.read(valueChars);
	                    value = parse(valueChars, RADIX);
	                    currentX = (value >> 16) + xOffsetAndPrecision;
                        currentY = value & HIGH;
                        currentGlyphPath.lineTo(currentX, currentY);
	                    readerIdx += BYTE_SIZE + 1;
	                    break;
	                // A cubic holds three packed points, two controls and then the end, so it
	                // consumes 24 digits plus the letter.
	                case 'C':
	                    aReader.read(valueChars);
	                    value = parse(valueChars, RADIX);
	                    controlX1 = (value >> 16) + xOffsetAndPrecision;
                        controlY1 = value & HIGH;
	                    aReader.read(valueChars);
	                    value = parse(valueChars, RADIX);
	                    controlX2 = (value >> 16) + xOffsetAndPrecision;
                        controlY2 = value & HIGH;
	                    aReader.read(valueChars);
	                    value = parse(valueChars, RADIX);
	                    currentX = (value >> 16) + xOffsetAndPrecision;
                        currentY = value & HIGH;
                        currentGlyphPath.cubicTo(controlX1, controlY1, controlX2, controlY2, currentX, currentY);
	                    readerIdx += (3 * BYTE_SIZE) + 1;
	                    break;
	                // Stores the finished path under its 'B' position and adds it as a glyph with
	                // the current paint.
	                case 'F':
	                    locationPaths.put(startIdx, currentGlyphPath);
                        aRects.add(new Glyph(currentGlyphPath, currentGlyphPaint));
	                    readerIdx++;
	                    break;
	                // The 'G' record is four numbers ended by '!': the first is the 'B' position
	                // of an earlier path and the last two are its x and y offset; the glyph takes
	                // the current paint.
	                case 'G':
                        String string = readSizeInformation(aReader, sizeString);
                        PageParser.parseOffSetAndSize(sizeInformation, string);
	                    
	                    Path path = locationPaths.get(sizeInformation[START_X]);
	                    
	                    float xOffset = sizeInformation[OFFSET_X];
	                    float yOffset = sizeInformation[OFFSET_Y];
	                    
	                    aRects.add(new Glyph(path, new PointF(xOffset, yOffset), currentGlyphPaint));
	                    
	                    // Skips the record, the 'G' letter and the '!' that readSizeInformation
	                    // consumed but did not return.
	                    readerIdx += string.length()+1+1;
	                    break;
	                default:
	                    throw new IOException("Error parsing content read '" + character + "', at byte " + readerIdx);
	            }
        	} else {
        		aRects.clear();
        		break;
        	}
        }
    }
    
    /**
     * Decode hex-parameter
     *
     * @param hex
     * @param aRadix
     * @return
     */
    private static int parse(final char[] hex, final int aRadix) {
        // Builds the value as a negative number and negates it at the end; int wrap-around leaves
        // the 32-bit pattern of the digits, so 0010000A runs 0, 0, -1, -16 and on to -1048586,
        // returning 1048586.
        int result = 0;
        for (char aHex : hex) {
            int digit = Character.digit(aHex, aRadix);
            result = result * aRadix - digit;
        }
        return -result;
    }

    /**
     * Parse offset and size from a Size String
     *
     * @param aSizeInformation = String that contains offsetX#offsetY#width#height#
     * @param aOutputArray = { offsetX, offsetY, width, height }, { 0, -24, 22, 48 }
     */
    public static void parseOffSetAndSize(int[] aOutputArray, String aSizeInformationString) throws IOException {
        int indexOfHashtag;
        int startIndex = 0;
        int index = 0;
        String numberString;
        int number;
        if(aSizeInformationString == null) {
        	throw new IOException("Size information string is null");
        }
        // Each field goes into the next slot, and a non-numeric field is only logged, leaving that
        // slot as it was. Exactly three '#' are needed: "0#-24#22#48" fills {0, -24, 22, 48},
        // while fewer fields or a trailing '#' raise IOException.
        while((indexOfHashtag = aSizeInformationString.indexOf(SIZE_DELIMITER, startIndex)) != -1) {
            numberString = aSizeInformationString.substring(startIndex, indexOfHashtag);
            try {
                number = Integer.parseInt(numberString);
                aOutputArray[index] = number;
            } catch (NumberFormatException e) {
                Log.w(TAG, "Unable to parse number: " + numberString);
            }
            index++;
            startIndex = indexOfHashtag + 1;
        }
        if(index != HEIGHT) {
            throw new IOException("Size information string is to short");
        }
        numberString = aSizeInformationString.substring(startIndex, aSizeInformationString.length());
        try {
            number = Integer.parseInt(numberString);
            aOutputArray[index] = number;
        } catch (NumberFormatException e) {
            Log.w(TAG, "Unable to parse number: " + numberString);
        }
    }

    /**
     * This method will read the size information from the reader include the ending '!'
     *
     * @param aReader
     * @param aCharBuffer
     * @return
     * @throws IOException
     */
    public static String readSizeInformation(Reader aReader, char[] aCharBuffer) throws IOException {
        int index = 0;
        // Stops at '!' or end of stream and keeps the delimiter out of the result; at end of
        // stream it returns what was read. With a 30-char buffer the result holds at most 29
        // characters, and 30 without a delimiter raise IOException.
        while(( (aCharBuffer.length > index) && (aCharBuffer[index] = (char) aReader.read()) != SIZE_END_DELIMITER && aCharBuffer[index] != END_OF_STREAM)) {
            index++;
        }
        if (aCharBuffer.length > index) {
            return new String(aCharBuffer, 0, index);
        }
        throw new IOException("Error reading size information");
    }

}
