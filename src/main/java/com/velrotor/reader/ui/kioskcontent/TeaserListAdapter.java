/*
 * Lists a category's teasers and picks each row's layout from the images the teaser has. A list
 * may be collapsed to its first teaser, with an expand/collapse button as the last row. Lists of
 * more than two teasers start collapsed and show the button, unless hideShowArticles is set, which
 * shows every teaser with no button. Teaser rows are bound by an ArticleTeaserCardHelper that
 * hides categories. Pressing the button flips mExpanded, rebinds all rows and, on collapse, passes
 * the first teaser's category to the listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected static final int TEASER_TOP_IMAGE_TYPE = 1;
    protected static final int TEASER_TYPE_LEFT_IMAGE = 2;
    protected static final int TEASER_TYPE_TEXT_ONLY = 3;
    protected static final int EXPAND_COLLAPSE_BUTTON = 4;
    private final OnListCollapsedListener mCollapsedListener;
    private final ArticleTeaserCardHelper mArticleTeaserCardHelper;
    private final List<Teaser> mTeasers;
    private final boolean mShowExpandCollapseButton;
    private final VolatileResources mResources;
    private boolean mExpanded;

    public TeaserListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers, boolean hideShowArticles, OnListCollapsedListener collapsedListener) {
        mTeasers = teasers;
        // Five teasers with hideShowArticles false start collapsed and show the button; two
        // teasers start expanded without it.
        mExpanded = (mTeasers.size() <= 2) || hideShowArticles;
        mShowExpandCollapseButton = (mTeasers.size() > 2) && !hideShowArticles;
        mResources = Application.getVR();
        mArticleTeaserCardHelper = new ArticleTeaserCardHelper(activity, provisional);
        mArticleTeaserCardHelper.setShowCategories(false);
        mCollapsedListener = collapsedListener;
    }

    @Override
    public int getItemCount() {
        // Collapsed with five teasers gives 1 + 1 = 2 rows; expanded gives 5 + 1 = 6; two teasers
        // with no button give 2.
        return (mExpanded ? mTeasers.size() : 1) + (mShowExpandCollapseButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The button is always the last row, so every other position indexes mTeasers directly.
        if (mShowExpandCollapseButton && position == getItemCount() - 1) {
            return EXPAND_COLLAPSE_BUTTON;
        }
        Teaser teaser = mTeasers.get(position);
        // Any landscape or square images give a top image; otherwise a portrait image gives a left
        // image, and no image at all gives text only.
        if (teaser.getLandscapeImage() == null && teaser.getSquareImages() == null) {
            return teaser.getPortraitImage() != null ? TEASER_TYPE_LEFT_IMAGE : TEASER_TYPE_TEXT_ONLY;
        } else {
            return TEASER_TOP_IMAGE_TYPE;
        }
    }

    void toggleExpand() {
        mExpanded = !mExpanded;
        // Rebinds everything, because the row count and the button label both change.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof TeaserCardViewHolder) {
            mArticleTeaserCardHelper.setupArticleCardView(mTeasers.get(position), (TeaserCardViewHolder) holder);
        }

        // The button reads "collapse" when expanded; otherwise it shows the showAllArticles text
        // formatted with the total teaser count, for example 5.
        if (holder instanceof ListButtonViewHolder) {
            ((ListButtonViewHolder) holder).mButton.setText(mExpanded ? mResources.getString(R.string.collapse) : mResources.getString(R.string.showAllArticles, mTeasers.size()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case TEASER_TOP_IMAGE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_top_image, parent, false);
                return new TeaserCardViewHolder(view);

            case TEASER_TYPE_LEFT_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_left_image, parent, false);
                return new TeaserCardViewHolder(view);

            case TEASER_TYPE_TEXT_ONLY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_text_only, parent, false);
                return new TeaserCardViewHolder(view);

            case EXPAND_COLLAPSE_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                ListButtonViewHolder holder = new ListButtonViewHolder(view);
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpand();
                        // toggleExpand has already run, so !mExpanded means the list has just
                        // collapsed; the size check protects get(0).
                        if (!mExpanded && mCollapsedListener != null && mTeasers.size() > 0) {
                            mCollapsedListener.listCollapsed(mTeasers.get(0).getCategory());
                        }
                    }
                });
                return holder;
            default:
                // Unknown view type
                return new TeaserCardViewHolder(null);

        }
    }
}
