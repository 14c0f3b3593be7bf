/*
 * Caches the child views of a kiosk front-page card item so each is looked up once per holder
 * instead of on every bind. The text, date, image and badge views are searched inside the
 * front-page card view. The quick-articles button, the sections card and the sections list are
 * searched across the whole item view.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

public class FrontPageCardViewHolder extends ViewHolder {

    public final CardView mFrontPageCardView;
    public final TextView mFrontPageText;
    public final TextView mFrontPageDate;
    public final AspectImageView mFrontPageImage;
    public final RelativeLayout mNewBadgeView;
    public final RecyclerView mSectionsRecyclerView;
    public final Button mQuickButtonArticles;
    /**
     * Unlike the other fields this one is not final, so it can be reassigned after construction.
     */
    public CardView mSectionsOverviewCard;


    public FrontPageCardViewHolder(View view) {
        super(view);

        // The card is looked up first because the next four lookups search only inside it; if the
        // layout lacks this id, those calls throw a NullPointerException.
        mFrontPageCardView = view.findViewById(R.id.front_page_card_view_placeholder);

        mFrontPageText = mFrontPageCardView.findViewById(R.id.kiosk_frontpage_text);

        mFrontPageDate = mFrontPageCardView.findViewById(R.id.kiosk_frontpage_date);

        mFrontPageImage = mFrontPageCardView.findViewById(R.id.front_page_image);

        mNewBadgeView = mFrontPageCardView.findViewById(R.id.stub_new_badge);

        mQuickButtonArticles = view.findViewById(R.id.cover_card_quick_button_articles);

        mSectionsOverviewCard = view.findViewById(R.id.sections_overview_card);

        mSectionsRecyclerView = view.findViewById(R.id.sections_recycler_view);

        // The sections list is optional in the layout; when present, a start-gravity snap helper
        // makes each fling settle with an item aligned to the start edge.
        if (mSectionsRecyclerView != null) {
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(mSectionsRecyclerView);
        }

    }
}
