/*
 * Loads the page images and vector data for the current spread of a catalog. It reads the catalog
 * and current page from SpreadModel and the files through Storage. Each load builds the local file
 * location for an image kind and page: an existing file is read directly, otherwise the file is
 * fetched from the online location, written locally and then read. Full spreads are built by
 * drawing each page side by side onto one RGB_565 bitmap. Archive pages go through a region
 * decoder whose sample size doubles with each retry number.
 */
package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class SpreadLoader {

    private static final String TAG = SpreadLoader.class.toString();
    /**
     * Read from the debug boolean resource and passed to every Storage load so storage can behave
     * differently in debug builds.
     */
    private final boolean debug;
    private final Context context;
    private final CatalogID catalogID;
    private final Storage storage;
    private final Resources resources;
    private SpreadModel spreadModel;
    /**
     * Null until setSections is called; getSection passes it as is to Section.findSectionInPage.
     */
    private List<Section> sections;
    /**
     * -1 means no page has been recorded yet, so the first check with any real page number reports
     * a change.
     */
    private int leftPageNumber = -1;
    private int rightPageNumber = -1;

    public SpreadLoader(Context context, SpreadModel spreadModel, CatalogID catalogID) {
        this.context = context;
        this.spreadModel = spreadModel;
        this.catalogID = catalogID;
        resources = context.getResources();
        debug = resources.getBoolean(R.bool.debug);
        storage = Storage.getStorage(context);
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getWidth() {
        return catalogID.getWidth(context);
    }

    public int getHeight() {
        return catalogID.getHeight(context);
    }

    public Section getSection(int pageNumber) {
        return Section.findSectionInPage(sections, pageNumber);
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public int getCurrentPageNumber() {
        return spreadModel.getCurrentPageNumber();
    }

    public int getNumberOfPagesToShow() {
        return spreadModel.getNumberOfPagesToShow();
    }

    /**
     * Reports a change only when the page differs from the one given on the previous call, then
     * records it. For example, calls with 4, 4 and 6 return true, false and true.
     */
    public boolean shouldUpdateAnalyticsTrackerLeftPage(int page) {
        boolean shouldUpdateAnalyticsTracker = leftPageNumber != page;
        leftPageNumber = page;
        return shouldUpdateAnalyticsTracker;
    }

    /**
     * Same check as for the left page, with its own state, so left and right changes are tracked
     * independently.
     */
    public boolean shouldUpdateAnalyticsTrackerRightPage(int page) {
        boolean shouldUpdateAnalyticsTracker = rightPageNumber != page;
        rightPageNumber = page;
        return shouldUpdateAnalyticsTracker;
    }

    /**
     * Returns null without loading anything when the options hold no positive bounds. Note that
     * loadBitmaps may halve outWidth and outHeight in the caller's options object.
     */
    public final Bitmap getThumbnailBitmaps(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (options.outHeight > 0 && options.outWidth > 0) {
            Bitmaps imageID = Screen.getImageID(resources);
            bitmap = loadBitmaps(options, imageID, 1.0f);
        }
        return bitmap;
    }

    public final Bitmap getBackgroundBitmap(BitmapFactory.Options options) {
        return loadBitmaps(options, Bitmaps.BACKGROUND, 1.0f);
    }

    /**
     * A higher tryNumber decodes at a lower resolution, and a failed decode yields null.
     */
    public final Bitmap getArchiveBitmap(int pageDelta, BitmapFactory.Options options, int tryNumber) {
        Bitmap bitmap;
        bitmap = loadBitmapWithRegionDecoder(pageDelta, options, tryNumber);
        return bitmap;
    }

    public final InputStream getBitmap(Bitmaps bitmapToGet) {
        return getBitmap(bitmapToGet, 0);
    }

    /**
     * The delta is added to the current page, so 1 addresses the page after it. A null kind falls
     * back to the screen-dependent image kind. On failure an error is logged and null is returned
     * instead of throwing.
     */
    public final InputStream getBitmap(Bitmaps bitmapToGet, int delta) {
        CatalogID catalogID = spreadModel.getCatalogID();
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        Bitmaps imageID = getBitmaps(bitmapToGet);
        String localFileLocation = catalogID.getLocalFileLocation(context, imageID, currentPageNumber + delta);
        InputStream inputStream;
        // Local copy first; only a missing file triggers a fetch from the online location, which
        // also stores it at the local location.
        if (storage.doesFileExists(localFileLocation)) {
            inputStream = storage.loadFile(localFileLocation, debug);
        } else {
            String onlineFileLocation = catalogID.getOnlineFileLocation(context, imageID, currentPageNumber + delta);
            inputStream = storage.writeFileAndLoad(onlineFileLocation, localFileLocation, debug);
        }
        if (inputStream == null) {
            String message = context.getString(R.string.log_error_getting_inputstream_for_bitmap, localFileLocation);
            L.e(TAG, message);
            return null;
        }
        return inputStream;
    }

    public final Reader getVectorDataReader(int page) throws IOException {
        //TODO dry up with getBitmap
        CatalogID catalogID = spreadModel.getCatalogID();
        String localFileLocation = catalogID.getLocalFileLocation(context, Bitmaps.VECTOR_FORMAT, page);
        InputStream inputStream;
        if (storage.doesFileExists(localFileLocation)) {
            inputStream = storage.loadFile(localFileLocation, debug);
        } else {
            String onlineFileLocation = catalogID.getOnlineFileLocation(context, Bitmaps.VECTOR_FORMAT, page);
            inputStream = storage.writeFileAndLoad(onlineFileLocation, localFileLocation, debug);
        }
        // Deletes whatever is at the local location, so the next call does not find a file there
        // and fetches it from the online location again.
        if (inputStream == null) {
            storage.deleteFile(localFileLocation);
            String message = context.getString(R.string.log_error_getting_inputstream_for_bitmap, localFileLocation);
            L.w(TAG, message);
            throw new IOException(message);
        }
        // The buffer size comes from an integer resource, not from the stream.
        return new BufferedReader(new InputStreamReader(inputStream), context.getResources().getInteger(R.integer.buffer_size_2k));
    }

    /**
     * Looks only at local storage for the current page and never fetches anything.
     */
    public final boolean checkBitmapExistence(Bitmaps bitmapToGet) {
        CatalogID catalogID = spreadModel.getCatalogID();
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        Bitmaps imageID = getBitmaps(bitmapToGet);
        String localFileLocation = catalogID.getLocalFileLocation(context, imageID, currentPageNumber);
        return storage.doesFileExists(localFileLocation);
    }

    /**
     * True on any screen not classed as large-content, or when two pages are shown and the system
     * reports low memory. setupBitmapOptions uses it to halve the target size.
     */
    public boolean shouldScaleVector() {
        boolean isSmallScreen = !Screen.isLargeContentScreen(resources);
        boolean hasLargePage = spreadModel.getNumberOfPagesToShow() > 1;
        return isSmallScreen || (hasLargePage && SystemUtil.hasLowMemory(context));
    }

    private Bitmap loadBitmapWithRegionDecoder(int delta, BitmapFactory.Options options, int tryNumber) {
        Bitmap bitmap = null;
        // The sample size is 2 to the power of the retry number: 0 gives 1, 1 gives 2, 2 gives 4,
        // and each step halves the decoded width and height.
        options.inSampleSize = (int) Math.pow(2, tryNumber);
        BitmapRegionDecoder decoder = null;
        InputStream inpt = null;
        try {
            inpt = loadBitmapInputStream(Bitmaps.ARCHIVE_LARGE, delta);
            if (inpt != null) {
                decoder = BitmapRegionDecoder.newInstance(inpt, true);
                // The region spans the full page bounds given in the options, so the whole page is
                // decoded, only subsampled.
                Rect rect = new Rect(0, 0, options.outWidth, options.outHeight);
                bitmap = decoder.decodeRegion(rect, options);
            }
        } catch (IOException ioe) {
            // Decoding failed; the bitmap stays null
        } finally {
            // Runs whether decoding succeeded, threw, or never started, so the decoder and stream
            // are released on every path.
            if (decoder != null) {
                decoder.recycle();
            }
            if (inpt != null) {
                try {
                    inpt.close();
                } catch (IOException ioe) {
                    L.w(TAG, context.getString(R.string.log_warn_closing_stream));
                }
            }
        }
        return bitmap;
    }

    /**
     * The spread is as wide as one page times the page count times the factor. For example, a
     * halved outWidth of 800 with two pages and factor 1 gives a 1600-wide bitmap, with the second
     * page drawn at x = 800. If any page fails, the partly drawn spread is recycled and null is
     * returned.
     */
    private Bitmap loadBitmaps(BitmapFactory.Options options, Bitmaps bitmapToGet, float factor) {
        // Must run before the sizes are read below, because it may halve outWidth and outHeight.
        Bitmap.Config config = setupBitmapOptions(options, true);
        int numberOfPagesToShow = spreadModel.getNumberOfPagesToShow();
        int currentPageNumber = spreadModel.getCurrentPageNumber();

        Bitmap spread = Bitmap.createBitmap((int) (options.outWidth * numberOfPagesToShow * factor), (int) (options.outHeight * factor), config);
        Canvas canvas = new Canvas(spread);
        for (int i = 0; i < numberOfPagesToShow; i++) {
            L.v(TAG, context.getString(R.string.log_debug_loading_page, currentPageNumber + i));
            Bitmap bitmap = loadBitmap(options, bitmapToGet, config, i, factor);
            if (bitmap == null || bitmap.isRecycled()) {
                spread.recycle();
                spread = null;
                break;
            } else {
                canvas.drawBitmap(bitmap, options.outWidth * i * factor, 0, null);
                // Each page bitmap is recycled once it is drawn; the spread keeps the only copy of
                // its pixels.
                bitmap.recycle();
            }
        }
        return spread;
    }

    private Bitmap loadBitmap(BitmapFactory.Options options, Bitmaps bitmapToGet, Bitmap.Config config, int delta, float factor) {
        InputStream inputStream = loadBitmapInputStream(bitmapToGet, delta);
        // Each page is scaled to the per-page width, so it lines up with the x offsets used when
        // drawing the spread.
        return BitmapHelper.loadScaledBitmap(inputStream, context, (int) (options.outWidth * factor), config, false, 0).get();
    }

    /**
     * Same local-first lookup as getBitmap, but it does no logging and may return null.
     */
    private InputStream loadBitmapInputStream(Bitmaps bitmapToGet, int delta) {
        CatalogID catalogID = spreadModel.getCatalogID();
        int currentPageNumber = spreadModel.getCurrentPageNumber();
        String localFileLocation = catalogID.getLocalFileLocation(context, bitmapToGet, currentPageNumber + delta);
        InputStream inputStream;
        if (storage.doesFileExists(localFileLocation)) {
            inputStream = storage.loadFile(localFileLocation, debug);
        } else {
            String onlineFileLocation = catalogID.getOnlineFileLocation(context, bitmapToGet, currentPageNumber + delta);
            inputStream = storage.writeFileAndLoad(onlineFileLocation, localFileLocation, debug);
        }
        return inputStream;
    }

    /**
     * Always returns RGB_565 and sets inScaled to true whatever the argument is. The argument only
     * gates the halving, which uses integer division, so 1001 becomes 500.
     */
    private Bitmap.Config setupBitmapOptions(BitmapFactory.Options options, boolean inScaled) {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        options.inScaled = true;
        if (inScaled && shouldScaleVector()) {
            options.outWidth = options.outWidth / 2;
            options.outHeight = options.outHeight / 2;
        }
        return config;
    }

    /**
     * A null kind is replaced by the image kind chosen for the current screen.
     */
    private Bitmaps getBitmaps(Bitmaps bitmapToGet) {
        Bitmaps imageID = bitmapToGet;
        if (imageID == null) {
            imageID = Screen.getImageID(resources);
        }
        return imageID;
    }
}
