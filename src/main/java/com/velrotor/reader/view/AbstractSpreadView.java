/*
 * Image view that shows a spread of pages through its image matrix and keeps zoom and pan within
 * limits. calculateBitmapMatrix fits the pages, laid side by side, into the view and centres them,
 * and can carry over a previous zoom and pan. repositionView pulls an out-of-range zoom or an
 * over-scrolled pan back into place by building a scale and translate animation. startAnimation
 * then applies the target matrix either through that animation on a hardware layer or at once on a
 * software layer. OnAnimationEnd links the running animation back to the view and hands control to
 * the subclass's postWork. Subclasses supply the page count, bitmap size and what happens after an
 * animation.
 */
package com.velrotor.reader.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.SimpleAnimationListener;
import com.velrotor.reader.listener.helpers.Geometry;
import com.velrotor.reader.listener.helpers.GeometryHelper;
import com.velrotor.reader.utilities.L;

import java.lang.ref.SoftReference;

public abstract class AbstractSpreadView extends ImageView {

    private static final String                              TAG               = AbstractSpreadView.class.toString();

    protected SpreadActivity                                 spreadActivity;
    /**
     * Fit-to-view scale set by calculateBitmapScaleFactor; it stays 0 until the first
     * calculateBitmapMatrix call.
     */
    protected float                                          bitmapScaleFactor = 0;
    /**
     * Translation that centres the scaled bitmap in the view. calculateBitmapMatrix subtracts the
     * previous offsets from a saved matrix so that only the user's own pan carries over.
     */
    protected float                                          offsetX           = 0,
                                                             offsetY           = 0;
    protected float                                          bitmapWidth       = 0;
    protected float                                          bitmapHeight      = 0;

    /**
     * Scratch buffer for Matrix.getValues in repositionView, overwritten on each use.
     */
    protected float[]                                        values            = new float[9];
    protected boolean                                        useCached         = false;
    /**
     * Set true once a high-performance animation has been started by startAnimation.
     */
    protected boolean                                        doingAnimation    = false;
    /**
     * Held false while currentAnimation.start() runs and set true right after it.
     */
    protected boolean                                        startAnimation    = false;
    protected boolean                                        fingerUp          = false;
    private boolean                                          debug;
    private boolean                                          forceSoftwareAcc  = false;

    /**
     * Zoom relative to the fit scale, kept from the last calculateBitmapMatrix call; 1 means
     * fitted exactly.
     */
    protected float                                          oldScale;

    /**
     * Passed as the reference point to calculateMovement; it stays (0,0) in this class.
     */
    private PointF                                           start             = new PointF(0, 0);

    public AbstractSpreadView(SpreadActivity spreadActivity) {
        super(spreadActivity.getApplicationContext());
        this.spreadActivity = spreadActivity;
        // Read once at construction; it only gates the layer-type log in setLayerType.
        debug = getResources().getBoolean(R.bool.debug);
    }

    /**
     * No-op hook run before the view animates out; subclasses such as ArchivePageView override it.
     */
    public void preOutAnimationCleanup() {
    }

    public void destroy() {
        // Once cleared, getDisplayMetrics returns null and repositionView does nothing.
        spreadActivity = null;
    }

    public float getBitmapScaleFactor() {
        return bitmapScaleFactor;
    }

    /**
     * A forced software layer overrides any requested type, including hardware. In debug builds a
     * log line is written only when the type actually changes.
     */
    public void setLayerType(int layerType) {
        if (isForceSoftwareAcc()) {
            layerType = View.LAYER_TYPE_SOFTWARE;
        }
        if (debug) {
            if (layerType != this.getLayerType()) {
                String s = layerType == LAYER_TYPE_HARDWARE ? "LAYER_TYPE_HARDWARE" : "LAYER_TYPE_SOFTWARE";
                L.v(TAG, getResources().getString(R.string.log_debug_layer_type_changed, s));
            }
        }
        // The typed null selects View's two-argument setLayerType overload rather than recursing
        // into this one.
        Paint p = null;
        setLayerType(layerType, p);
    }

    protected boolean isForceSoftwareAcc() {
        return forceSoftwareAcc;
    }

    protected void setForceSoftwareAcc(boolean forceSoftwareAcc) {
        this.forceSoftwareAcc = forceSoftwareAcc;
    }

    public DisplayMetrics getDisplayMetrics() {
        return spreadActivity != null ? spreadActivity.getDisplayMetrics() : null;
    }

    public void setFingerUp(boolean fingerUp) {
        this.fingerUp = fingerUp;
    }

    /**
     * Callbacks are detached before recycling. Each bitmap is unset from the view before it is
     * recycled, so the view is never left holding a recycled bitmap. Bitmaps already recycled are
     * skipped.
     */
    protected void clearDrawable() {
        if (getDrawable() != null) {
            getDrawable().setCallback(null);

            if (getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();
                if (b != null && !b.isRecycled()) {
                    setImageBitmap(null);
                    b.recycle();
                }
            }
        }
        if (getBackground() != null) {
            getBackground().setCallback(null);
            if (getBackground() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) getBackground()).getBitmap();
                if (b != null && !b.isRecycled()) {
                    setBackgroundDrawable(null);
                    b.recycle();
                }
            }
        }
    }

    /**
     * Computes a corrected matrix and animates toward it. Example with min 1 and max 4: a scale of
     * 5 gives scaleTo 0.8, applied around the view centre, which brings the matrix back to 4. The
     * animation then scales from 5/4 = 1.25 down to 1, expressed relative to the corrected matrix.
     */
    protected void repositionView() {
        if (spreadActivity != null) {
            L.v(TAG, getContext().getString(R.string.log_debug_reposition_view));

            boolean scaleToFit = false;
            final boolean applyMatrixBefore = true;
            Matrix newMatrix = new Matrix(getImageMatrix());
            newMatrix.getValues(values);
            AnimationSet animation = new AnimationSet(true);
            final Geometry geometry = spreadActivity.getMultiTouchListener();
            float minScale = geometry.getMinZoomFactor();
            float maxScale = geometry.getMaxZoomFactor();
            RectF viewRect = geometry.getViewRectF();
            float matrixScaleFrom = values[Matrix.MSCALE_X];
            if (matrixScaleFrom > maxScale || matrixScaleFrom < minScale) {
                //Scale back into the allowed zoom range
                float scaleTo;
                if (matrixScaleFrom > maxScale) {
                    scaleTo = maxScale / matrixScaleFrom;
                } else {
                    scaleTo = minScale / matrixScaleFrom;
                }
                // Scaling around the centre of the view rect keeps the middle of the screen in
                // place while zooming back.
                newMatrix.postScale(scaleTo, scaleTo, viewRect.right / 2, viewRect.bottom / 2);
                newMatrix.getValues(values);
                final float animationScaleTo;
                final float animationScaleFrom;
                if (matrixScaleFrom > maxScale) {
                    animationScaleTo = maxScale / geometry.getMaxZoomFactor();
                    animationScaleFrom = matrixScaleFrom / geometry.getMaxZoomFactor();
                } else {
                    // Uses the scale after correction, which equals minScale, so the animation
                    // ends at 1 just as in the over-max case.
                    animationScaleTo = values[Matrix.MSCALE_X] / geometry.getMinZoomFactor();
                    animationScaleFrom = matrixScaleFrom / geometry.getMinZoomFactor();
                }
                ScaleAnimation scaleAnimation = new ScaleAnimation(animationScaleFrom, animationScaleTo, animationScaleFrom, animationScaleTo, Animation.ABSOLUTE, viewRect.right / 2,
                        Animation.ABSOLUTE, viewRect.bottom / 2);
                animation.addAnimation(scaleAnimation);
                scaleToFit = true;
            }
            // Re-read so that the edge check below uses the scale after any zoom correction.
            newMatrix.getValues(values);
            RectF drawingRect = GeometryHelper.calculateDrawingRect(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], values[Matrix.MSCALE_X], getBitmapWidth(), getBitmapHeight(), 0, 0);
            float marginLeftRight = GeometryHelper.calculateMarginLeftRight(drawingRect, viewRect);
            float marginTopBottom = GeometryHelper.calculateMarginTopBottom(drawingRect, viewRect);
            // Movement is non-zero only when the drawing rect leaves a gap or goes past the
            // margins of the view rect.
            PointF movement = GeometryHelper.calculateMovement(0, 0, viewRect, start, drawingRect, marginLeftRight, marginTopBottom);
            if (movement.y != 0 || movement.x != 0) {
                float oldTransX = values[Matrix.MTRANS_X];
                float oldTransY = values[Matrix.MTRANS_Y];
                newMatrix.postTranslate(movement.x, movement.y);
                newMatrix.getValues(values);
                float transX = oldTransX - values[Matrix.MTRANS_X];
                float transY = oldTransY - values[Matrix.MTRANS_Y];
                // The animation runs from the old position minus the new one back to 0, so it
                // starts where the image visibly was and ends at the corrected matrix.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, transX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, transY, Animation.ABSOLUTE, 0);
                animation.addAnimation(translateAnimation);
            }

            if (!animation.getAnimations().isEmpty()) {
                Resources resources = getResources();
                float decelaerateInterpolatorFactor = resources.getFraction(R.dimen.decelate_interpolator_factor, 1, 1);
                animation.setInterpolator(new DecelerateInterpolator(decelaerateInterpolatorFactor));

                // Duration grows with squared distance up to the threshold and is capped there.
                // For example, movement (30,40) gives 2500; with a threshold of 10000 that is a
                // quarter of the full duration. Any zoom correction always uses the full duration.
                float actualdistanceToMoveSquared = (movement.y * movement.y) + (movement.x * movement.x);
                int maxSquared = resources.getInteger(R.integer.squared_distance_before_full_duration);
                float factor = actualdistanceToMoveSquared / maxSquared;
                if (factor > 1 || scaleToFit) {
                    factor = 1;
                }
                float duration = factor * getContext().getResources().getInteger(R.integer.matrix_animation_duration);
                animation.setDuration((int) duration);

                // Sets the animation as pending so that the following startAnimation(Matrix,
                // boolean) finds it through getAnimation() and attaches the target matrix and end
                // listener.
                setAnimation(animation);
                startAnimation(animation);
                startAnimation(newMatrix, applyMatrixBefore);
            } else {
                // Nothing needs correcting, so the view drops the cached state and redraws on a
                // software layer.
                useCached = false;
                setLayerType(View.LAYER_TYPE_SOFTWARE);
                invalidate();
            }
        }
    }

    public abstract boolean onClick(float x, float y, int touchSlop);


    private void startAnimation(Matrix newMatrix, boolean applyMatrixBefore) {
        // A plain repositioning passes reposition = false to postWork.
        startAnimation(newMatrix, false, applyMatrixBefore);
    }

    /**
     * In high-performance mode the matrix is applied only through a pending animation. If there is
     * no animation, or it has already ended, the view only redraws in software and newMatrix is
     * not applied here. Other modes set the matrix at once without animating.
     */
    protected void startAnimation(Matrix newMatrix, boolean reposition, boolean applyMatrixBefore) {
        L.v(TAG, getContext().getString(R.string.log_debug_start_animation, newMatrix == null ? newMatrix : newMatrix.toShortString(), applyMatrixBefore));

        switch (spreadActivity.getPerformance()) {
        case HIGH_PERFORMANCE:
            if (getAnimation() == null || getAnimation().hasStarted()) {
                if (getAnimation() == null || getAnimation() != null && getAnimation().hasEnded()) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE);
                    invalidate();
                }
            } else {
                // A set but not yet started animation gets fill-before, the end listener and a
                // hardware layer before it starts.
                Animation currentAnimation = getAnimation();
                currentAnimation.setFillEnabled(true);
                currentAnimation.setFillBefore(true);
                currentAnimation.setAnimationListener(new OnAnimationEnd(this, newMatrix, reposition, applyMatrixBefore));
                startAnimation = false;
                setLayerType(View.LAYER_TYPE_HARDWARE);
                doingAnimation = true;

                currentAnimation.start();
                startAnimation = true;

                invalidate();
            }
            break;

        default:
            // No animation here: software layer, no cached drawing, and the matrix is applied
            // directly when one is given.
            setLayerType(View.LAYER_TYPE_SOFTWARE);
            useCached = false;
            if (newMatrix != null) {
                setImageMatrix(newMatrix);
            }
            invalidate();
            break;
        }
    }

    /**
     * Holds the view through a SoftReference so a pending listener does not keep it alive; once it
     * is cleared, both callbacks do nothing.
     */
    protected static class OnAnimationEnd extends SimpleAnimationListener {

        private final SoftReference<AbstractSpreadView> view;
        private final Matrix                   animationMatrix;
        private final boolean                  reposition;
        private final boolean                  applyMatrixBefore;

        public OnAnimationEnd(AbstractSpreadView view, Matrix matrix, boolean reposition, boolean applyMatrixBefore) {
            this.view = new SoftReference<AbstractSpreadView>(view);
            this.animationMatrix = matrix;
            this.reposition = reposition;
            this.applyMatrixBefore = applyMatrixBefore;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            AbstractSpreadView spreadView = view.get();
            if (spreadView != null) {

                // With applyMatrixBefore the target matrix is set as the animation starts, and the
                // animation plays as an offset that shrinks back to nothing over that matrix.
                spreadView.useCached = true;
                if (applyMatrixBefore) {
                    spreadView.setImageMatrix(animationMatrix);
                }

            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AbstractSpreadView spreadView = view.get();
            if (spreadView != null) {
                // reposition and the matrix are passed through unchanged so the subclass decides
                // what follows.
                spreadView.postWork(animation, reposition, animationMatrix, applyMatrixBefore);
            }
        }
    }

    protected abstract void postWork(Animation animation, boolean reposition, Matrix newMatrix, boolean applyMatrixBefore);

    protected abstract int getNumberOfPages();

    protected void calculateBitmapMatrix(BitmapFactory.Options options) {
        calculateBitmapMatrix(options, null);
    }

    /**
     * Example: a 1000x800 view with 2 pages of 400x600 gives scaleX 1000/800 = 1.25 and scaleY
     * 800/600 ≈ 1.33, so the factor is 1.25. That makes the bitmap 1000x750 with offsets 0 and 25.
     * With temporaryValues the old scale is divided by the old factor, and the old offsets are
     * removed from the translation, so the zoom and pan carry over onto the new fit.
     */
    protected void calculateBitmapMatrix(BitmapFactory.Options options, float[] temporaryValues) {
        oldScale = 1;

        float oldTransX = 0, oldTransY = 0;

        if (temporaryValues != null) {
            oldScale = temporaryValues[Matrix.MSCALE_X] / bitmapScaleFactor;
            oldTransX = temporaryValues[Matrix.MTRANS_X] - offsetX;
            oldTransY = temporaryValues[Matrix.MTRANS_Y] - offsetY;
        }

        calculateBitmapScaleFactor(options);
        bitmapWidth = getNumberOfPages() * options.outWidth * bitmapScaleFactor;
        bitmapHeight = options.outHeight * bitmapScaleFactor;
        offsetX = (getWidth() - bitmapWidth) / 2;
        offsetY = (getHeight() - bitmapHeight) / 2;

        // Calculate new ImageMatrix
        float[] values = new float[9];
        Matrix matrix = new Matrix();
        // Starts from identity values, so skew and perspective stay neutral and only translation
        // and scale are set below.
        matrix.getValues(values);

        values[Matrix.MTRANS_X] += offsetX + oldTransX;
        values[Matrix.MTRANS_Y] += offsetY + oldTransY;
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = oldScale * bitmapScaleFactor;

        Matrix scaledMatrix = new Matrix(getImageMatrix());
        scaledMatrix.setValues(values);
        setImageMatrix(scaledMatrix);
    }

    private void calculateBitmapScaleFactor(BitmapFactory.Options options) {
        // Pages sit side by side, so the fit width is the view width divided by the total width of
        // all pages.
        float scaleX = ((float) getWidth()) / (getNumberOfPages() * options.outWidth);
        float scaleY = ((float) getHeight()) / options.outHeight;
        // Taking the smaller scale keeps the whole spread visible in both directions.
        bitmapScaleFactor = Math.min(scaleX, scaleY);
    }

    public abstract void cleanup();

    public abstract void stop();

    public abstract boolean isDoingWork();

    public abstract float getOffsetX();

    public abstract float getOffsetY();

    public abstract float getBitmapWidth();

    public abstract float getBitmapHeight();

    public abstract void reInitialize();

    public abstract void setTransformationMatrix(Matrix matrix);
}
