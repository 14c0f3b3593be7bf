package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps the aspect ratio of the image it will show: its height follows from
 * its measured width and the ratio set with {@link #setAspectRatio(int, int)} (the size of the
 * picture on the server), so that lists do not jump while images load.
 */
public class AspectImageView extends AppCompatImageView {

    private int mAspectWidth;
    private int mAspectHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sizes the view for an image of this width and height; 0 for either clears the ratio. */
    public void setAspectRatio(int width, int height) {
        // An unchanged ratio requests no layout, so rebinding the same image in a list costs
        // nothing.
        if (width != mAspectWidth || height != mAspectHeight) {
            mAspectWidth = width;
            mAspectHeight = height;
            requestLayout();
        }
    }

    /** Drops the ratio: the view measures as a plain image view. */
    public void setAspectRatio() {
        setAspectRatio(0, 0);
    }

    /** The ratio height / width, or 0 when none is set. */
    public float getAspectRatio() {
        // Both sides must be positive; e.g. 400 × 300 gives 0.75, and 0 or a negative side gives
        // 0.
        return mAspectWidth > 0 && mAspectHeight > 0 ? (float) mAspectHeight / mAspectWidth : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure comes first so the width honours the width spec; only the height is
        // then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float ratio = getAspectRatio();
        int width = getMeasuredWidth();
        if (ratio > 0 && width > 0) {
            // E.g. width 1080 and ratio 0.75 give height 810; the height spec is not consulted
            // once a ratio is set.
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
