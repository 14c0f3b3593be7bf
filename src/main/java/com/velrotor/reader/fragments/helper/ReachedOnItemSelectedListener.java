package com.velrotor.reader.fragments.helper;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Tells the parent when the selection moves onto the first or last adapter item, swapping the two
 * for reversed reading.
 */
public class ReachedOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final Adapter adapter;
    private final ImageContainerParent parent;
    private final boolean reversed;

    /**
     * -1 until the first selection has been seen.
     */
    private int lastPosition = -1;


    public ReachedOnItemSelectedListener(Adapter adapter, ImageContainerParent parent, boolean reversed) {
        this.adapter = adapter;
        this.parent = parent;
        this.reversed = reversed;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent1, View view, int postion, long id) {
        ImageContainerParent.End end = ImageContainerParent.End.NONE;
        if (lastPosition == -1) {
            // The first selection never counts as reaching an end
        } else if (postion == 0) { // First position of the adapter
            end = ImageContainerParent.End.START;
        } else if (postion == adapter.getCount() - 1) { // Last position of the adapter
            end = ImageContainerParent.End.END;
        }

        // Swap the ends when the images are read in reverse (right to left)
        if (reversed && end != ImageContainerParent.End.NONE) {
            if (end == ImageContainerParent.End.START) {
                end = ImageContainerParent.End.END;
            } else {
                end = ImageContainerParent.End.START;
            }
        }

        // Notify the parent
        if (end != ImageContainerParent.End.NONE) {
            // Adapter items must be ImageContainer. The selected item is passed, whichever end was
            // reached.
            ImageContainer container = (ImageContainer) adapter.getItem(postion);
            parent.reached(end, container);
        }
        // Updated on every selection, so only the very first one is skipped.
        lastPosition = postion;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent1) {

    }
}
