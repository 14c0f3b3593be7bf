/*
 * Keeps the header of the section that owns the top visible row drawn over the list's top edge. A
 * scroll listener installed at construction recomputes the pinned header on every scroll, then
 * forwards the event to the caller's listener. dispatchDraw paints the cached header after the
 * rows. The header view is rebuilt only when its position changes, and only adapters implementing
 * the nested interface get anything pinned.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay at the top while their section scrolls by: the header of the first visible
 * row's section is drawn over the list's top.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that tells which of its view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Receives values from getItemViewType; returning true marks rows of that type as section
         * headers.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener clientScrollListener;
    private View pinnedView;
    /**
     * A value of -1 means nothing is pinned, and it is reset together with pinnedView.
     */
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This goes through super's setter because the override below only stores the caller's
        // listener; the internal listener must be the one the list calls.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (clientScrollListener != null) {
                    clientScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedView(firstVisibleItem);
                if (clientScrollListener != null) {
                    clientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The listener is told of scrolling after the pinned header has followed it. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        clientScrollListener = listener;
    }

    private void updatePinnedView(int firstVisibleItem) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0 || firstVisibleItem < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
        // Clamped to the last index in case the first visible position runs past the adapter's
        // count.
        int position = Math.min(firstVisibleItem, adapter.getCount() - 1);
        // Walks back from the first visible row to the nearest header; with headers at 0 and 5 and
        // row 7 on top, row 5 is pinned.
        while (position >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
            position--;
        }
        // Rows above the first header belong to no section, so nothing is pinned.
        if (position < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (position != pinnedPosition || pinnedView == null) {
            // Built without a convertView, the header is not a child of the list, so it is
            // measured and laid out here by hand.
            View view = adapter.getView(position, null, this);
            // Its width matches the list's content width, and its height is left to the header's
            // own measured size.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = position;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // When the top row is not the header itself, the section's header is drawn over it at the
        // padded top.
        if (pinnedView != null && getFirstVisiblePosition() != pinnedPosition) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            pinnedView.draw(canvas);
            canvas.restore();
        } else if (pinnedView != null && getChildCount() > 0 && getChildAt(0).getTop() < 0) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
