package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items are grouped under headers that stick to the top of the list while their group
 * scrolls. Items with the same header id share one header; a negative id means no header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /** The id of the header of the item at {@code position}, or a negative value for none. */
    long getHeaderId(int position);

    /**
     * Makes the view holder of one header.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Binds the header belonging to the item at position.
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * Same signature as RecyclerView.Adapter's, so an implementing adapter satisfies it with its
     * own count.
     */
    int getItemCount();
}
