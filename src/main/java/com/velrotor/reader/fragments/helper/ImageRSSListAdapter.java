/*
 * Builds each row of an image RSS list by inflating the current layout, filling its texts through
 * RSSListAdapter.bind and loading the item's image with Glide. Each row is tagged with the layout
 * it was inflated from, under R.id.rss_root_layout, so a call to setItemLayout makes rows be
 * inflated again.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.RSSImageItem;

import java.util.List;

/**
 * The rows of an image RSS list: image, title, category and description of each item, in the item
 * layout set by the list (a plain text row when none is set).
 */
public class ImageRSSListAdapter extends ArrayAdapter<RSSImageItem> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private int itemLayout = 0;

    public ImageRSSListAdapter(Activity activity, int textViewResourceId, List<RSSImageItem> items) {
        super(activity, textViewResourceId, items);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /** Set the layout of a row; 0 means a plain text row. */
    public void setItemLayout(int itemLayout) {
        // Only a real change calls notifyDataSetChanged, so setting the same layout again does not
        // redraw the list.
        if (this.itemLayout != itemLayout) {
            this.itemLayout = itemLayout;
            notifyDataSetChanged();
        }
    }

    public int getItemLayout() {
        return itemLayout != 0 ? itemLayout : android.R.layout.simple_list_item_2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int layout = getItemLayout();
        // A recycled row is reused only when its tag holds the same layout id, because a row from
        // an earlier layout lacks the expected views. Integer.valueOf boxes the id so equals can
        // compare it with the boxed tag.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag(R.id.rss_root_layout))) {
            view = inflater.inflate(layout, parent, false);
            view.setTag(R.id.rss_root_layout, layout);
        }
        RSSImageItem item = getItem(position);
        if (item != null) {
            RSSListAdapter.bind(view, item.getTitle(), item.getCategory(), item.getDescription());
            ImageView imageView = view.findViewById(R.id.rss_image);
            if (imageView != null) {
                String imageUrl = item.getImageUrl();
                // A null or empty URL hides the image view, and any other URL shows it again,
                // because a recycled row may still have it hidden.
                if (imageUrl == null || imageUrl.length() == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(imageUrl).into(imageView);
                }
            }
        }
        return view;
    }
}
