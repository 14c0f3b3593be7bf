/*
 * Looks up the views of a video card once, when the holder is made, so binding code can fill the
 * thumbnail, title and description without searching the layout again.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * A YouTube video card (layout kiosk_youtube).
 */
public class VideoCardViewHolder extends ViewHolder {

    public final View mYoutubeCardViewPlaceHolder;
    public final ImageView mYouTubeThumbnailView;
    public final TextView titleView;
    public final TextView descriptionView;

    public VideoCardViewHolder(View view) {
        super(view);
        View placeHolder = mView.findViewById(R.id.youtube_card_view_placeholder);
        // If the layout has no placeholder id, the root stands in, so this field is never null.
        mYoutubeCardViewPlaceHolder = placeHolder != null ? placeHolder : mView;
        mYouTubeThumbnailView = mView.findViewById(R.id.youtube_thumbnail);
        titleView = mView.findViewById(R.id.youtube_title);
        descriptionView = mView.findViewById(R.id.youtube_description);
    }
}
