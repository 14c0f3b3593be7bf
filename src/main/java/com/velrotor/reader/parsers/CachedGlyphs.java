/*
 * Keeps two process-wide glyph lists, one for the left page and one for the right, which callers
 * fetch and fill directly. clearCached and getGlyphSize lock on the class while they touch both
 * lists.
 */
package com.velrotor.reader.parsers;

import java.util.ArrayList;
import java.util.List;

public final class CachedGlyphs {
    
    private static final String TAG = CachedGlyphs.class.toString();
    
	private static final List<Glyph> LEFT_PAGE_GLYPHS = new ArrayList<Glyph>();
	
	private static final List<Glyph> RIGHT_PAGE_GLYPHS = new ArrayList<Glyph>();
	
	private CachedGlyphs() {
	    //Make sure we cannot instantiate this class
	}
	
	public static void clearCached() {
		synchronized (CachedGlyphs.class){ 
			LEFT_PAGE_GLYPHS.clear();
			RIGHT_PAGE_GLYPHS.clear();
		}
	}
	
	public static int getGlyphSize() {
		synchronized (CachedGlyphs.class){
			return LEFT_PAGE_GLYPHS.size() + RIGHT_PAGE_GLYPHS.size();
		}
	}
	
	public static List<Glyph> getGlyphs(final int pageDelta) {
	    // Only delta 0 selects the left list; any other value, negative included, returns the
	    // right one.
	    if (pageDelta == 0) {
            // Return left page glyphs
            return LEFT_PAGE_GLYPHS;
        }
	    // Return right page glyphs
	    return RIGHT_PAGE_GLYPHS;
	}
	
}
