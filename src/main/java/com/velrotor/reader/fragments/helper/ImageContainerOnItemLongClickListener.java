/*
 * Turns a long click on a list row into a call on the parent with that row's ImageContainer, which
 * is looked up through the adapter by position.
 */
package com.velrotor.reader.fragments.helper;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Hands a long click on an item of an image container list to its {@link ImageContainerParent}.
 */
public class ImageContainerOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final ImageContainerParent parent;
    private final Adapter adapter;

    public ImageContainerOnItemLongClickListener(ImageContainerParent parent, Adapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null parent, a position outside the adapter, or an item that is not an ImageContainer
        // returns false, so the long click is left unconsumed.
        if (parent != null && position >= 0 && position < adapter.getCount()) {
            Object item = adapter.getItem(position);
            if (item instanceof ImageContainer) {
                return parent.onItemLongClick((ImageContainer) item);
            }
        }
        return false;
    }
}
