package com.velrotor.reader.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.velrotor.reader.FullRSSListActivity;
import com.velrotor.reader.R;

/**
 * The home-screen news widget: the headlines of the full RSS feed ({@code url_full_rss}) in a list
 * whose rows {@link FullRSSViewsFactory} makes through {@link FullRSSWidgetService}. A headline opens
 * {@link FullRSSListActivity} on that item (the factory fills in the item), the title opens the list.
 */
public class FullRSSWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent service = new Intent(context, FullRSSWidgetService.class);
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            service.putExtra("com.velrotor.reader.url", context.getString(R.string.url_full_rss));
            // The intent's own URI is set as its data so that each widget id gives a distinct
            // intent. Intent equality ignores extras, so without it all widgets would share one
            // factory.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.full_rss_widget);
            views.setRemoteAdapter(R.id.full_rss_widget_list, service);
            views.setEmptyView(R.id.full_rss_widget_list, R.id.full_rss_widget_empty);

            Intent open = new Intent(context, FullRSSListActivity.class);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code appWidgetId gives each widget its own PendingIntent.
            views.setOnClickPendingIntent(R.id.full_rss_widget_title, PendingIntent.getActivity(context, appWidgetId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // -1 - appWidgetId keeps template codes negative (id 0 gives -1, id 5 gives -6), so
            // they never clash with the title codes. The template is mutable so each row's fill-in
            // intent can add its item.
            views.setPendingIntentTemplate(R.id.full_rss_widget_list, PendingIntent.getActivity(context, -1 - appWidgetId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Makes the list fetch its rows again even when the views are unchanged.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.full_rss_widget_list);
        }
    }
}
