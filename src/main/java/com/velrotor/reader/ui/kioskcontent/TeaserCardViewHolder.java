/*
 * Looks up an article teaser card's views once, in the constructor. The same holder serves the
 * top-image, left-image, text-only and list-item layouts. mRootLayout falls back to the row view,
 * so it is never null. The other fields keep what findViewById returns for the inflated layout.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * An article teaser card (layouts kiosk_teaser_top_image, kiosk_teaser_left_image,
 * kiosk_teaser_text_only, kiosk_teaser_list_item). Views a layout lacks are null.
 */
public class TeaserCardViewHolder extends ViewHolder {

    public final View mRootLayout;
    public final View mArticleTextLayout;
    public final TextView mArticleCategory;
    public final TextView mArticleHeadline;
    public final TextView mArticleSubTitle;
    public final TextView mArticleContent;
    public final TextView mArticlePageNumber;
    public final ImageView mArticleImage;

    public TeaserCardViewHolder(View view) {
        super(view);
        // A layout without teaser_root_layout uses the row view itself as its root.
        View root = mView.findViewById(R.id.teaser_root_layout);
        mRootLayout = root != null ? root : mView;
        mArticleTextLayout = mView.findViewById(R.id.teaser_text_layout);
        mArticleCategory = mView.findViewById(R.id.teaser_category);
        mArticleHeadline = mView.findViewById(R.id.teaser_headline);
        mArticleSubTitle = mView.findViewById(R.id.teaser_subtitle);
        mArticleContent = mView.findViewById(R.id.teaser_content);
        mArticlePageNumber = mView.findViewById(R.id.teaser_page_number);
        mArticleImage = mView.findViewById(R.id.teaser_image);
    }
}
