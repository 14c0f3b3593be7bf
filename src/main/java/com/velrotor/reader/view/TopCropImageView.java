package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velrotor.reader.base.view.AspectImageView;

/**
 * An image view that fills its width and shows the top of the image (cropping the bottom), as
 * photos of people or headlines want. It does so with scale type MATRIX, which callers set.
 */
public class TopCropImageView extends AspectImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // updateMatrix only acts while the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new matrix.
        updateMatrix(w, h);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // During construction the size is still 0 and this returns early; onSizeChanged sets the
        // matrix later.
        updateMatrix(getWidth(), getHeight());
    }

    private void updateMatrix(int viewWidth, int viewHeight) {
        Drawable drawable = getDrawable();
        // If a caller changes the scale type, the image matrix is left as it is.
        if (drawable == null || getScaleType() != ScaleType.MATRIX || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without a size (intrinsic -1), such as plain colours, cannot be scaled this
        // way.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The larger factor makes the image cover the view. Example: view 400x300, image 200x400:
        // factors 2 and 0.75, so 2; the image becomes 400x800 and its bottom 500 px fall outside.
        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centre horizontally, keep the top
        matrix.postTranslate((viewWidth - width * scale) / 2f, 0f);
        setImageMatrix(matrix);
    }
}
