/*
 * Looks up the demo issue card's views once, in the constructor, so binding code can reach them
 * through final fields. Every lookup searches mView, the row view held by ViewHolder. mDemoCard
 * falls back to that row view when the layout has no demo_card view. The other fields are simply
 * null for views the layout lacks.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

/**
 * The card offering the demo issue (layout demo_issue_card).
 */
public class DemoCardViewHolder extends ViewHolder {

    public final View mDemoCard;
    public final AspectImageView mImageView;
    public final TextView mTextView;
    public final ImageView mFreeDownloadImageView;
    public final TextView mFreeDownloadTextView;
    public final Button mHideButton;
    public final Button mOpenButton;

    public DemoCardViewHolder(View view) {
        super(view);
        // If the layout has no demo_card wrapper, the whole row acts as the card, so mDemoCard is
        // never null.
        View card = mView.findViewById(R.id.demo_card);
        mDemoCard = card != null ? card : mView;
        mImageView = mView.findViewById(R.id.demo_card_image);
        mTextView = mView.findViewById(R.id.demo_card_text);
        mFreeDownloadImageView = mView.findViewById(R.id.demo_card_free_download_image);
        mFreeDownloadTextView = mView.findViewById(R.id.demo_card_free_download_text);
        mHideButton = mView.findViewById(R.id.demo_card_hide_button);
        mOpenButton = mView.findViewById(R.id.demo_card_open_button);
    }
}
