package com.velrotor.reader.listener.helpers;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The geometry of the spread being touched: the zoom range, the view's and the drawn content's rectangles and
 * the points of the touch.
 */
public interface Geometry {

    float getMaxZoomFactor();

    float getMinZoomFactor();

    /**
     * GestureHelper falls back to the spread view's width when this is null.
     */
    RectF getViewRectF();

    RectF getDrawingRect();

    PointF getLastTouchPoint();

    PointF getMovementPoint();
}
