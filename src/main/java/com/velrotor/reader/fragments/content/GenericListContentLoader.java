package com.velrotor.reader.fragments.content;

import android.content.Context;
import android.util.Pair;
import android.widget.ArrayAdapter;

/**
 * Loads the rows of a generic list (named by the list's content_loader attribute, made by reflection).
 */
public interface GenericListContentLoader {

    /**
     * Load the rows (called off the main thread).
     *
     * @return the group rows and the content rows.
     */
    Pair<ArrayAdapter<GenericContentItem>, ArrayAdapter<GenericContentItem>> getContentList(Context context);

    /**
     * @return a job that loads fresh data and hands it to the callback, or null when there is no updater.
     */
    Runnable getDataUpdater(DataLoadedCallback callback, Context context);

    /** @return the message shown when there is no content, or 0 for none. */
    int getNoDataMessageId();

    /** @return true if the list offers its update menu item. */
    boolean updaterEnabled(Context context);
}
