/*
 * Looks up the card, header text and nested list of one category card once by id, so that
 * CategoryListCardHelper can bind them on every reuse without searching the layout again.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

public class CategoryListCardViewHolder extends ViewHolder {
    final CardView mCardView;
    final TextView mCategory;
    final RecyclerView mRecyclerView;

    public CategoryListCardViewHolder(View itemView) {
        super(itemView);
        mCardView = (CardView) itemView.findViewById(R.id.category_list_card);
        mCategory = (TextView) itemView.findViewById(R.id.category);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.category_list_recycler_view);
    }
}
