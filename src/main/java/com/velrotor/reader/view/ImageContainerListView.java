/*
 * List of image containers that holds thumbnail updates back while it scrolls. It installs its own
 * scroll listener through super, records the scroll state, and calls postUpdater.postUpdate when
 * scrolling stops; canUpdateUI reports true only while the list is idle. A listener set from
 * outside is kept aside and called after the list has noted each event.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velrotor.reader.fragments.helper.ImageContainerView;
import com.velrotor.reader.model.network.PostUpdater;

/**
 * The list of archive search results (a list of image containers): its thumbnails are updated once the list has
 * come to rest.
 */
public class ImageContainerListView extends ListView implements ImageContainerView {

    private PostUpdater postUpdater;
    private OnScrollListener clientScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ImageContainerListView(Context context) {
        super(context);
        init();
    }

    public ImageContainerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageContainerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calling super bypasses the override below, which only stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
                // Updates held back during the scroll are asked for once the list comes to rest.
                if (newState == SCROLL_STATE_IDLE && postUpdater != null) {
                    postUpdater.postUpdate();
                }
                if (clientScrollListener != null) {
                    clientScrollListener.onScrollStateChanged(view, newState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (clientScrollListener != null) {
                    clientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The listener is told of scrolling after this list has noted it. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Not handed to the ListView; the internal listener forwards each event to it.
        clientScrollListener = listener;
    }

    @Override
    public boolean canUpdateUI() {
        return scrollState == OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void setPostUpdater(PostUpdater postUpdater) {
        this.postUpdater = postUpdater;
    }
}
