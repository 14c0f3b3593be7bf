/*
 * Declares a single method that receives an RSSImageItem to display.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.model.content.RSSImageItem;

public interface ImageRSSListFragmentDelegate {
    void showDetails(RSSImageItem rssImage);
}
