/*
 * Touch handler for a spread view that turns one-finger drags into panning or page flips and
 * two-finger pinches into zoom. onTouch may first hand the event to an attached GestureDetector.
 * It then rebuilds its geometry whenever the view's bitmap size changes and runs a NONE, DRAG,
 * ZOOM state machine. A down saves the image matrix and start point, and each move rebuilds the
 * matrix from that saved copy plus a new translation or scale. The result is pushed to the view
 * through setTransformationMatrix. The matrix, zoom bounds and movement helpers come from
 * AbstractGeometry, whose accessors this class overrides.
 */
package com.velrotor.reader.listener;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.helpers.AbstractGeometry;
import com.velrotor.reader.listener.helpers.GeometryHelper;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.view.AbstractSpreadView;

public class MultiTouchListener extends AbstractGeometry implements View.OnTouchListener {


    public static enum Mode {NONE,DRAG, ZOOM}

    /**
     * Finger spacing below which a pinch is ignored, both when it starts and on each move.
     */
    private static final float MINIMUM_SPACING = 20F;

    @SuppressWarnings("unused")
    private static final String TAG = MultiTouchListener.class.toString();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing at the start of the pinch; the current spacing divided by this value gives
     * the raw zoom factor.
     */
    private float oldDist = 1f;

    private final PointF lastTouch = new PointF();
    private final PointF newPoint = new PointF();
    /**
     * Reused buffer for the nine Matrix values, read in isDragAPageFlip.
     */
    private final float[] temporaryValues = new float[9];

    /**
     * Matrix captured when a gesture starts; every move begins from it, so changes do not pile up
     * event by event.
     */
    private final Matrix savedMatrix = new Matrix();

    private Mode mode = Mode.NONE;

    private RectF viewRect;

    //The drawing rectangle. The actual visible part of the image
    protected RectF drawingRect = new RectF();

    //The maximum scale factor for normal scale. Above it, a drag is not considered a page flip
    private final float maxScaleBeforePageFlipAlowed;

    /**
     * How far a drag must move horizontally from its start to count as a swipe. It is read from
     * preferences, with a resource value as the default.
     */
    private final int swipeMinDistance;

    private GestureDetector gestureDetector = null;

    private final SpreadActivity spreadActivity;


    public MultiTouchListener(SpreadActivity spreadActivity) {
        super(spreadActivity.getApplicationContext());
        this.spreadActivity = spreadActivity;
        // getFraction with base 1 and pbase 1 returns the resource as a plain float factor.
        maxScaleBeforePageFlipAlowed = spreadActivity.getResources().getFraction(R.dimen.max_scale_factor_before_considering_normal_scale, 1, 1);
        SharedPreferences sp = spreadActivity.getSharedPreferences("reader_preferences", 0);

        final int swipeMinDistanceDefaultValue = spreadActivity.getResources().getInteger(R.integer.swipe_min_distance);
        swipeMinDistance = sp.getInt("swipe_min_distance_key", swipeMinDistanceDefaultValue);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        AbstractSpreadView abstractSpreadView = null;
        if (view instanceof AbstractSpreadView) {
            abstractSpreadView = (AbstractSpreadView) view;
        }


        // With no spread view, no drawable, or a busy view, the gesture is reset and the event is
        // left unhandled.
        if (abstractSpreadView == null || abstractSpreadView.getDrawable() == null || abstractSpreadView.isDoingWork()) {
            mode = Mode.NONE;
            return false;
        }

        abstractSpreadView.setFingerUp(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL);

        lastTouch.x = event.getX();
        lastTouch.y = event.getY();

        // A detector that consumes the event ends handling here, before the bitmap check and the
        // state machine run.
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                if (debug) {
                    L.d(TAG, spreadActivity.getString(R.string.log_debug_gesture_event_detected));
                }
                return true;
            }
        }

        // height and width are inherited fields. A new bitmap size rebuilds the view rect, zoom
        // bounds, matrix and drawing rect, and drops any gesture in progress.
        if (height != abstractSpreadView.getBitmapHeight() || width != abstractSpreadView.getBitmapWidth()) {
            height = abstractSpreadView.getBitmapHeight();
            width = abstractSpreadView.getBitmapWidth();
            viewRect = new RectF(0, 0, abstractSpreadView.getWidth(), abstractSpreadView.getHeight());
            calculateScaleBounds(abstractSpreadView.getBitmapScaleFactor());
            matrix.set(abstractSpreadView.getImageMatrix());
            calculateDrawingRect(drawingRect, 0, 0);
            mode = Mode.NONE;
        }

        boolean handled = true;
        boolean transformationMatrixChanged = false;
        // Masking removes the pointer index, so down and up events from a second finger match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                matrix.set(abstractSpreadView.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = Mode.DRAG;
                if (debug) {
                    L.d(TAG, spreadActivity.getString(R.string.log_debug_on_touch, mode, transformationMatrixChanged));
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and the finger still down does nothing until a
            // new down arrives.
            case MotionEvent.ACTION_POINTER_UP:
                if (debug) {
                    L.d(TAG, spreadActivity.getString(R.string.log_debug_on_touch, mode, transformationMatrixChanged));
                }
                mode = Mode.NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = GeometryHelper.spacing(event);
                // Fingers that are too close leave the mode unchanged, so an ongoing drag
                // continues.
                if (oldDist > MINIMUM_SPACING) {
                    savedMatrix.set(matrix);
                    GeometryHelper.midPoint(mid, event);
                    if (debug) {
                        L.d(TAG, spreadActivity.getString(R.string.log_debug_on_touch, mode, transformationMatrixChanged));
                    }
                    mode = Mode.ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.DRAG) {
                    matrix.set(savedMatrix);

                    // viewRect is set only once a bitmap size has been seen; before that, drag
                    // moves go unhandled.
                    if (viewRect == null) {
                        return false;
                    }


                    calculateMovementWhenVertical(event, viewRect, start, newPoint, drawingRect);
                    matrix.postTranslate(newPoint.x, newPoint.y);


                    // Flips are considered only while the x scale is at most the base bitmap scale
                    // times the allowed fraction. For example, a base of 0.5 and a fraction of 1.2
                    // give 0.6.
                    final float maxScaleWholePage = abstractSpreadView.getBitmapScaleFactor() * maxScaleBeforePageFlipAlowed;
                    isDragAPageFlip(event, matrix, maxScaleWholePage);
                    transformationMatrixChanged = true;

                } else if (mode == Mode.ZOOM) {
                    float newDist = GeometryHelper.spacing(event);
                    if (newDist > MINIMUM_SPACING) {
                        matrix.set(savedMatrix);
                        float directScale = newDist / oldDist;
                        // The raw factor, for example 200 / 100 = 2, is passed with bounds widened
                        // to twice maxZoom and half minZoom.
                        float scale = calculateScale(directScale, maxZoom*2f, minZoom/2f);


                        // Scaling happens around the finger midpoint captured when the pinch
                        // began.
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        calculateMovementWhenContentIsSmaller(event, viewRect, start, newPoint, drawingRect);
                        matrix.postTranslate(newPoint.x, newPoint.y);
                        transformationMatrixChanged = true;
                    }
                }
                break;

            default:
                handled = false;
                break;
        }

        // When no move changed the matrix, the view gets back its own image matrix, so downs and
        // ups leave the picture as it is.
        if (transformationMatrixChanged) {
            abstractSpreadView.setTransformationMatrix(matrix);
        } else {
            abstractSpreadView.setTransformationMatrix(abstractSpreadView.getImageMatrix());
        }

        return handled;
    }

    @Override
    public PointF getMovementPoint() {
        return newPoint;
    }

    @Override
    public PointF getLastTouchPoint() {
        return lastTouch;
    }

    @Override
    public RectF getDrawingRect() {
        return drawingRect;
    }

    @Override
    public RectF getViewRectF() {
        return viewRect;
    }

    public Mode getMode() {
        return mode;
    }

    public void setGestureDetector(GestureDetector gesDet) {
        // Passing null turns detector handling off.
        gestureDetector = gesDet;

    }

    /**
     * Swipe is recorded as the last navigation on every qualifying move, even when no flip
     * follows. With a swipe distance of 100 and start.x of 300, x above 400 asks for PREVIOUS and
     * x below 200 asks for NEXT. An accepted flip sets the mode to NONE, so the rest of the drag
     * is ignored.
     */
    private void isDragAPageFlip(final MotionEvent event, final Matrix matrix, final float maxScale) {
        matrix.getValues(temporaryValues);
        if (temporaryValues[Matrix.MSCALE_X] <= maxScale) {
            spreadActivity.getSpreadModel().setLastNavigation(Navigation.Swipe);

            // left to right
            if (start.x + swipeMinDistance < event.getX()
                    && spreadActivity.getSpreadModel().onPageFlip(Direction.PREVIOUS)) {
                if (debug) {
                    L.d(TAG, spreadActivity.getString(R.string.log_debug_is_drag_a_flip, Direction.PREVIOUS));
                }
                mode = Mode.NONE;
            // right to left
            } else if (start.x - swipeMinDistance > event.getX()
                    && spreadActivity.getSpreadModel().onPageFlip(Direction.NEXT)) {
                if (debug) {
                    L.d(TAG, spreadActivity.getString(R.string.log_debug_is_drag_a_flip, Direction.NEXT));
                }
                mode = Mode.NONE;
            }
        }
    }

}
