package com.velrotor.reader.utilities.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.velrotor.reader.utilities.L;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The cache of rendered pages: bitmaps in memory, files in a cache folder of the app, and a set of
 * bitmaps that can be reused for decoding the next page.
 */
public class PageCache {

    private static final String TAG = PageCache.class.toString();

    private final ImageCacheParams mCacheParams;

    private LruCache<String, Bitmap> mMemoryCache;

    private final Set<SoftReference<Bitmap>> mReusableBitmaps =
            Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

    public PageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        if (cacheParams.initDiskCacheOnCreate) {
            initDiskCache();
        }
    }

    /** Makes the cache folder. */
    public void initDiskCache() {
        File dir = mCacheParams.diskCacheDir;
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            L.w(TAG, "Could not create page cache folder " + dir);
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /** Offers a bitmap that is no longer shown for decoding the next page into. */
    public void addBitmapToReusableSet(Bitmap bitmap) {
        if (bitmap != null && bitmap.isMutable()) {
            mReusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Takes a kept bitmap that a decode with these options (inSampleSize and outWidth/outHeight set) can draw into,
     * or null.
     */
    public Bitmap getBitmapFromReusableSet(android.graphics.BitmapFactory.Options options) {
        synchronized (mReusableBitmaps) {
            java.util.Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap item = iterator.next().get();
                if (item == null || !item.isMutable() || item.isRecycled()) {
                    iterator.remove();
                } else if (canUseForInBitmap(item, options)) {
                    iterator.remove();
                    return item;
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, android.graphics.BitmapFactory.Options options) {
        int sampleSize = Math.max(1, options.inSampleSize);
        int width = options.outWidth / sampleSize;
        int height = options.outHeight / sampleSize;
        int bytesPerPixel = candidate.getConfig() == Bitmap.Config.RGB_565 || candidate.getConfig() == Bitmap.Config.ARGB_4444 ? 2
                : candidate.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
        return (long) width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }

    /** Empties the memory cache and deletes the cached files. */
    public void clearCache() {
        mMemoryCache.evictAll();
        mReusableBitmaps.clear();
        deleteContents(mCacheParams.diskCacheDir);
    }

    public void close() {
        mMemoryCache.evictAll();
        mReusableBitmaps.clear();
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                L.w(TAG, "Could not delete cached file " + file);
            }
        }
    }

    /**
     * Where and how much a page cache keeps.
     */
    public static class ImageCacheParams {

        public File diskCacheDir;

        public int memCacheSize = 5 * 1024; // kilobytes

        public int diskCacheSize = 10 * 1024 * 1024; // bytes

        public boolean initDiskCacheOnCreate = false;

        public ImageCacheParams(Context context, String uniqueName) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            diskCacheDir = new File(base, uniqueName);
        }

        /** Gives the memory cache this share (0.01 to 0.8) of the app's memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
