package com.velrotor.reader.listener.helpers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Plain geometry of a zoomed and moved spread: where its content is drawn and how far it must move to stay in view.
 */
public final class GeometryHelper {

    private GeometryHelper() {
    }

    /** Distance between the first two fingers of a touch. */
    public static float spacing(MotionEvent event) {
        // With fewer than two fingers the spacing is 0.
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Sets point to the middle of the first two fingers of a touch. */
    public static void midPoint(PointF point, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            // With one finger the point is that finger's position.
            point.set(event.getX(), event.getY());
            return;
        }
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * The rectangle a bitmap of the given size covers when drawn translated and scaled, moved by an offset.
     */
    public static RectF calculateDrawingRect(float translateX, float translateY, float scale, float bitmapWidth, float bitmapHeight,
            int offsetX, int offsetY) {
        float left = translateX + offsetX;
        float top = translateY + offsetY;
        // For example, translate 10, offset 5, scale 2 and width 300 give left 15 and right 615.
        return new RectF(left, top, left + bitmapWidth * scale, top + bitmapHeight * scale);
    }

    /** Half the room left beside content narrower than the view (0 when the content is as wide or wider). */
    public static float calculateMarginLeftRight(RectF drawingRect, RectF viewRect) {
        float room = viewRect.width() - drawingRect.width();
        return room > 0 ? room / 2 : 0;
    }

    /** Half the room left above and below content lower than the view (0 when the content is as high or higher). */
    public static float calculateMarginTopBottom(RectF drawingRect, RectF viewRect) {
        float room = viewRect.height() - drawingRect.height();
        return room > 0 ? room / 2 : 0;
    }

    /**
     * The movement to apply for a wanted movement (dx, dy) so that the content keeps covering the view, or is
     * centred in it along an axis where it is smaller than the view.
     *
     * @param start not used for the bounds; kept as the touch's starting point
     */
    public static PointF calculateMovement(int dx, int dy, RectF viewRect, PointF start, RectF drawingRect,
            float marginLeftRight, float marginTopBottom) {
        return new PointF(
                movementAlong(dx, viewRect.left, viewRect.right, drawingRect.left, drawingRect.right, marginLeftRight),
                movementAlong(dy, viewRect.top, viewRect.bottom, drawingRect.top, drawingRect.bottom, marginTopBottom));
    }

    static float movementAlong(float wanted, float viewStart, float viewEnd, float contentStart, float contentEnd, float margin) {
        // Content that is not larger than the view is placed at viewStart + margin, whatever the
        // wanted move. For example, a view of 0..1000 with content at 200..600 and margin 300
        // returns 100, so the content ends up at 300..700.
        if (contentEnd - contentStart <= viewEnd - viewStart) {
            return viewStart + margin - contentStart;
        }
        // The move is stopped so the content's start edge meets the view's start instead of
        // leaving a gap.
        if (contentStart + wanted > viewStart) {
            return viewStart - contentStart;
        }
        // In the same way, the content's end edge is kept at the view's end.
        if (contentEnd + wanted < viewEnd) {
            return viewEnd - contentEnd;
        }
        return wanted;
    }
}
