package com.velrotor.reader.fragments.helper;

import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Tells an {@link ImageContainerParent} when a scrolled list has reached its first or last item,
 * like {@link ReachedOnItemSelectedListener} does for selections.
 */
public class ReachedOnScrollListener implements AbsListView.OnScrollListener {

    private final Adapter adapter;
    private final ImageContainerParent parent;
    private final boolean reversed;

    private ImageContainerParent.End lastEnd = ImageContainerParent.End.NONE;
    /**
     * This is set on the first non-idle scroll state and never cleared, so onScroll calls that
     * come before any scrolling are ignored.
     */
    private boolean scrolled = false;

    public ReachedOnScrollListener(Adapter adapter, ImageContainerParent parent, boolean reversed) {
        this.adapter = adapter;
        this.parent = parent;
        this.reversed = reversed;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            scrolled = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!scrolled || totalItemCount == 0 || adapter.getCount() == 0) {
            // Laying out the list is not reaching an end
            return;
        }
        ImageContainerParent.End end = ImageContainerParent.End.NONE;
        int position = -1;
        // The end is tested first, so when every item fits on screen, END wins over START.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            end = ImageContainerParent.End.END;
            // This keeps the position inside the adapter; for example, 12 list items over 10
            // adapter items give position 9.
            position = Math.min(totalItemCount, adapter.getCount()) - 1;
        } else if (firstVisibleItem == 0) {
            end = ImageContainerParent.End.START;
            position = 0;
        }

        // Swap the ends when the items are read in reverse
        if (reversed && end != ImageContainerParent.End.NONE) {
            end = end == ImageContainerParent.End.START ? ImageContainerParent.End.END : ImageContainerParent.End.START;
        }

        // Tell the parent once each time an end is reached
        if (end != lastEnd) {
            lastEnd = end;
            if (end != ImageContainerParent.End.NONE) {
                Object item = adapter.getItem(position);
                // Items that are not image containers are reported as null.
                parent.reached(end, item instanceof ImageContainer ? (ImageContainer) item : null);
            }
        }
    }
}
