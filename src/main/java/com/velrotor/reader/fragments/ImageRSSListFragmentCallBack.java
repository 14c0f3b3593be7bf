/*
 * Declares what a host activity must implement; the RSS image list fragment throws
 * ClassCastException for any other host.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.model.content.RSSImageItem;

public interface ImageRSSListFragmentCallBack {

    void setRSSImageItem(RSSImageItem rssImageItem);

    RSSImageItem getRSSImageItem();

    void updateShownItem(RSSImageItem rssImageItem);

    void networkError();

}
