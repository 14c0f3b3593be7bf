/*
 * Forces matrix scaling and creates a PhotoViewAttacher in the constructor. The scale getters,
 * scale setters and listener setters all pass straight through to that attacher. Each way of
 * setting an image calls update on the attacher, so a new picture is fitted to the view again and
 * its zoom is cleared.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Part of the PhotoView library (uk.co.senab.photoview, Chris Banes): an ImageView that zooms and pans with the
 * fingers, through a {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView only draws through setImageMatrix in MATRIX mode, so the mode is set before
        // the attacher starts using the matrix.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /**
     * Returns the attacher's shared rectangle, which the next matrix change overwrites; copy it to
     * keep it.
     */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public boolean isScaling() {
        return attacher.isScaling();
    }

    public float getScale() {
        return attacher.getScale();
    }

    public float getMinimumScale() {
        return attacher.getMinimumScale();
    }

    public float getMediumScale() {
        return attacher.getMediumScale();
    }

    public float getMaximumScale() {
        return attacher.getMaximumScale();
    }

    /**
     * Scales outside the attacher's minimum-to-maximum range are ignored, not clamped.
     */
    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        attacher.setScale(scale, focusX, focusY, animate);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnScaleListener(PhotoViewAttacher.OnScaleListener listener) {
        attacher.setOnScaleListener(listener);
    }

    public void setOnScaledListener(PhotoViewAttacher.OnScaledListener listener) {
        attacher.setOnScaledListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The attacher draws through the image matrix
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // attacher is still null if the superclass constructor sets an image, e.g. from a layout's
        // src attribute, so this check prevents a crash during construction.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
