package com.velrotor.reader.fragments.content;

import android.util.Pair;
import android.widget.ArrayAdapter;

/**
 * Told by a content loader's updater when new data is loaded: the groups and the content items.
 */
public interface DataLoadedCallback {

    /**
     * First holds the group rows, second holds the content rows, as getContentList returns them.
     */
    void dataUpdated(Pair<ArrayAdapter<GenericContentItem>, ArrayAdapter<GenericContentItem>> pair);
}
