package com.velrotor.reader.model.content;

/**
 * An item of a news feed as the feed lists show it.
 */
public interface RSSListItem {

    String getTitle();

    String getPublished();

    String getPublishedTime();

    String getCategory();

    String getUrl();
}
