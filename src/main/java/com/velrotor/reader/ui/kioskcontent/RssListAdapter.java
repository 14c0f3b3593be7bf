/*
 * Adapter for an RSS list inside a card, which can be collapsed to one item or expanded to at most
 * twenty. The constructor decides from the item count and the requested state whether the list
 * starts expanded and which footer buttons exist. getItemCount and getItemViewType derive the rows
 * from those flags: RSS items come first, then an optional more-items button, then an optional
 * expand/collapse button. The expand button calls toggleExpand, which recomputes the more-items
 * flag and refreshes everything, and the more-items button opens RssActivity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter<ViewHolder> {
    protected static final int RSS_TYPE = 1;
    protected static final int RSS_TYPE_LEFT_IMAGE = 2;
    protected static final int RSS_TEXT_ONLY_TYPE = 3;
    protected static final int EXPAND_COLLAPSE_BUTTON = 4;
    protected static final int MORE_ITEMS_BUTTON = 5;
    /**
     * Cap on RSS rows shown while expanded; lists longer than this get the more-items button
     * instead.
     */
    private final int mItemsLimit = 20;

    private final List<FullRSS> mRssItems;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private BaseActivity mActivity;
    /**
     * Final, so once shown the expand/collapse button stays after every toggle.
     */
    private final boolean mShowExpandCollapseButton;
    private boolean mShowMoreItemsButton;
    private final RssCardHelper mRssCardHelper;
    private boolean mExpanded;
    private final OnListCollapsedListener mCollapsedListener;
    private final AppResources mResources;

    public RssListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem, List<FullRSS> rssItems, boolean isExpanded, OnListCollapsedListener collapsedListener) {
        mActivity = activity;
        mResources = ContextHolder.Companion.getInstance().appResources;
        mProvisional = provisionalItem;
        mRssItems = rssItems;
        // Lists of two or fewer items are always shown in full and never get an expand/collapse
        // button.
        mExpanded = mRssItems.size() <= 2 || isExpanded;
        mShowExpandCollapseButton = mRssItems.size() > 2 && !isExpanded;
        // For example, 25 items opened collapsed start with no more-items button, and it only
        // appears once toggleExpand expands the list.
        mShowMoreItemsButton = mRssItems.size() > mItemsLimit && isExpanded;
        mCollapsedListener = collapsedListener;
        mRssCardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Button rows sit at the end, so RSS positions 0 up to the first button line up with
        // indices in mRssItems.
        if(mShowExpandCollapseButton && position == getItemCount() - 1){
            return EXPAND_COLLAPSE_BUTTON;
        }

        if(mShowMoreItemsButton && position == getItemCount() - (mShowExpandCollapseButton ? 2 : 1)){
            return MORE_ITEMS_BUTTON;
        }

        FullRSS rssItem = mRssItems.get(position);

        // A null or empty image string gives a text-only row.
        if(rssItem.getImage() != null && rssItem.getImage().length() > 0){
            return getRssCardImageType(rssItem);
        }
        return RSS_TEXT_ONLY_TYPE;
    }

    protected int getRssCardImageType(FullRSS rssItem) {
        FullRSS.ImageSize imageSize = rssItem.getImageSize();
        // A 100x100 image passes since 100 < 110 and gets the left-image layout; a 120x100 image
        // fails the check and gets the full-width layout; a zero or negative size always gets the
        // full-width layout.
        if(imageSize.width > 0 && imageSize.height > 0 && imageSize.width < imageSize.height * 1.1f){
            // if the image is not clearly wider than it is tall
            return RSS_TYPE_LEFT_IMAGE;
        }
        return RSS_TYPE;
    }

    @Override
    public int getItemCount() {
        // Worked case for 25 items opened collapsed: collapsed gives 1 + 1 = 2 rows; after a
        // toggle it gives 20 + 1 more-items + 1 expand = 22 rows. With 10 items it is 2 collapsed
        // and 11 expanded.
        return (mExpanded ? (mRssItems.size() > mItemsLimit ? mItemsLimit + (mShowMoreItemsButton ? 1 : 0) : mRssItems.size()) : 1) + (mShowExpandCollapseButton ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case RSS_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case RSS_TYPE_LEFT_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_left_image, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case RSS_TEXT_ONLY_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_text_only, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case EXPAND_COLLAPSE_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                ListButtonViewHolder listButtonViewHolder = new ListButtonViewHolder(view);
                listButtonViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpand();
                        if(!mExpanded && mCollapsedListener != null){
                            // The listener is only told about collapsing, with the rss string as
                            // the list name; expanding sends nothing.
                            mCollapsedListener.listCollapsed(Application.getVR().getString(R.string.rss));
                        }
                    }
                });
                return listButtonViewHolder;
            case MORE_ITEMS_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_more_items_button, parent, false);
                listButtonViewHolder = new ListButtonViewHolder(view);
                listButtonViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full RSS screen instead of growing this list past the cap.
                        Intent rssIntent = new Intent(mActivity, RssActivity.class);
                        mActivity.startActivity(rssIntent);
                    }
                });
                return listButtonViewHolder;
        }
        return null;
    }

    void toggleExpand() {
        mExpanded = !mExpanded;
        // Must be recomputed on each toggle, since the more-items row only exists while expanded.
        mShowMoreItemsButton = mRssItems.size() > mItemsLimit && mExpanded;
        // A full refresh is used because the row count and the button positions both change.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder instanceof RssCardViewHolder){
            // Uses the position as a list index, which holds only because RSS rows come before any
            // button row.
            mRssCardHelper.setupCardView(mRssItems.get(position), mRssItems, mProvisional, (RssCardViewHolder) holder, false);
        }
        if(holder instanceof ListButtonViewHolder && getItemViewType(position) == EXPAND_COLLAPSE_BUTTON){
            Button button = ((ListButtonViewHolder) holder).mButton;
            // The label shows the action the next click will take.
            button.setText(mExpanded ? mResources.getString(R.string.collapse) : mResources.getString(R.string.show_all_news));
        }
    }
}
