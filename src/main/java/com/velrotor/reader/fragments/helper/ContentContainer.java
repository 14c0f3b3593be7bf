package com.velrotor.reader.fragments.helper;

import android.content.Context;

/**
 * An image container that also has a subtitle and a text content to show under its image.
 */
public interface ContentContainer extends ImageContainer {

    /**
     * This subtitle is shown under the image together with getContent.
     */
    String getSubTitle(Context context);

    String getContent(Context context);
}
