package com.velrotor.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The rows of {@link ShareDialog}'s app picker: each sharing app's icon and name, in the given row layout
 * ({@code android.R.id.icon} and {@code android.R.id.text1}).
 */
public class ChooserArrayAdapter extends ArrayAdapter<ShareDialog.ShareProvider> {

    private final int mResource;

    public ChooserArrayAdapter(Context context, int resource, List<ShareDialog.ShareProvider> shareProviders) {
        // text1 is passed on so the base adapter's own views also put each item's text in that
        // field.
        super(context, resource, android.R.id.text1, shareProviders);
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are reused; name and icon are set on every call, so a reused row shows nothing
        // stale.
        View view = convertView != null
                ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        ShareDialog.ShareProvider provider = getItem(position);

        TextView name = view.findViewById(android.R.id.text1);
        // A row layout lacking either id just leaves that part out.
        if (name != null) {
            name.setText(provider != null ? provider.mAppName : "");
        }
        ImageView icon = view.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(provider != null ? provider.mIcon : null);
        }
        return view;
    }
}
