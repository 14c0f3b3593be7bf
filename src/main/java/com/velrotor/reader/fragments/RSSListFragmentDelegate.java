/*
 * Callback that receives one RSSListItem whose details are to be shown.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.model.content.RSSListItem;

public interface RSSListFragmentDelegate {
    void showDetails(RSSListItem rssListItem);
}
