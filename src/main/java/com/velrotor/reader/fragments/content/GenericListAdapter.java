/*
 * Flattens two ArrayAdapters, the group rows and the content rows, into one cached row list that a
 * ListView reads through the BaseAdapter methods. Each setter and notifyDataSetChanged rebuilds
 * that list. Changes made inside the two adapters therefore show only after notifyDataSetChanged
 * is called. Positions index the cached rows, and whether a row can be selected comes from the
 * item's own flag. Setting a context is optional, because getView falls back to the parent's
 * context for colours.
 */
package com.velrotor.reader.fragments.content;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a generic list: each group row followed by the content rows listed under it, then the
 * content rows of no group. Group rows are shown bold and cannot be selected.
 * Made by reflection (the list's content_adapter attribute names it or a subclass).
 */
public class GenericListAdapter extends BaseAdapter {

    /**
     * Used only to resolve row colours; may stay null.
     */
    protected Context context;
    private ArrayAdapter<GenericContentItem> groups;
    private ArrayAdapter<GenericContentItem> content;
    /**
     * Cache derived from groups and content by buildRows; every position-based method reads it.
     */
    private final List<GenericContentItem> rows = new ArrayList<GenericContentItem>();

    public GenericListAdapter() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGroups(ArrayAdapter<GenericContentItem> groups) {
        this.groups = groups;
        buildRows();
    }

    public void setContent(ArrayAdapter<GenericContentItem> content) {
        this.content = content;
        buildRows();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before observers are told, so the redraw sees the new rows.
        buildRows();
        super.notifyDataSetChanged();
    }

    /**
     * Example: groups A (data a) and B (data b), content x(a), y(null), z(b), w(a) give the rows
     * A, x, w, B, z, y.
     */
    private void buildRows() {
        rows.clear();
        // Working copy, so matched items can be removed without touching the content adapter.
        List<GenericContentItem> items = new ArrayList<GenericContentItem>();
        if (content != null) {
            for (int i = 0; i < content.getCount(); i++) {
                items.add(content.getItem(i));
            }
        }
        if (groups != null) {
            for (int g = 0; g < groups.getCount(); g++) {
                GenericContentItem group = groups.getItem(g);
                rows.add(group);
                for (int i = 0; i < items.size(); i++) {
                    GenericContentItem item = items.get(i);
                    // Items are matched with equals on the group row's data. If two group rows
                    // carry equal data, only the first gets the items.
                    if (item.getGroup() != null && item.getGroup().equals(group.getData())) {
                        rows.add(item);
                        // After a removal, i-- keeps the index on the item that moved into this
                        // slot.
                        items.remove(i--);
                    }
                }
            }
        }
        // Ungrouped items, and items whose group matches no group row, follow in their original
        // order.
        rows.addAll(items);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    /** @return the row at the position, or null outside the list. */
    public GenericContentItem getItemAtPosition(int position) {
        return (position >= 0 && position < rows.size()) ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        GenericContentItem item = getItemAtPosition(position);
        return item != null && item.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when no view is given to reuse.
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        GenericContentItem item = getItemAtPosition(position);
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null && item != null) {
            text.setText(item.toString());
            // Set on every call, because a reused view keeps the typeface of its last row.
            text.setTypeface(null, item.isEnabled() ? Typeface.NORMAL : Typeface.BOLD);
        }
        if (item != null) {
            int color = item.getItemColor(context != null ? context : parent.getContext());
            // A colour of 0 leaves the background as it is.
            if (color != 0) {
                view.setBackgroundColor(color);
            }
        }
        return view;
    }
}
