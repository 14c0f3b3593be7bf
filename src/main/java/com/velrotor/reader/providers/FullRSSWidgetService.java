package com.velrotor.reader.providers;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service of the news widget ({@link FullRSSWidgetProvider}): gives the widget's list its rows
 * through a {@link FullRSSViewsFactory} made from the intent the provider sends (the feed url and any
 * items already known).
 */
public class FullRSSWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory gets the application context and the provider's intent, which carries the
        // feed url and the widget id.
        return new FullRSSViewsFactory(getApplicationContext(), intent);
    }
}
