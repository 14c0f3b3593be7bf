package com.velrotor.reader.fragments.helper;

import com.velrotor.reader.model.network.PostUpdater;

/**
 * A view that shows image containers through an adapter.
 */
public interface ImageContainerView {

    /**
     * @return true when the view may be updated now (it is not scrolling or flinging).
     */
    boolean canUpdateUI();

    /**
     * Set who is told when the view has stopped and may be updated.
     */
    void setPostUpdater(PostUpdater postUpdater);
}
