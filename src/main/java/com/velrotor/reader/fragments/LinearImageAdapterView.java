/*
 * A minimal AdapterView that lays out every adapter item in one horizontally placed row,
 * vertically centred, with no scrolling or view recycling. setAdapter registers an observer whose
 * onChanged drops all children and requests layout; onLayout then builds one view per adapter
 * position when no children exist, measures each, and positionItems places them. A finger lifted
 * over a child calls performItemClick, which reaches any listener set with setOnItemClickListener.
 */
package com.velrotor.reader.fragments;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.velrotor.reader.fragments.helper.ImageContainerView;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.L;

public class LinearImageAdapterView extends AdapterView implements ImageContainerView {
    private static final String TAG = LinearImageAdapterView.class.toString();
    private Adapter adapter;
    /**
     * Index into the children, stored by setSelection and read by getSelectedView with no bounds
     * check; getChildAt returns null when it is out of range.
     */
    private int selection = 0;
    private Rect mRect;
    private int INVALID_INDEX = -1;

    public LinearImageAdapterView(Context context) {
        super(context);
    }

    public LinearImageAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearImageAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter newAdapter)
    {
        adapter = newAdapter;
        // newAdapter must not be null. Clearing children on every change is what makes onLayout
        // rebuild them, since it only creates views when there are none.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
            }

            @Override
            public void onChanged() {
                removeAllViewsInLayout();
                requestLayout();
            }
        });

        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selection);
    }

    @Override
    public void setSelection(int i) {
        selection = i;
    }

    @Override
    public boolean canUpdateUI() {
        return true;
    }

    @Override
    public void setPostUpdater(PostUpdater postUpdater) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        L.d(TAG, "onTouchEvent ");
        // With no children there is nothing to hit, so the event is left unhandled.
        if (getChildCount() == 0)
            return false;
        boolean handled = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN is needed to keep receiving the rest of the gesture,
                // including the ACTION_UP that clicks.
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Clicks on release with no movement check, so a drag that ends over another item
                // clicks that item.
                clickChildAt((int) motionEvent.getX(), (int) motionEvent.getY());
                handled = true;
                break;
            default:
                handled = super.onTouchEvent(motionEvent);
                break;
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter != null) {
            if (getChildCount() == 0) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // convertView is null, so every rebuild asks the adapter for fresh views.
                    View newBottomChild = adapter.getView(i, null, this);
                    addAndMeasureChild(newBottomChild);
                }
            }
            //Position items at the correct place
            positionItems();
            invalidate();

        }
    }

    private void clickChildAt(int x, int y) {
        int itemNumber = getContainingChildIndex(x, y);
        if (itemNumber != INVALID_INDEX) {
            //Get item view
            View itemView = getChildAt(itemNumber);
            //Get id
            long id = adapter.getItemId(itemNumber);
            performItemClick(itemView, itemNumber, id);
        }
    }

    private int getContainingChildIndex(int x, int y) {
        if (mRect == null) {
            mRect = new Rect();
        }
        for (int index = 0; index < getChildCount(); index++) {
            // Hit rects are in this view's coordinates, matching the event's x and y; the first
            // containing child wins.
            getChildAt(index).getHitRect(mRect);
            if (mRect.contains(x, y)) {
                return index;
            }
        }
        return INVALID_INDEX;
    }

    private void addAndMeasureChild(View child) {

        //Set up layout params
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //Add in view layout
        addViewInLayout(child, -1, params, true);

        //Measure child
        final int itemWidth = getWidth();
        // OR-ing AT_MOST with the width builds the same spec as makeMeasureSpec, letting each
        // child be at most as wide as this whole view, with unconstrained height.
        child.measure(MeasureSpec.AT_MOST | itemWidth, MeasureSpec.UNSPECIFIED);
    }

    protected void positionItems() {
        int bottom = getHeight();
        int widthPadding = 6;
        int heightPadding = 6;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Centring assumes every child has this child's width and ignores the 6-pixel gaps:
            // with width 600 and three 100-wide children, startWidth is 150 and the lefts are 147,
            // 253 and 359.
            int startWidth = ((getWidth() - (getChildCount() * childWidth)) / 2);
            int childTop;
            childTop = (bottom - childHeight) / 2;
            if (childTop < heightPadding)
                childTop = heightPadding;
            //Children are laid out side by side, centred horizontally
            int left = startWidth - 3 + (widthPadding + childWidth) * (i);
            int right = left + childWidth;
            int top = childTop;
            int heightHittarea = childHeight + top;
            // When the child nearly fills the height, the bottom becomes childHeight minus top:
            // for height 100 and a 98-tall child, top is clamped from 1 to 6 and the child spans 6
            // to 92.
            if (bottom - heightPadding <= childHeight)
                heightHittarea = childHeight - top;

            child.layout(left, top, right, heightHittarea);
        }
    }
}
