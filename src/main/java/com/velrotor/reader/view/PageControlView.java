/*
 * Draws a horizontal row of circles centred in the view, one per item, with the dot at the
 * selected index in dark grey and the rest in light grey. Callers set the count and the selected
 * index, and each setter invalidates so that onDraw repaints with the new values.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one an item, the selected one drawn full: where a gallery stands among its items.
 */
public class PageControlView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfItems;
    private int selectedItem;

    public PageControlView(Context context) {
        this(context, null);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfItems(int numberOfItems) {
        // A negative count is clamped to zero, so the drawing loop never gets a negative bound.
        this.numberOfItems = Math.max(0, numberOfItems);
        invalidate();
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public void setSelectedItem(int selectedItem) {
        // The index is not checked against the count, so an index outside 0 to count-1 leaves
        // every dot light grey.
        this.selectedItem = selectedItem;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one item nothing is drawn, so a single page shows no indicator.
        if (numberOfItems <= 1) {
            return;
        }
        // The radius is a quarter of the height, capped at 4dp and never below 2px; a 40px height
        // at density 2 gives min(10, 8) = 8.
        float radius = Math.max(2f, Math.min(getHeight() / 4f, 4f * getResources().getDisplayMetrics().density));
        float spacing = radius * 3;
        // This centres the row: width 200, radius 8 (spacing 24) and 3 items put the dot centres
        // at 76, 100 and 124.
        float start = (getWidth() - spacing * (numberOfItems - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < numberOfItems; i++) {
            paint.setColor(i == selectedItem ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * spacing, y, radius, paint);
        }
    }
}
