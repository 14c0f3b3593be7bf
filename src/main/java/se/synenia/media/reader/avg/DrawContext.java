/*
 * Holds the paint, accumulated transform, scale factor and target canvas that graphical states
 * share while an image is drawn. getMatrix combines the transform with a fixed matrix applied
 * after it, and the canvas must be set before any path draws itself.
 */
package se.synenia.media.reader.avg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class DrawContext
{
    public final Paint paint;
    public final Matrix transformMatrix;
    /**
     * Multiplies stroke widths in PathStyle.
     */
    public final float scale;
    private final Matrix postApplyMatrix;
    public Canvas canvas;

    public DrawContext(Paint paint, Matrix postApplyMatrix, float scale)
    {
        this.paint = paint;
        this.transformMatrix = new Matrix();
        this.postApplyMatrix = postApplyMatrix;
        this.scale = scale;
    }

    /**
     * Returns a new matrix each time: transformMatrix first, then postApplyMatrix, so changing the
     * result leaves both sources as they were.
     */
    public Matrix getMatrix()
    {
        Matrix m = new Matrix(transformMatrix);
        m.postConcat(postApplyMatrix);
        return m;
    }

    public void setCanvas(Canvas canvas)
    {
        this.canvas = canvas;
    }
}
