package com.velrotor.reader.view.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.storage.OnlineStorage;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Helper class to do bitmap manipulation
 */
public final class BitmapHelper {

    /**
     * Tag for logging
     */
    private static final String TAG = BitmapHelper.class.toString();
    /**
     * Error-message after closing stream
     */
    private static final String ERROR_CLOSING_STREAM = "Exception caught while closing input stream";
    /**
     * The starting colour of the fading gradient
     */
    private static final int START = 0x70000000;
    /**
     * Fully transparent colour
     */
    private static final int TRANSPARENT = 0x00000000;

    /**
     * Private constructor, for method-only classes
     */
    private BitmapHelper() { /* Do nothing, class static only */ }

    /**
     * Load an bitmap stream
     *
     * @param stream to decode the bitmap from
     * @return SoftReference<Bitmap>
     */
    public static SoftReference<Bitmap> loadBitmap(InputStream stream) {
        // At this point we cannot use inTempStorage, and as such use NULL
        return loadBitmap(stream, null, 1);
    }

    /**
     * Load a bitmap from an inputstream
     *
     * @param stream        to decode the bitmap from
     * @param inTempStorage buffer to use while decoding, or null
     * @param inSampleSize  sample size to decode with
     * @return SoftReference<Bitmap>
     */
    public static SoftReference<Bitmap> loadBitmap(InputStream stream, byte[] inTempStorage, int inSampleSize) {
        Options options = new Options();
        options.inTempStorage = inTempStorage;
        options.inSampleSize = inSampleSize;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha, and dithering softens the
        // resulting banding. inScaled false keeps the pixel size independent of screen density.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inScaled = false;
        Bitmap bitmap = null;
        // The stream is closed even if decoding throws. A failed decode still yields a
        // SoftReference, holding null, so callers must check get().
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    L.w(TAG, ERROR_CLOSING_STREAM);
                }
            }
        }
        // A SoftReference may be cleared under memory pressure, so callers take get() straight
        // away.
        return new SoftReference<Bitmap>(bitmap);
    }

    /**
     * Load a bitmap and attempt to scale it
     *
     * @param inputStream from which to read the bitmap
     * @param width       to scale the input to
     * @return A weak reference to the bitmap that was created
     */
    public static WeakReference<Bitmap> loadScaledBitmap(InputStream inputStream, Context context, int width) {
        return loadScaledBitmap(inputStream, context, width, Bitmap.Config.RGB_565, false, 0);
    }

    /**
     * Load a bitmap and attempt to scale it
     *
     * @param inputStream from which to read the bitmap
     * @param width       to scale the input to
     * @return A weak reference to the bitmap that was created
     */
    public static WeakReference<Bitmap> loadScaledBitmap(InputStream inputStream, Context context, int width, int bitmapWidth) {
        return loadScaledBitmap(inputStream, context, width, Bitmap.Config.RGB_565, false, bitmapWidth);
    }

    /**
     * Load a bitmap and attempt to scale it
     *
     * @param inputStream from which to read the bitmap
     * @param context     to access resources
     * @param width       to scale the bitmap to
     * @param config      for the bitmap
     * @param isMutable   whether the resulting bitmap must be mutable
     * @param bitmapWidth width of the source bitmap, or 0 if unknown
     * @return A weak reference to the bitmap that was created
     */
    public static WeakReference<Bitmap> loadScaledBitmap(InputStream inputStream, Context context, int width, Bitmap.Config config, boolean isMutable, int bitmapWidth) {
        // When the source width is known and the sample cap is above 1, the image is downsampled
        // while decoding and then scaled to exactly width. For example, 2000 / 480 gives
        // inSampleSize 4 with a cap of 8, but 2 with a cap of 2. Decode failure or OOM yields a
        // WeakReference holding null.
        Options options = new Options();
        // Disable upscaling
        options.inScaled = false;
        // inMutable exists from Honeycomb on; on earlier versions it is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = isMutable;
        }
        int thumbnailMaxSampleSize = context.getResources().getInteger(R.integer.thumbnail_max_sample_size);
        if (bitmapWidth != 0 && thumbnailMaxSampleSize > 1) {
            options.inScaled = true;
            // Integer division. A source narrower than width gives 0, which the decoder treats as
            // 1.
            options.inSampleSize = bitmapWidth / width;
            if (options.inSampleSize > thumbnailMaxSampleSize) {
                options.inSampleSize = thumbnailMaxSampleSize;
            }
        }
        options.inPreferredConfig = config;
        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError here leaves bitmap null, which leads to an empty reference
            // below.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Do nothing
        }
        WeakReference<Bitmap> bitmapReference = null;
        if (bitmap == null) {
            bitmapReference = new WeakReference<Bitmap>(null);
        } else if (bitmap.getWidth() == width) {
            bitmapReference = new WeakReference<Bitmap>(bitmap);
        } else {
            // Scale the bitmap
            float scale = ((float) width) / bitmap.getWidth();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            try {
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                // copy(config, true) produces the mutable result, and the intermediate scaled
                // bitmap is recycled either way.
                if (isMutable) {
                    try {
                        bitmapReference = new WeakReference<Bitmap>(scaledBitmap.copy(config, true));
                    } finally {
                        scaledBitmap.recycle();
                    }
                } else {
                    bitmapReference = new WeakReference<Bitmap>(scaledBitmap);
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                L.w(TAG, context.getString(R.string.log_warn_oome_caught));
                bitmapReference = new WeakReference<Bitmap>(null);
            } finally {
                // The decoded source is recycled whether scaling succeeded or ran out of memory.
                bitmap.recycle();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        L.w(TAG, ERROR_CLOSING_STREAM);
                    }
                }
            }
        }
        return bitmapReference;
    }

    /**
     * This methods loads just the bitmap size
     *
     * @param bitmapInputStream to extract size from
     * @return a bitmap-factory options object with size of bitmap
     */
    public static Options loadBitmapSize(InputStream bitmapInputStream) {
        Options options = null;
        try {
            options = new Options();
            // Only the dimensions are filled into options. The options object is returned even if
            // decoding fails.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(bitmapInputStream, null, options);
            if (bitmap != null && !bitmap.isRecycled()) {
                // Explicitly reclaim the memory allocated for the bitmap, to hopefully get gc to take place
                // and clear up later.
                bitmap.recycle();
            }
        } finally {
            if (bitmapInputStream != null) {
                try {
                    bitmapInputStream.close();
                } catch (IOException e) {
                    L.w(TAG, ERROR_CLOSING_STREAM);
                }
            }
        }
        return options;
    }

    /**
     * Make a bitmap with a reflection
     *
     * @param resources          used to create the drawable
     * @param originalImage      the image to reflect
     * @param savedReflectionGap the fraction of the image height to reflect
     */
    public static BitmapDrawable createReflectedBitmap(Resources resources, Bitmap originalImage, float savedReflectionGap) {
        // For example, height 200 and savedReflectionGap 0.25 flip the bottom 50 rows into a
        // 250-high ARGB_8888 result. A fraction that rounds down to zero rows makes createBitmap
        // throw. The caller keeps ownership of originalImage.
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // Make a flipping matrix
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        int reflectionGap = (int) (height * savedReflectionGap);
        int reflectionStartY = height - reflectionGap;
        // Get the reflection of the image
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, reflectionStartY, width, reflectionGap, matrix, false);
        // Create a new bitmap with the reflection attached to the original image
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height + reflectionGap, Config.ARGB_8888);
        // Draw the original image on top of the new bitmap
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        // Add reflection gap
        int reflectionGapTopPadding = 4;
        Paint defaultPaint = new Paint();
        // A new ARGB_8888 bitmap starts fully transparent, and this alpha-0 paint leaves the
        // 4-pixel gap that way.
        defaultPaint.setAlpha(TRANSPARENT);
        canvas.drawRect(0, height, width, height + reflectionGapTopPadding, defaultPaint);
        // Add reflection image on top of new bitmap
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGapTopPadding, null);
        // Add fading out to reflection
        Paint paint = new Paint();
        LinearGradient linearGradient = new LinearGradient(0, height + reflectionGapTopPadding, 0, bitmapWithReflection.getHeight() + reflectionGapTopPadding, START, TRANSPARENT, TileMode.CLAMP);
        paint.setShader(linearGradient);
        // DST_IN keeps the pixels already drawn and scales their alpha by the gradient, so the
        // reflection fades from START to transparent going down.
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGapTopPadding, paint);
        // Explicitly reclaim the memory allocated for the reflection bitmap
        reflectionImage.recycle();
        return new BitmapDrawable(resources, bitmapWithReflection);
    }

    /**
     * Apply linear-gradient to bitmap
     */
    public static void createBlackedOutBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        // Both ends are START, so the gradient is uniform. DST_IN scales every pixel's alpha by
        // the same amount, dimming the bitmap in place. The bitmap must be mutable for the Canvas.
        LinearGradient linearGradient = new LinearGradient(0, 0, bitmap.getWidth(), bitmap.getHeight(), START, START, TileMode.CLAMP);
        paint.setShader(linearGradient);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);
    }

    /**
     * Create a bitmap with the given color - this is most useful for dynamically placeholders for images that are loaded over the Internet.
     *
     * @param widthInDp  width in dp
     * @param heightInDp height in dp
     * @param color      of the bitmap
     */
    public static Bitmap createColoredBitmap(Context context, int widthInDp, int heightInDp, int color) {
        return createColoredBitmap(context, widthInDp, heightInDp, color, Config.RGB_565);
    }


    /**
     * Create a bitmap with the given color - this is most useful for dynamically placeholders for images that are loaded over the Internet.
     *
     * @param context     to access resources
     * @param widthInDp   width in dp
     * @param heightInDp  height in dp
     * @param color       of the bitmap
     * @param bitmapQuant bitmap configuration to use
     * @return bitmap that is colored accordingly
     */
    public static Bitmap createColoredBitmap(Context context, int widthInDp, int heightInDp, int color, Config bitmapQuant) {
        int width = UIHelper.calculateDensitySize(context, widthInDp);
        int height = UIHelper.calculateDensitySize(context, heightInDp);
        Bitmap bmp = Bitmap.createBitmap(width, height, bitmapQuant);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        return bmp;
    }

    /**
     * Clear a backing list of bitmaps until all are cleared - or until no more bitmaps are in the list.
     *
     * @param backingList the list to empty, recycling its bitmaps
     */
    public static void clearBitmapList(List<Bitmap> backingList) {
        // Removes entries from the front until the list is empty. Null and already recycled
        // entries are removed without recycling.
        while (!backingList.isEmpty()) {
            Bitmap bmp = backingList.remove(0);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Pick up bitmap in disk cache
     *
     * @param adSource for which to extract image from
     * @return the bitmap of the ad source loaded from storage
     */
    public static Bitmap getBitmapFromStorage(AdSource adSource) {
        // Uses the context-free Storage and reads the debug flag from the application context.
        // Returns null when decoding fails.
        Storage storage = Storage.getStorage();
        String filename = adSource.getLocalFilename();
        InputStream bitmapInputStream = storage.writeFileAndLoad(adSource.getSource(), filename, Application.getAppContext().getResources().getBoolean(R.bool.debug));
        SoftReference<Bitmap> bitmapRef = loadBitmap(bitmapInputStream);
        return bitmapRef.get();
    }

    /**
     * Callback after loading bitmap on a different thread
     */
    public interface CallBack {

        /**
         * Callback when downloading a bitmap
         *
         * @param object to work upon when loaded
         * @param bitmap that was loaded
         */
        public void callBack(Object object, SoftReference<Bitmap> bitmap);
    }

    /**
     * Fetches an image into storage and can notify a CallBack with a key. The context and callback
     * are held softly, so a queued download does not keep them alive. If the context has been
     * collected, nothing is done.
     */
    public static class DownloadImage implements Runnable {

        private final SoftReference<Context> softReference;
        private final SoftReference<CallBack> callBackSoftReference;
        private final String url;
        private final Object object;
        private final String filename;

        /**
         * A constructor for downloading an image and making it available in the online/offline storage
         *
         * @param context  to save the image in
         * @param url      on the web to load into the device-storage
         * @param filename to use when loading the image
         */
        public DownloadImage(Context context, String url, String filename) {
            this(context, url, filename, null, null);
        }


        /**
         * A constructor for downloading an image and making it available in the online/offline storage
         *
         * @param context                 to save the image in
         * @param url                     on the web to load into the device-storage
         * @param filename                to use when loading image
         * @param callBackSoftReference   the {@link CallBack} that is to use when the image is available
         * @param callBackSoftCallBackKey the key that is to be used in {@link CallBack#callBack(Object, SoftReference)}
         */
        public DownloadImage(Context context,
                             String url,
                             String filename,
                             CallBack callBackSoftReference,
                             Object callBackSoftCallBackKey) {
            this.softReference = new SoftReference<Context>(context);
            this.url = url;
            this.filename = filename;
            this.callBackSoftReference = new SoftReference<CallBack>(callBackSoftReference);
            this.object = callBackSoftCallBackKey;
        }

        @Override
        public void run() {
            Context context = softReference.get();
            if (context != null) {
                Storage storage = Storage.getStorage(context);
                InputStream bitmapInputStream = storage.writeFileAndLoad(url, filename, false);
                try {
                    CallBack callBack = callBackSoftReference.get();
                    // A bitmap is decoded only for OnlineStorage. With any other storage, the
                    // callback receives null instead of a reference.
                    if (callBack != null && storage instanceof OnlineStorage) {
                        callBack.callBack(object, BitmapHelper.loadBitmap(bitmapInputStream));
                    } else if (callBack != null) {
                        callBack.callBack(object, null);
                    }
                    if (bitmapInputStream != null) {
                        bitmapInputStream.close();
                    }
                } catch (IOException e) {
                    L.w(TAG, context.getString(R.string.log_warn_closing_stream));
                }
            }
        }
    }
}
