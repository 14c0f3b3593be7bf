/*
 * Turns a page description into one bitmap sized for the target width and height held by
 * PageResizer. The public processBitmap override receives a '+'-separated list of image files and
 * an optional matching list of vector files; each image is loaded from Storage, decoded with
 * downsampling, scaled to fit, and overlaid with cached glyphs when a vector file is named.
 * Several images are drawn side by side into one RGB_565 bitmap, and out-of-memory failures are
 * retried at half scale.
 */
package com.velrotor.reader.utilities.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.velrotor.reader.R;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PageFetcher extends PageResizer {

    private static final String TAG = "PageFetcher";

    /**
     * Joins several file names in one string; it is split as a regular expression, so it is
     * escaped with a backslash before use.
     */
    public static final String IMAGE_FILENAME_SEPARATOR = "+";

    /**
     * Shared paint with anti-aliasing, bitmap filtering and dithering, used when drawing page
     * bitmaps into the combined canvas.
     */
    private Paint bitmapPaint;

    private Storage storage;
    private boolean debug;

    private Context mContext;

    public PageFetcher(final Context context, final int width, final int height) {
        super(context, width, height);
        init(context);
    }

    public PageFetcher(final Context context, final int width) {
        super(context, width);
        init(context);
    }

    private void init(final Context context) {
        mContext = context;
        this.storage = Storage.getStorage(mContext);
        this.debug = context.getResources().getBoolean(R.bool.debug);
        if( bitmapPaint == null){
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
        }
    }



    private Bitmap processBitmap(String image_filename_images, String image_filename_vectors){
        Bitmap target = null;
        if(image_filename_images == null || image_filename_images.length() == 0){
            return target;
        }

        // For example "p1.jpg+p2.jpg" yields two entries; the backslash keeps + from acting as a
        // regex quantifier.
        final String[] images = image_filename_images.split("\\" + IMAGE_FILENAME_SEPARATOR);
        final String[] vectors;
        // Compared with the text "null" because the public overload turns a null argument into
        // that string via String.valueOf.
        if(image_filename_vectors == null || image_filename_vectors.equals("null")){
            vectors = null;
        }else{
            vectors = image_filename_vectors.split("\\" + IMAGE_FILENAME_SEPARATOR);
        }
        Bitmap[] bitmaps = null;
        float scale = 1f;
        int total_width = 0;

        try {
            bitmaps = getBitmaps(images,vectors, scale);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the whole set is loaded again at half scale; an error in that
            // second pass is not caught here.
            recycleBitmaps(bitmaps);
            // Too large bitmaps, try again with scale = scale / 2
            bitmaps = getBitmaps(images,vectors, scale / 2);
        }

        // If any single image failed to load, the whole page yields null; the widths of the others
        // are summed for the combined bitmap.
        for(int i = 0; i < bitmaps.length; i++){
            if(bitmaps[i] == null){
                return target;
            }
            total_width += bitmaps[i].getWidth();
        }
        if(bitmaps.length == 1){
            // A single image is returned as loaded, without copying into a new bitmap.
            target = bitmaps[0];
        }else{
            target = getCombinedBitmap(bitmaps, total_width, 1f);
        }
        return target;
    }

    private void recycleBitmaps(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                }
            }
        }
    }

    /**
     * Loads each image with the vector file at the same index, so vectors, when present, must have
     * at least as many entries as images.
     */
    private Bitmap[] getBitmaps(String[] images, String[] vectors, float scale) {
        final Bitmap[] bitmaps = new Bitmap[images.length];
        for (int i = 0; i < images.length; i++) {
            final String image_filename_image = images[i];
            final String image_filename_vector;
            if(vectors != null){
                image_filename_vector = vectors[i];
            }else{
                image_filename_vector = null;
            }
            bitmaps[i] = getBitmap(image_filename_image, image_filename_vector, scale);
        }
        return bitmaps;
    }

    /**
     * Output width is the sum of the source widths and height that of the first source, both times
     * scale; each source is recycled right after it is drawn.
     */
    private Bitmap getCombinedBitmap(Bitmap[] bitmaps, int unscaled_total_width, float scale) {
        Bitmap combined_bitmap;
        int height;

        try {

            height = (int) (bitmaps[0].getHeight() * scale);
            int total_width = (int) (unscaled_total_width * scale);
            combined_bitmap = Bitmap.createBitmap(total_width, height, Bitmap.Config.RGB_565);
            final Canvas combined_canvas = new Canvas(combined_bitmap);
            int x_axis_offset = 0;

            for (int i = 0; i < bitmaps.length; i++) {
                Matrix matrix = new Matrix();
                if (scale < 1f) {
                    matrix.setScale(scale, scale);
                }
                // preTranslate applies the offset before the scale, so offsets stay in unscaled
                // pixels: with two 600-pixel-wide sources at scale 0.5, the second is drawn from x
                // = 300.
                matrix.preTranslate(x_axis_offset, 0);
                final Bitmap current_bitmap = bitmaps[i];
                combined_canvas.drawBitmap(current_bitmap, matrix, bitmapPaint);
                x_axis_offset += current_bitmap.getWidth();
                current_bitmap.recycle();
            }

        } catch (OutOfMemoryError e) {
            L.w(TAG, "OutOfMemoryError in combining bitmaps: " + e.getMessage(), e);
            L.ga(e);
            // Only the first failure at full scale is retried; a failure at 0.5 returns null.
            if (scale >= 1f) {
                // Retry with scale set to half size...
                return getCombinedBitmap(bitmaps, unscaled_total_width, 0.5f);
            }
            return null;
        }
        return combined_bitmap;
    }

    /**
     * Decodes one file with downsampling, scales it to fit inside the target box while keeping its
     * aspect ratio, multiplies that by the caller's scale, and draws glyphs from the named vector
     * file over the result.
     */
    private Bitmap getBitmap(final String image_filename_file, String image_filename_vectors, float scale) throws OutOfMemoryError{
        Bitmap target;
        FileInputStream inputStream = null;
        FileDescriptor fd = null;

        // First determine size of bitmap
        final BitmapFactory.Options options = new BitmapFactory.Options();

        float extra_scale = 1f;
        int sample_size = 1;

        try {

            inputStream = storage.loadFile(image_filename_file, debug);
            if (inputStream != null) {
                fd = inputStream.getFD();

                // The inherited decoder writes the sample size it chose into options.inSampleSize,
                // read just below.
                target = decodeSampledBitmapFromDescriptor(fd, options,
                        mTargetImageWidth, mTargetImageHeight, getPageCache());
                sample_size = options.inSampleSize;
                // Factor from full-resolution to decoded coordinates, e.g. inSampleSize 4 gives
                // 0.25; it is later applied to glyph coordinates.
                extra_scale = (float) 1 / sample_size;
            } else {
                L.e(TAG, "File not found for image " + image_filename_file);
                return null;
            }
        } catch (IOException e) {
            L.e(TAG, "processBitmap - " + e.getMessage(), e);
            target = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }


        if(target == null){
            L.e(TAG, "Bitmap from decodeSampledBitmapFromDescriptor was null");
            return null;
        }

        float x_scale = (float) mTargetImageWidth / target.getWidth();
        float y_scale = (float) mTargetImageHeight / target.getHeight();
        // Taking the smaller ratio fits the whole image in the box: a 2000 x 3000 decode into 1000
        // x 1000 gives ratios 0.5 and 0.333, so with scale 1 the result is 666 x 1000 after
        // truncation.
        float zoom_factor = Math.min(y_scale, x_scale);
        scale = zoom_factor * scale;


        float width = target.getWidth() * scale;
        float height = target.getHeight() * scale;


        int int_width = (int)width;
        int int_height = (int) height;


        final Bitmap scaled_bitmap;
        try {
            scaled_bitmap = Bitmap.createScaledBitmap(target, int_width, int_height, true);
        } catch (OutOfMemoryError e) {
            L.w(TAG, "OutOfMemoryError creating scaled bitmap of " + width + " * " + height);
            L.ga(e);
            // Rethrown so that processBitmap can retry all images at half scale.
            throw e;
        }

        final PageCache pageCache = getPageCache();
        if (pageCache != null) {
            pageCache.addBitmapToReusableSet(target);
        }

        if (image_filename_vectors != null) {

            List<Glyph> glyphs = null;

            GlyphCache glyphCache = getGlyphCache();
            if (glyphCache != null) {
                glyphCache.loadGlyphsToCache(mContext,image_filename_vectors);
                glyphs = glyphCache.getGlyphsFromMemCache(image_filename_vectors);
            }

            if (scaled_bitmap != null) {
                if (glyphs != null && glyphs.size() > 0) {
                    final long t2 = System.currentTimeMillis();
                    // Glyph coordinates are scaled by the sample factor and the fit scale
                    // together, e.g. 0.25 * 0.5 = 0.125.
                    drawGlyphs(scaled_bitmap, glyphs, extra_scale * scale);
                    L.v(TAG, "Time for drawing glyphs: " + (System.currentTimeMillis() - t2) + " ms");
                }
            }
        }

        L.d(TAG, "Loaded " + image_filename_file + " with size " + (scaled_bitmap.getRowBytes() * scaled_bitmap.getHeight() / 1024) + " KB");

        return scaled_bitmap;
    }

    private void drawGlyphs(Bitmap image, List<Glyph> glyphs, float scale) {
        try {
            int rejectCount = 0;
            Path p = new Path();
            Canvas c = new Canvas(image);
            Matrix matrix = new Matrix();
            // The matrix scales by one sixteenth of the given scale, so at scale 0.5 each
            // coordinate is multiplied by 0.03125.
            matrix.setScale(0.0625f * scale, 0.0625f * scale);
            if (c != null) {
                for (Glyph g : glyphs) {
                    if (g != null) {
                        if (g.pathOffset != null) {
                            // The path p is reused: each glyph's path, moved by its offset when
                            // one is set, is written into p and then scaled, replacing the
                            // previous glyph.
                            g.path.offset(g.pathOffset.x, g.pathOffset.y, p);
                            p.transform(matrix);
                        } else {
                            g.path.transform(matrix, p);
                        }
                        try {
                            // Glyphs whose anti-aliased bounds fall entirely outside the canvas
                            // are skipped and counted; if this test is unsupported, the glyph is
                            // drawn without it.
                            if (!c.quickReject(p, Canvas.EdgeType.AA)) {
                                c.drawPath(p, g.paint);
                            } else {
                                rejectCount++;
                            }
                        } catch (UnsupportedOperationException e) {
                            L.e(TAG, "UnsupportedOperationException " + e.getMessage(), e);
                            L.ga(e);
                            c.drawPath(p, g.paint);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catching exception for drawing glyphs, to prevent non-responding
            // paging.
            L.e(TAG, e.getMessage());
        }
    }

    @Override
    public Bitmap processBitmap(Object data, Object data2) {
        // Entry point: both arguments are used as their string forms, the first as the image list
        // and the second as the vector list.
        return processBitmap(String.valueOf(data), String.valueOf(data2));
    }
}
