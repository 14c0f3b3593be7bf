package com.velrotor.reader.utilities.image;

import android.content.Context;

/**
 * The memory (and folder) cache of the reader's other images (interstitial ads): the same cache as the pages'.
 */
public class ImageCache extends PageCache {

    public ImageCache(ImageCacheParams cacheParams) {
        super(cacheParams);
    }

    /** Where and how much an image cache keeps. */
    public static class ImageCacheParams extends PageCache.ImageCacheParams {

        public ImageCacheParams(Context context, String uniqueName) {
            super(context, uniqueName);
        }
    }
}
