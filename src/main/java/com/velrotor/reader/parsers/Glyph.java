/*
 * Pairs a Path with the Paint to draw it; the three-argument form also records an offset so one
 * parsed path can be drawn again elsewhere.
 */
package com.velrotor.reader.parsers;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class Glyph {
    
    private static final String TAG = Glyph.class.toString();
    
	public final Path path;
	public final Paint paint;
	public PointF pathOffset;

	public Glyph(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}
	
	public Glyph(Path path, PointF pathOffset, Paint paint) {
        this.path = path;
        this.pathOffset = pathOffset;
        this.paint = paint;
    }
}
