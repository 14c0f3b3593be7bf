package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.R;

/**
 * The last cell of the issue grid, shown while older issues load (layout kiosk_loading_more_item).
 */
public class LoadingMoreViewHolder extends ViewHolder {

    public final View mLoadingMoreContentLayout;

    public LoadingMoreViewHolder(View view) {
        super(view);
        // Falls back to the card's root, so mLoadingMoreContentLayout is never null, even on a
        // placeholder holder.
        View layout = mView.findViewById(R.id.loading_more_content_layout);
        mLoadingMoreContentLayout = layout != null ? layout : mView;
    }
}
