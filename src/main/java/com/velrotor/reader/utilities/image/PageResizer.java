package com.velrotor.reader.utilities.image;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

import com.velrotor.reader.parsers.GlyphCache;

/**
 * An {@link ImageWorker} for page images: it decodes image files scaled down to a target size and keeps them in a
 * {@link PageCache}, with a {@link GlyphCache} for the pages' vector text.
 */
public class PageResizer extends ImageWorker {

    protected int mTargetImageWidth;
    protected int mTargetImageHeight;

    private PageCache mPageCache;
    private GlyphCache mGlyphCache;

    public PageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
    }

    public PageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public void setImageSize(int width, int height) {
        mTargetImageWidth = width;
        mTargetImageHeight = height;
    }

    /** Gives this worker a page cache (the fragment manager is where a retained cache would live). */
    public void addImageCache(FragmentManager fragmentManager, PageCache.ImageCacheParams cacheParams) {
        mPageCache = new PageCache(cacheParams);
    }

    /** Gives this worker the screen's glyph cache, kept across configuration changes in the fragment manager. */
    public void addGlyphCache(FragmentManager fragmentManager, GlyphCache.GlyphCacheParams cacheParams) {
        mGlyphCache = GlyphCache.getInstance(fragmentManager, cacheParams);
    }

    public PageCache getPageCache() {
        return mPageCache;
    }

    public GlyphCache getGlyphCache() {
        return mGlyphCache;
    }

    @Override
    protected Bitmap getBitmapFromCache(String key) {
        return mPageCache != null ? mPageCache.getBitmapFromMemCache(key) : null;
    }

    @Override
    protected void addBitmapToCache(String key, Bitmap bitmap) {
        if (mPageCache != null) {
            mPageCache.addBitmapToCache(key, bitmap);
        }
    }

    @Override
    public void clearCache() {
        if (mPageCache != null) {
            mPageCache.clearCache();
        }
        if (mGlyphCache != null) {
            mGlyphCache.clearCache();
        }
    }

    @Override
    public void closeCache() {
        if (mPageCache != null) {
            mPageCache.close();
            // After closing, lookups miss and additions are dropped until a new cache is added;
            // the glyph cache is left as it is.
            mPageCache = null;
        }
    }

    /** Decodes the image file named by data, scaled down to about the target size. */
    @Override
    public Bitmap processBitmap(Object data, Object data2) {
        return decodeSampledBitmapFromFile(String.valueOf(data), mTargetImageWidth, mTargetImageHeight);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the header, filling outWidth and outHeight without allocating
        // pixels; the second decode then uses the sample size worked out from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Decodes an image file scaled down to about the requested size, into a bitmap the cache offers for reuse
     * when one fits. The sample size used is left in options.inSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, BitmapFactory.Options options,
            int reqWidth, int reqHeight, PageCache cache) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The decoded bitmap is made mutable because BitmapFactory only reuses a mutable bitmap
        // through inBitmap, so later decodes can reuse this one.
        options.inMutable = true;
        if (cache != null) {
            Bitmap reusable = cache.getBitmapFromReusableSet(options);
            if (reusable != null) {
                options.inBitmap = reusable;
            }
        }
        // When the offered bitmap cannot hold the result, the decoder throws
        // IllegalArgumentException, and the decode is tried again into a new bitmap.
        try {
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (IllegalArgumentException e) {
            // The offered bitmap did not fit
            options.inBitmap = null;
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        }
    }

    /** The largest power of two to divide the image by that keeps it at least as large as asked. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative requested size means no scaling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // For example, a 4000x3000 image asked at 1000x700 gives 2 (2000x1500), then 4 (1000x750),
        // and stops before 8 (500x375), so the result is 4. Both sides stay at least as large as
        // asked. Unknown bounds (-1) never enter the loop and give 1.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
