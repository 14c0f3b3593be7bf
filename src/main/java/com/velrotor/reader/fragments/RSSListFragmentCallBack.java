/*
 * Callback for reporting which RSS list item has been selected.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.model.content.RSSListItem;

public interface RSSListFragmentCallBack {
  public void updateItemSelection(final RSSListItem rssItem);
}
