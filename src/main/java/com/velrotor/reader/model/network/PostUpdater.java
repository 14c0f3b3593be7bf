package com.velrotor.reader.model.network;

/**
 * A screen part that redraws what has changed (newly downloaded pages and covers) when asked, for
 * example once a scrolling list comes to rest ({@link ScrollHandler}).
 */
public interface PostUpdater {

    /**
     * Called each time a redraw of the changed parts is wanted.
     */
    void postUpdate();
}
