/*
 * Supplies the rows of a collection widget through RemoteViewsFactory. The constructor seeds the
 * list from numbered item extras on the launching intent. onDataSetChanged replaces the list with
 * items loaded either from the full-RSS source at the intent's url or from plain RSS items, chosen
 * by a boolean resource. getViewAt builds a row showing time and headline and attaches a fill-in
 * intent carrying the item. getViewAt and getLoadingView both need the context that onDestroy
 * clears.
 */
package com.velrotor.reader.providers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FullRSSViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = FullRSSViewsFactory.class.toString();

    private List<RSSListItem> items = new ArrayList<RSSListItem>();

    private Context context;

    private final String url;

    public FullRSSViewsFactory(Context context, Intent intent) {
        this.context = context;
        url = intent.getStringExtra("com.velrotor.reader.url");

        int i = 0;
        // Reads keys ending in 0, 1, 2 and so on, stopping at the first missing index; with extras
        // 0, 1 and 3, only two items are loaded.
        while (intent.getSerializableExtra("com.velrotor.reader.fragments.rss_list_item" + i) != null) {
            RSSListItem item = (RSSListItem) intent.getSerializableExtra("com.velrotor.reader.fragments.rss_list_item" + i);
            items.add(item);
            i++;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        try {
            List<? extends RSSListItem> downloadedItems;
            // The url is only used on the full-RSS path.
            if (context.getResources().getBoolean(R.bool.full_rss_enabled)) {
                downloadedItems = FullRSS.getFullRSSItems(context, url).getFullRSSItems();
            } else {
                downloadedItems = RSSItem.getRSSItems(context);
            }
            // Clearing happens only after loading succeeded, so an IOException keeps the previous
            // items, at first those from the intent.
            items.clear();
            items.addAll(downloadedItems);
        } catch (IOException e) {
            L.d(TAG, context.getString(R.string.log_no_full_rss_item));
        }
    }

    @Override
    public void onDestroy() {
        context = null;
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RSSListItem item = items.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.full_rss_list_item);

        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The key has no index suffix, unlike the constructor's keys; the cast throws
        // ClassCastException if an item's class is not Serializable.
        bundle.putSerializable("com.velrotor.reader.fragments.rss_list_item", (java.io.Serializable) item);
        intent.putExtras(bundle);
        // The fill-in intent is merged into the click template the widget host set for the
        // collection, and only for the headline view.
        row.setOnClickFillInIntent(R.id.headline, intent);

        row.setTextViewText(R.id.time, item.getPublishedTime());
        row.setTextViewText(R.id.headline, item.getTitle());
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.full_rss_list_item);
        row.setTextViewText(R.id.headline, context.getString(R.string.loading_data));
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so a row's ID follows its index after onDataSetChanged
        // reorders items.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
