package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.RSSListItem;

import java.util.List;

/**
 * The rows of an RSS list: headline, category and publishing time of each item, in the item layout set
 * by the list (a plain text row when none is set).
 */
public class RSSListAdapter extends ArrayAdapter<RSSListItem> {

    private final LayoutInflater inflater;
    private int itemLayout = 0;

    public RSSListAdapter(Activity activity, int textViewResourceId, List<RSSListItem> items) {
        super(activity, textViewResourceId, items);
        inflater = LayoutInflater.from(activity);
    }

    /** Set the layout of a row; 0 means a plain text row. */
    public void setItemLayout(int itemLayout) {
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
        // A recycled row is reused only if it was inflated with the same layout; a missing tag
        // also fails this check.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag(R.id.rss_root_layout))) {
            view = inflater.inflate(layout, parent, false);
            view.setTag(R.id.rss_root_layout, layout);
        }
        RSSListItem item = getItem(position);
        if (item != null) {
            bind(view, item.getTitle(), item.getCategory(), publishedText(item));
        }
        return view;
    }

    /**
     * For example, "Monday" and "14:05" give "Monday 14:05", while "Monday 14:05" and "14:05" stay
     * "Monday 14:05". An empty published text returns the time as it is, which may be null.
     */
    static String publishedText(RSSListItem item) {
        String published = item.getPublished();
        String time = item.getPublishedTime();
        if (published == null || published.length() == 0) {
            return time;
        }
        if (time == null || time.length() == 0 || published.contains(time)) {
            return published;
        }
        return published + " " + time;
    }

    /** Show the texts in the row's headline, category and time views (or the plain row's two texts). */
    static void bind(View view, String title, String category, String subtitle) {
        // The fallback to text1 and text2 lets the default two-line row work; the category has no
        // fallback, so the plain row shows none.
        TextView headline = view.findViewById(R.id.rss_headline);
        if (headline == null) {
            headline = view.findViewById(android.R.id.text1);
        }
        setText(headline, title);
        TextView categoryView = view.findViewById(R.id.rss_category);
        setText(categoryView, category);
        TextView timeView = view.findViewById(R.id.rss_time);
        if (timeView == null) {
            timeView = view.findViewById(android.R.id.text2);
        }
        setText(timeView, subtitle);
    }

    private static void setText(TextView view, String text) {
        // A missing view is skipped, so a layout may leave out any of the three views.
        if (view != null) {
            // Null shows as empty. Empty texts are set to GONE, and visibility is reset on every
            // bind, since rows are recycled.
            view.setText(text == null ? "" : text);
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
