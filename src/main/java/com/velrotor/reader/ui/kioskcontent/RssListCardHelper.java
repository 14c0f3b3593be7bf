/*
 * Sets up a card that shows an RSS list under a category label, giving the card's inner
 * RecyclerView a vertical layout, dividers and a new RssListAdapter. setupCardView must run before
 * updateCardView, which only asks the adapter already set on the holder to redraw. The label click
 * expands the list through the adapter's toggleExpand.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper {

    private LinearLayoutManager mLayoutManager;
    private BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final List<FullRSS> mRssItems;

    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem, List<FullRSS> rssItems) {
        mActivity = activity;
        mProvisional = provisionalItem;
        mRssItems = rssItems;
    }

    /**
     * A non-empty rssList, such as a filtered list, takes priority over the list given to the
     * constructor; expanded and collapsedListener go straight to the new adapter.
     */
    public void setupCardView(final CategoryListCardViewHolder holder, final boolean expanded, OnListCollapsedListener collapsedListener, List<FullRSS> rssList) {
        // The label keeps whatever text the holder already has; only its visibility and background
        // change, with the breaking news color when text is present.
        String s = holder.mCategory.getText().toString();
        if(!TextUtils.isEmpty(s)){
            holder.mCategory.setVisibility(View.VISIBLE);
            holder.mCategory.setText(s);
            holder.mCategory.setBackgroundColor(Application.getVR().getColor(R.color.breaking_news));
        } else {
            holder.mCategory.setVisibility(View.GONE);
        }

        holder.mCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RssListAdapter adapter = (RssListAdapter) holder.mRecyclerView.getAdapter();
                // The check uses the expanded value captured at setup, so clicks only toggle on
                // cards set up collapsed, and each later click toggles again.
                if(adapter != null && !expanded){
                    adapter.toggleExpand();
                }
            }
        });


        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, /*reverseLayout:*/ false);
        holder.mRecyclerView.setLayoutManager(mLayoutManager);

        // vertical divider orientation
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(Application.getAppContext(), 1);
        holder.mRecyclerView.addItemDecoration(itemDecoration);

        // if given a specific list of rss items, i.e. a filtered rss list, use that
        if(rssList != null && rssList.size() > 0) {
            holder.mRecyclerView.setAdapter(new RssListAdapter(mActivity, mProvisional, rssList, expanded, collapsedListener));
        } else {
            holder.mRecyclerView.setAdapter(new RssListAdapter(mActivity, mProvisional, mRssItems, expanded, collapsedListener));
        }
    }

    public void updateCardView(CategoryListCardViewHolder viewHolder){
        // Needs setupCardView to have set an adapter on this holder first.
        viewHolder.mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
