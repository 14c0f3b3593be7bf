package com.velrotor.reader.listener.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.velrotor.reader.R;

/**
 * The zoom range and the drawn rectangle of a spread under a touch listener, computed from the listener's matrix.
 */
public abstract class AbstractGeometry implements Geometry {

    /** How far above the whole-spread scale the reader may zoom. */
    protected static final float MAX_ZOOM_OVER_FIT = 4f;

    protected final Matrix matrix = new Matrix();
    protected final boolean debug;
    protected float width;
    protected float height;
    /**
     * Both bounds are 1 until calculateScaleBounds runs.
     */
    protected float maxZoom = 1f;
    protected float minZoom = 1f;

    private final float[] matrixValues = new float[9];

    public AbstractGeometry(Context context) {
        debug = context.getResources().getBoolean(R.bool.debug);
    }

    @Override
    public float getMaxZoomFactor() {
        return maxZoom;
    }

    @Override
    public float getMinZoomFactor() {
        return minZoom;
    }

    /** The zoom range for content whose whole-spread scale is bitmapScaleFactor. */
    protected void calculateScaleBounds(float bitmapScaleFactor) {
        // For example, a fit scale of 0.5 allows zooming from 0.5 to 2.0.
        minZoom = bitmapScaleFactor;
        maxZoom = bitmapScaleFactor * MAX_ZOOM_OVER_FIT;
    }

    /** Sets rect to where the content (width x height) is drawn by the matrix, moved by an offset. */
    protected void calculateDrawingRect(RectF rect, int offsetX, int offsetY) {
        matrix.getValues(matrixValues);
        rect.set(GeometryHelper.calculateDrawingRect(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y],
                matrixValues[Matrix.MSCALE_X], width, height, offsetX, offsetY));
    }

    /** The factor to scale by, so that the scale after it stays within [min, max]. */
    protected float calculateScale(float directScale, float max, float min) {
        matrix.getValues(matrixValues);
        float current = matrixValues[Matrix.MSCALE_X];
        // A non-positive current scale is not clamped, which also avoids dividing by zero.
        if (current <= 0) {
            return directScale;
        }
        // For example, a current scale of 1.5 with a requested 2 wants 3. With a max of 2 the
        // factor returned is 2 / 1.5 ≈ 1.33.
        float wanted = current * directScale;
        if (wanted > max) {
            return max / current;
        }
        if (wanted < min) {
            return min / current;
        }
        return directScale;
    }

    /**
     * A drag: the content follows the finger sideways freely (a sideways drag may flip the page) and up and down
     * only as far as it still covers the view. Sets newPoint to the movement.
     */
    protected void calculateMovementWhenVertical(MotionEvent event, RectF viewRect, PointF start, PointF newPoint, RectF drawingRect) {
        // The drawn rectangle is recomputed from the matrix on every call, without an offset.
        calculateDrawingRect(drawingRect, 0, 0);
        // The sideways movement is never bounded.
        float dx = event.getX() - start.x;
        float dy = event.getY() - start.y;
        float marginTopBottom = GeometryHelper.calculateMarginTopBottom(drawingRect, viewRect);
        newPoint.set(dx, GeometryHelper.movementAlong(dy, viewRect.top, viewRect.bottom, drawingRect.top, drawingRect.bottom,
                marginTopBottom));
    }

    /**
     * After a zoom: content smaller than the view is centred, larger content is kept covering the view. Sets
     * newPoint to the movement.
     */
    protected void calculateMovementWhenContentIsSmaller(MotionEvent event, RectF viewRect, PointF start, PointF newPoint,
            RectF drawingRect) {
        calculateDrawingRect(drawingRect, 0, 0);
        float marginLeftRight = GeometryHelper.calculateMarginLeftRight(drawingRect, viewRect);
        float marginTopBottom = GeometryHelper.calculateMarginTopBottom(drawingRect, viewRect);
        // The wanted movement is 0, so only the correction that centres or re-covers the view is
        // returned.
        PointF movement = GeometryHelper.calculateMovement(0, 0, viewRect, start, drawingRect, marginLeftRight, marginTopBottom);
        newPoint.set(movement);
    }
}
