/*
 * Forwards a click on a list item to an ImageContainerParent. The click is forwarded only when a
 * parent is set, the position lies inside the adapter and the item there is an ImageContainer.
 */
package com.velrotor.reader.fragments.helper;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Hands a click on an item of an image container list to its {@link ImageContainerParent}.
 */
public class ImageContainerOnItemClickListener implements AdapterView.OnItemClickListener {

    private final ImageContainerParent parent;
    private final Adapter adapter;

    public ImageContainerOnItemClickListener(ImageContainerParent parent, Adapter adapter) {
        this.parent = parent;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is checked against the adapter given here, not the one on adapterView.
        if (parent != null && position >= 0 && position < adapter.getCount()) {
            Object item = adapter.getItem(position);
            // Items of other types are ignored without a call.
            if (item instanceof ImageContainer) {
                parent.onItemClick((ImageContainer) item);
            }
        }
    }
}
