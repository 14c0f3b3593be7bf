/*
 * Grid view that draws a repeating shelf bitmap behind its children. The bitmap comes from the
 * shelfBackground styled attribute, and its height becomes the grid's vertical spacing.
 * dispatchDraw tiles it in rows stretched to the view width, then draws the children over it.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.GridView;

import com.velrotor.reader.R;

public class ShelvesView extends GridView {

    private static final String TAG = ShelvesView.class.toString();
    private int mShelfWidth;
    private int mShelfHeight;
    private Bitmap mShelfBackground;

    /**
     * This constructor skips load, so no shelf is drawn and the spacing stays unchanged.
     */
    public ShelvesView(Context context) {
        super(context);
    }

    public ShelvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        load(context, attrs, 0);
    }

    public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        load(context, attrs, defStyle);
    }

    private void load(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ShelvesView, defStyle, 0);
        final Resources res = getResources();
        // A missing attribute gives id 0; when nothing decodes, the sizes stay 0 and the vertical
        // spacing becomes 0.
        int resId = a
                .getResourceId(R.styleable.ShelvesView_shelfBackground, 0);
        Bitmap bmp = BitmapFactory.decodeResource(res, resId);
        if (bmp != null) {
            mShelfWidth = bmp.getWidth();
            mShelfHeight = bmp.getHeight();
            mShelfBackground = bmp;
        }
        a.recycle();
        // Spacing equal to the shelf height leaves room for one shelf between rows.
        setVerticalSpacing(mShelfHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int count = getChildCount();

        int lastItemY = 0;
        if (count > 0) {
            // Rows follow the first visible child, so the shelves scroll with the grid.
            lastItemY = getChildAt(0).getTop();
        }
        final int padding = getResources().getInteger(
                R.integer.library_shelf_height);
        final int w = getWidth();
        final int h = canvas.getHeight();
        Bitmap bitmap = mShelfBackground;
        if (bitmap != null) {
            Matrix m = new Matrix();
            float[] val = new float[9];
            m.getValues(val);

            val[Matrix.MTRANS_X] = 0;
            // Only X is stretched; for example, a 1080-pixel view over a 540-pixel shelf gives 2,
            // while Y keeps the identity scale of 1.
            val[Matrix.MSCALE_X] = w / (float) mShelfWidth;

            final int heightPadding = padding + mShelfHeight;
            // For example, a first child top of 0, a padding of 200 and a shelf height of 40 place
            // shelves at 200, 440, 680 and so on, down to the canvas height.
            for (int y = lastItemY + padding; y < h; y += heightPadding) {
                val[Matrix.MTRANS_Y] = y - getResources().getInteger(R.integer.library_offset);
                m.setValues(val);
                canvas.drawBitmap(bitmap, m, null);
            }
        }
        // Called after the shelves are drawn, so the children appear on top.
        super.dispatchDraw(canvas);
    }
}
