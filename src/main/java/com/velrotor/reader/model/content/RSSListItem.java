package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * An item of a news feed as the feed lists show it.
 */
public interface RSSListItem extends Serializable {

    /**
     * Items are Serializable, so what implementations hold must be serializable too.
     */
    String getTitle();

    String getPublished();

    String getPublishedTime();

    String getCategory();

    String getUrl();
}
