package com.velrotor.reader.fragments.helper;

import android.content.Context;

import com.velrotor.reader.model.Bitmaps;

/**
 * Something shown with an image that is fetched online and kept locally.
 */
public interface ImageContainer {

    /**
     * This is where the image named by filename is fetched from; getLocalLocation gives where it
     * is kept.
     */
    String getOnlineLocation(Context context, Bitmaps filename);

    String getLocalLocation(Context context, Bitmaps filename);

    String getTitle(Context context);
}
