package com.velrotor.reader.listener.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.velrotor.reader.R;
import com.velrotor.reader.listener.helpers.Geometry;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.view.AbstractSpreadView;

/**
 * Reads gestures on the reader's screens: which way a fling went, and which page of a spread is shown.
 */
public final class GestureHelper {

    /** The way a finger moved: LEFT shows the next item, RIGHT the previous one. */
    public enum Swipe {
        LEFT,
        RIGHT,
        NO_SWIPE
    }

    private GestureHelper() {
    }

    /**
     * A fling counts as a swipe when it moved sideways at least {@code R.integer.swipe_min_distance} (or a sixth of
     * the screen's width, whichever is smaller) and more sideways than up or down.
     */
    public static Swipe calculateSwipe(Context context, MotionEvent e1, MotionEvent e2, float velocityX, int screenWidth) {
        if (e1 == null || e2 == null) {
            return Swipe.NO_SWIPE;
        }
        int minDistance = context.getResources().getInteger(R.integer.swipe_min_distance);
        // A width of 0 or less keeps the resource distance. For example, a distance of 120 on a
        // 540 px screen becomes min(120, 90) = 90.
        if (screenWidth > 0) {
            minDistance = Math.min(minDistance, screenWidth / 6);
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A diagonal fling where |dx| equals |dy| still counts as sideways.
        if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
            return Swipe.NO_SWIPE;
        }
        // A fling whose speed points against the overall movement is not a swipe. A zero velocity
        // does not block the swipe.
        if (velocityX != 0 && Math.signum(velocityX) != Math.signum(dx)) {
            return Swipe.NO_SWIPE;
        }
        return dx < 0 ? Swipe.LEFT : Swipe.RIGHT;
    }

    /**
     * The page the reader mostly looks at: on a two-page spread, the right page when the middle of the view lies
     * on its half.
     */
    public static int calculateShownPages(AbstractSpreadView spreadView, Matrix imageMatrix, SpreadModel spreadModel, Geometry geometry) {
        int page = spreadModel.getCurrentPageNumber();
        // Single-page spreads, or a missing view or matrix, give the current page.
        if (spreadModel.getNumberOfPagesToShow() < 2 || spreadView == null || imageMatrix == null) {
            return page;
        }
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float contentWidth = spreadView.getDrawable() != null ? spreadView.getBitmapWidth() : 0;
        if (scale <= 0 || contentWidth <= 0) {
            return page;
        }
        float viewCentre = geometry != null && geometry.getViewRectF() != null
                ? geometry.getViewRectF().centerX()
                : spreadView.getWidth() / 2f;
        // Maps the view's centre into bitmap coordinates. For example, centre 540, MTRANS_X −200
        // and scale 0.5 give 1480.
        float xInContent = (viewCentre - values[Matrix.MTRANS_X]) / scale;
        // With a bitmap 2000 wide, 1480 lies past the middle at 1000, so the right page (page + 1)
        // is returned.
        return xInContent > contentWidth / 2 ? page + 1 : page;
    }
}
