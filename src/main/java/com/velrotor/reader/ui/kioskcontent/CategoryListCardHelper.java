/*
 * Binds one category card: a header showing the category name, coloured from the "category_colors"
 * object in the app settings, above a nested vertical list of that category's teasers. The
 * constructor reads the colour map once. setupCardView runs for each position. It picks the
 * category by index, filters the shared teaser list down to that category and builds a new
 * TeaserListAdapter for the nested list. Tapping the header toggles expansion only when the
 * category has more than two teasers and the card was not created expanded. updateCardView relies
 * on the adapter that setupCardView set on the same holder.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class CategoryListCardHelper {
    private static final String TAG = "CategoryListCardHelper";
    private final List<String> mCategories;
    private final List<Teaser> mTeasers;
    private final ProvisionalKt.ProvisionalItem mProvisional;

    private BaseActivity mActivity;
    private JSONObject mSectionColorsJson;
    private LinearLayoutManager mLayoutManager;


    public CategoryListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<String> categories, List<Teaser> teasers) {

        mActivity = activity;
        mProvisional = provisional;
        mCategories = categories;
        mTeasers = teasers;

        JSONObject settings = AppConfig.getConfig().getSettings();
        mSectionColorsJson = settings.optJSONObject("category_colors");
        // optJSONObject gives null when the key is missing or is not an object. An empty object
        // keeps the later optString lookups working: each returns "", so every card falls back to
        // the grey header.
        if (mSectionColorsJson == null) {
            mSectionColorsJson = new JSONObject();
        }
    }

    public void setupCardView(final int position, final CategoryListCardViewHolder holder, final boolean initiallyExpanded, final OnListCollapsedListener listener) {

        // position must be a valid index into mCategories, otherwise get throws.
        String category = mCategories.get(position);

        if (!TextUtils.isEmpty(category)) {
            holder.mCategory.setVisibility(View.VISIBLE);
            holder.mCategory.setText(category);

            // optString returns "" for a category with no entry, which sends it to the
            // default-colour branch below.
            String colorHex = mSectionColorsJson.optString(category);

            if (!TextUtils.isEmpty(colorHex)) {
                // Color.parseColor throws IllegalArgumentException for a value it cannot parse, so
                // every entry in the colour map must be a valid colour string.
                int color = Color.parseColor(colorHex);

                boolean isDarkColor = UIHelper.isColorDark(color);
                // White text on a dark header, the theme primary colour otherwise, so the name
                // stays readable on the configured background.
                holder.mCategory.setTextColor(isDarkColor ? Color.WHITE : Application.getVR().getColor(R.color.theme_primary));

                holder.mCategory.setBackgroundColor(color);

            } else {
                holder.mCategory.setTextColor(Application.getVR().getColor(R.color.theme_primary));
                holder.mCategory.setBackgroundResource(R.color.lighter_grey);
            }
            L.v(TAG, "Section color for category " + category + " is " + colorHex);
        } else {
            // An empty category hides the header, but its teasers are still filtered and shown
            // below.
            holder.mCategory.setVisibility(View.GONE);
        }

        List<Teaser> teasers = TeaserRepositoryKt.getTeasersByCategory(mTeasers, category);

        // if more than two items in a category, add listener to toggle expanding the list
        if (teasers.size() > 2) {
            holder.mCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    TeaserListAdapter adapter = (TeaserListAdapter) holder.mRecyclerView.getAdapter();
                    // A card created expanded ignores header taps, so its list cannot be collapsed
                    // from here.
                    if (adapter != null && !initiallyExpanded) {
                        adapter.toggleExpand();
                    }
                }
            });
        } else {
            // Holders are reused, so the listener is cleared here; otherwise a header rebound to a
            // small category would keep a toggle set for an earlier, larger one.
            holder.mCategory.setOnClickListener(null);
        }

        // Each bind needs its own layout manager, because one manager cannot serve two
        // RecyclerViews. The field only keeps the most recent one.
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        holder.mRecyclerView.setLayoutManager(mLayoutManager);
        holder.mRecyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), 1));
        holder.mRecyclerView.setAdapter(new TeaserListAdapter(mActivity, mProvisional, teasers, initiallyExpanded, listener));
    }

    public void updateCardView(CategoryListCardViewHolder holder) {
        // getAdapter returns null until setupCardView has set one on this holder, so calling this
        // first throws NullPointerException.
        holder.mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
