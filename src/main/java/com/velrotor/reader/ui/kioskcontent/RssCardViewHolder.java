/*
 * Looks up an RSS card's views once, in the constructor, for every layout the card can use.
 * mRootLayout is never null because it falls back to the row view. The text and image fields keep
 * whatever findViewById returns for the inflated layout.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * An RSS item card (layouts kiosk_rss_top_image, kiosk_rss_left_image, kiosk_rss_text_only and
 * the RSS list rows). Views a layout lacks are null.
 */
public class RssCardViewHolder extends ViewHolder {

    public final View mRootLayout;
    public final TextView mRssCategory;
    public final TextView mRssHeadline;
    public final TextView mRssTime;
    public final TextView mRssContent;
    public final ImageView mRssImage;

    public RssCardViewHolder(View view) {
        super(view);
        // A layout without rss_root_layout uses the row view itself as its root.
        View root = mView.findViewById(R.id.rss_root_layout);
        mRootLayout = root != null ? root : mView;
        mRssCategory = mView.findViewById(R.id.rss_category);
        mRssHeadline = mView.findViewById(R.id.rss_headline);
        mRssTime = mView.findViewById(R.id.rss_time);
        mRssContent = mView.findViewById(R.id.rss_content);
        mRssImage = mView.findViewById(R.id.rss_image);
    }
}
