/*
 * Keeps three matrices. baseMatrix fits the drawable into the view, suppMatrix holds the user's
 * zoom and pan, and drawMatrix combines the two and is pushed to the ImageView. Each touch goes
 * first to the scale detector, then to the gesture detector. Scrolls translate suppMatrix, and
 * pinches and double taps rescale it. After each change, checkAndDisplayMatrix centres the picture
 * or clamps it to the view edges, then notifies the matrix listener. update and real layout
 * changes rebuild baseMatrix. The view is held weakly, so the methods that need it do nothing once
 * it has been collected.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Part of the PhotoView library (uk.co.senab.photoview, Chris Banes), in the form the reader uses: pinch zoom,
 * drag and double tap on an ImageView through its image matrix, with listeners for taps, matrix changes and the
 * start (OnScaleListener) and end (OnScaledListener) of a zoom.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scale levels are factors of suppMatrix, relative to the fitted photo and not to the
     * drawable's pixels.
     */
    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the photo, each from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnScaleListener {
        void onScale(float scaleFactor, float focusX, float focusY);
    }

    public interface OnScaledListener {
        void onScaled(float scaleFactor, float focusX, float focusY);
    }

    /**
     * Held weakly: getImageView returns null once the view is collected, and each method that uses
     * the view checks for that.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused as the output of getDrawMatrix. Its contents change on every call, so callers must
     * not keep it.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so every rectangle it returns is overwritten by the next call.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for reading suppMatrix in getScale, so no array is allocated per call.
     */
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    /**
     * True between onScaleBegin and onScaleEnd. It blocks scroll panning and stops the parent from
     * intercepting touches.
     */
    private boolean scaling;
    /**
     * Focus of the latest pinch step, which is reported to the scaled listener when the pinch
     * ends.
     */
    private float lastFocusX;
    private float lastFocusY;

    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleListener scaleListener;
    private OnScaledListener scaledListener;

    public PhotoViewAttacher(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
        // Replaces any touch listener already set on the view.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // ImageView applies setImageMatrix only in MATRIX mode.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While pinching, scroll events are ignored, so a two-finger move does not also
                // pan.
                if (scaling) {
                    return false;
                }
                // GestureDetector gives the last move reversed, so negating the distances makes
                // the photo follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener());
        scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor would corrupt suppMatrix for good, so that step is
                // skipped.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                // The step is trimmed so the result lands exactly on the limit. E.g. at scale 2.5
                // a factor of 1.4 wants 3.5, which is above 3, so the factor becomes 3 / 2.5 =
                // 1.2.
                float wanted = getScale() * factor;
                if (wanted > maxScale) {
                    factor = maxScale / getScale();
                } else if (wanted < minScale) {
                    factor = minScale / getScale();
                }
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                suppMatrix.postScale(factor, factor, lastFocusX, lastFocusY);
                checkAndDisplayMatrix();
                if (scaleListener != null) {
                    // The listener receives the resulting total scale, not the step factor its
                    // parameter name suggests.
                    scaleListener.onScale(getScale(), lastFocusX, lastFocusY);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                if (scaledListener != null) {
                    // Reports the final scale together with the last pinch focus, since the
                    // detector has no focus at the end.
                    scaledListener.onScaled(getScale(), lastFocusX, lastFocusY);
                }
            }
        });
        // Fits the current drawable now. If the view has no size yet, baseMatrix stays the
        // identity until the first layout change.
        update();
    }

    /** Replaces the double-tap handling (taps and double-tap zoom), e.g. with a {@code PageOnDoubleTapListener}. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // Passing null restores the default tap and double-tap handling rather than turning it
        // off.
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : new DefaultOnDoubleTapListener());
    }

    /** Single taps report to the tap listeners; a double tap zooms to the medium scale, or back out. */
    private class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ImageView imageView = getImageView();
            if (imageView == null) {
                return false;
            }
            if (photoTapListener != null) {
                // Taps outside the drawn photo, e.g. in empty bands beside it, reach only the view
                // tap listener.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    // Normalises the tap to 0..1: with a rect at left 100 and width 400, a tap at
                    // x 300 gives 0.5.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
            }
            if (viewTapListener != null) {
                viewTapListener.onViewTap(imageView, e.getX(), e.getY());
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = getScale();
            // Below the medium scale, a double tap zooms to it at the tap point; otherwise it
            // returns to the minimum. E.g. 1 goes to 1.75, while 1.75 or 3 go back to 1.
            setScale(scale < midScale ? midScale : minScale, e.getX(), e.getY(), true);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    public ImageView getImageView() {
        return imageViewReference.get();
    }

    /**
     * Unhooks the view and drops every listener. The detectors remain but no longer receive
     * touches.
     */
    public void cleanup() {
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
        }
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
        scaleListener = null;
        scaledListener = null;
    }

    public boolean isScaling() {
        return scaling;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // Rejects equal or out-of-order levels. The current zoom is not moved into a new range.
        if (!(minimumScale < mediumScale && mediumScale < maximumScale)) {
            throw new IllegalArgumentException("Scales must be minimum < medium < maximum");
        }
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
    }

    /** The zoom over the fitted photo (1 when not zoomed). */
    public float getScale() {
        // suppMatrix only ever gets uniform scales and translations, so its X scale entry is the
        // whole zoom.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public void setScale(float scale) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            setScale(scale, imageView.getRight() / 2f, imageView.getBottom() / 2f, false);
        }
    }

    /** Zooms to scale around a focus point. The change is applied at once. */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        // Targets out of range are ignored, not clamped.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        // The factor is relative to the current zoom: going from 2 to 1.75 gives a factor of
        // 0.875.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
        if (scaledListener != null) {
            // Notifies only the scaled listener; the scale listener is called only during pinches.
            scaledListener.onScaled(getScale(), focusX, focusY);
        }
    }

    /** Where the photo is drawn now, in the view's coordinates, or null without a photo. */
    public RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    public Matrix getDisplayMatrix() {
        // Returns a copy, unlike getDisplayRect, so the caller may keep it.
        return new Matrix(getDrawMatrix());
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        scaleListener = listener;
    }

    public void setOnScaledListener(OnScaledListener listener) {
        scaledListener = listener;
    }

    /** Fits the (new) photo into the view again and forgets the zoom. */
    public void update() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Makes the matrix take effect even if the view's scale type was changed after
        // construction.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix(imageView.getDrawable());
        // Resetting suppMatrix returns the photo to scale 1, placed by baseMatrix alone.
        suppMatrix.reset();
        setImageViewMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = getImageView();
        if (imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        // Both detectors see every event. The scale detector goes first, so scaling is already set
        // when the gesture detector reports a scroll for the same event.
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (view.getParent() != null) {
            // While zoomed in or pinching, the parent may not take over the touch, so drags pan
            // the photo. At the minimum scale the parent can intercept again.
            view.getParent().requestDisallowInterceptTouchEvent(getScale() > minScale || scaling);
        }
        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this listener, even when no
        // detector handled the down event.
        return handled || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds refits the photo; unlike update, this keeps the user's zoom
        // in suppMatrix.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            ImageView imageView = getImageView();
            if (imageView != null) {
                updateBaseMatrix(imageView.getDrawable());
                setImageViewMatrix(getDrawMatrix());
            }
        }
    }

    private Matrix getDrawMatrix() {
        // The base fit comes first, then the user's zoom and pan are applied on top in view
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the matrix to find where it appears on
        // screen.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        ImageView imageView = getImageView();
        RectF rect = getDisplayRect(getDrawMatrix());
        if (imageView == null || rect == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;
        // A photo narrower than the view is centred; a wider one is shifted only when an edge
        // would leave a gap. E.g. in a view 1000 wide, a rect 600 wide at left 100 gets deltaX =
        // 200 − 100 = 100, so its left edge lands at 200.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        // The correction goes into suppMatrix, so the next gesture starts from the corrected
        // position.
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageViewMatrix(getDrawMatrix());
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        imageView.setImageMatrix(matrix);
        // Every matrix push, including fits and resets, notifies the listener with the shared
        // display rectangle.
        if (matrixChangeListener != null) {
            RectF rect = getDisplayRect(matrix);
            if (rect != null) {
                matrixChangeListener.onMatrixChanged(rect);
            }
        }
    }

    private void updateBaseMatrix(Drawable drawable) {
        ImageView imageView = getImageView();
        // Reset first, so a missing view, drawable or size leaves the identity, which draws the
        // drawable unscaled at the top left.
        baseMatrix.reset();
        if (imageView == null || drawable == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF target = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio and centres the image. E.g. a 2000×1000 image in a
        // 1000×1000 area is scaled by 0.5 and placed 250 px down.
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
    }
}
