/*
 * Shows one or more page images side by side as a zoomable view, and decodes sharp tiles only for
 * the visible area once zoomed in. setImageSource splits '+'-joined paths and starts one
 * BitmapInitTask per page. Each task opens a BitmapRegionDecoder, preloads vector glyphs, then
 * waits on a latch that the first pre-draw releases, so onImageInited can compute a fit scale from
 * the view size. After every decoder has arrived, onDraw builds a 256-pixel tile grid over the
 * combined source width. Above a zoom of 1.5, pan and scale events start BitmapTileTask jobs that
 * decode a region, scale it and paint glyphs onto it, while tiles that leave the view are
 * recycled. Zones, enrichment blinks and word highlights are drawn over the tiles in catalog
 * coordinates scaled by mZoneScale.
 */
package com.velrotor.reader.utilities.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.WordBox;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.AsyncTask;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.Compat;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The view extends PhotoView. The image is read with a BitmapRegionDecoder, which
 * allows for selecting a portion of the image to display.
 * 
 * The image is split into a grid of tiles. Only the bitmaps of visible tiles are
 * decoded.
 * 
 * After decoding of *each* tile, *ALL* vectors of the image are drawn onto the
 * tile. The vectors are taken from a glyph cache.
 * 
 * An alpha animation is used when displaying tiles, to avoid hard edges when
 * new tiles are generated.
 * 
 */
public class PageRecyclingImageView extends PhotoView {

    /**
     * Tile edge in source pixels. initTileMap rounds each page up to whole tiles and clips the
     * last one, so a 600-wide page gets columns of 256, 256 and 88.
     */
    public static final int TILE_WIDTH = 256;
    public static final int TILE_HEIGHT = 256;

    private static final String TAG = PageRecyclingImageView.class.toString();

    private boolean debug;

    /**
     * Released once by the first pre-draw. Each BitmapInitTask blocks on it in the background, so
     * onImageInited always runs after mDisplayMetricsRect is set.
     */
    private CountDownLatch mDisplayMetricsRectLatch = new CountDownLatch(1);

    /**
     * Tiles for all pages in one list, built lazily in onDraw once every decoder exists. Stays
     * null until then, and every listener skips tile work while it is null.
     */
    private List<Tile> mTileGrid;

    /**
     * Zoom of the previous completed scale gesture. handleScaled reads it before it is overwritten
     * to choose between fading a tile in and showing it at once.
     */
    private float mLastScale = 1;

    /**
     * Per-page factor that fits a page's source pixels into its share of the view width and into
     * the full height, indexed by a tile's imageIndex. Slots that were never set stay at 1.
     */
    private float[] mImageScale = new float[] {1, 1};

    /**
     * Zoom on top of the fit scale. It is updated live during a pinch and again when the pinch
     * ends.
     */
    private float mZoomScale = 1;

    /**
     * Keyed by page index. A TreeMap iterates keys in ascending order, so getRectsFromDecoders
     * lays the pages out left to right whatever order their tasks finished in.
     */
    private Map<Integer, BitmapRegionDecoder> decoders;

    /**
     * Page image paths from setImageSource. Its length is the page count that isDecodersAvailable
     * waits for.
     */
    private String[] mImageFilename;

    /**
     * Vector paths matched to images by index. It may be shorter than the image list, and then the
     * extra pages get no glyphs.
     */
    private String[] mVectorFilename;

    private GlyphCache mGlyphCache;

    /**
     * Display metrics. Used to determine which tiles to load or unload.
     */
    private Rect mDisplayMetricsRect;

    private Paint bitmapPaint;

    private Paint debugPaint;

    private List<Zone> mZones;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Width in pixels of each edge strip that turns the spread on tap.
     */
    private int mTabThreshold;

    /**
     * Catalog width and height set by showZones. Zones and word boxes are expressed in this space,
     * and calculateZoneScale fits it to the view.
     */
    private int mCatalogWidth;

    private int mCatalogHeight;

    /**
     * Factor from catalog coordinates to unzoomed view coordinates. The value -1 means it has not
     * been computed yet.
     */
    private float mZoneScale = -1;

    /**
     * Single zone to flash on the next draw. onDraw clears it after drawing, so it shows for one
     * frame only.
     */
    private Zone mZone;

    /**
     * Highlighted words keyed by page number. When two pages are shown, odd pages go on the
     * right-hand image.
     */
    private HashMap<Integer, List<Word>> mWords;

    /**
     * Source width of the first page, used by sourceToViewCoord to place later pages whose fit
     * scale differs from the first page's. It is -1 until the tile grid is built.
     */
    private float mSourceWidthLeftPage = -1;

    public PageRecyclingImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        decoders = new TreeMap<Integer, BitmapRegionDecoder>();
        // Turns on the tile outlines, RECT labels and LOADING text drawn in drawTiles.
        debug = Application.getAppContext().getResources().getBoolean(R.bool.spread_debug);
        init(context);
    }

    public PageRecyclingImageView(Context context) {

        super(context);

        decoders = new TreeMap<Integer, BitmapRegionDecoder>();
        debug = Application.getAppContext().getResources().getBoolean(R.bool.spread_debug);
        init(context);
    }

    protected void init(Context context) {

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // Removed at once, so the size is captured only on the first pre-draw and the
                // latch counts down a single time.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                int offsetX = 0;
                int offsetY = 0;

                // Visible area in view coordinates with its origin at 0,0. A tile loads when its
                // view rect intersects this area.
                mDisplayMetricsRect = new Rect(offsetX, offsetY, w, h);
                L.v(TAG, "Got display metrics");
                mDisplayMetricsRectLatch.countDown();//Count down the latch so decoding can start

                return true;
            }
        });

        // Setup the tab-thresholds (in dp)
        float scale = getResources().getDisplayMetrics().density;
        // Converts 48dp to pixels with rounding. For example, a density of 2.0 gives 96.5, which
        // truncates to 96.
        mTabThreshold = (int) (48f * scale + 0.5f);

        // The glyph cache is obtained through the activity's fragment manager. Any other context
        // leaves mGlyphCache null.
        if (context instanceof Activity) {
            GlyphCache.GlyphCacheParams mem_params = new GlyphCache.GlyphCacheParams();
            mem_params.memCacheSize = 6;
            mGlyphCache = GlyphCache.getInstance(((Activity) context).getFragmentManager(), mem_params);
        }

        mBroadcastManager = LocalBroadcastManager.getInstance(context);

        addListeners();

    }

    private void addListeners() {

        // Fires on every pan or zoom step, and drives load and unload of tiles through
        // handleMatrixChanged.
        setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

            @Override
            public void onMatrixChanged(RectF rect) {

                handleMatrixChanged(rect);
            }
        });

        setOnScaleListener(new PhotoViewAttacher.OnScaleListener() {

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {

                // During a pinch only the zoom is recorded and all pending tile tasks are
                // cancelled. New loads wait for handleScaled at the end of the gesture.
                mZoomScale = scaleFactor;
                L.v(TAG, "Zoom scale: " + scaleFactor + " on " + PageRecyclingImageView.this);
                //When zooming - stop all tile tasks.
                //In #handleScaled() new tiles will start when zoom has completed
                if (mTileGrid != null) {
                    for (Tile tile : mTileGrid) {
                        if (tile.taskReference != null) {
                            BitmapTileTask oldTask = tile.taskReference.get();
                            if (oldTask != null) {
                                // cancel clears the tile's loading flag and drops the task's tile
                                // reference. The background work then returns null at its next
                                // check.
                                oldTask.cancel();
                            }
                        }
                    }
                }
            }
        });

        setOnScaledListener(new PhotoViewAttacher.OnScaledListener() {

            @Override
            public void onScaled(float scaleFactor, float focusX, float focusY) {

                handleScaled(scaleFactor, focusX, focusY);
                // Stored after handleScaled, so that call still sees the zoom from before this
                // gesture.
                mLastScale = scaleFactor; //Save last scale factor
            }
        });

        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {

                // A tap within mTabThreshold of the left edge steps back a spread, and one within
                // it of the right edge steps forward. Taps in between send nothing here.
                if (x <= mTabThreshold) { // Back-tab
                    Intent intent = new Intent();
                    intent.setAction("com.velrotor.reader.action.PREVIOUS_SPREAD");
                    mBroadcastManager.sendBroadcast(intent);
                } else if (x >= view.getWidth() - mTabThreshold) { // Forward tab
                    Intent intent = new Intent();
                    intent.setAction("com.velrotor.reader.action.NEXT_SPREAD");
                    mBroadcastManager.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Handles pans while zoomed past the threshold and not mid-pinch. It starts a decode for each
     * visible tile that has neither a bitmap nor a running task, and frees the bitmaps of tiles
     * that are off screen. The decode scale is zoom times the page's fit scale, so each tile is
     * rendered close to screen resolution.
     */
    private void handleMatrixChanged(RectF rect) {

        //If tiles have yet to be initialised, and/or the zoom
        //zoom level is below some threshold - we dont do anything
        if (mTileGrid != null && !(mZoomScale <= TILE_GENERATION_SCALE_THRESHOLD) && isScaling() == false) {
            L.v(TAG, "Matrix changed to: " + rect);
            System.currentTimeMillis();
            for (Tile tile : mTileGrid) {
                if (isTileBeingDisplayed(tile)) {
                    if (!tile.loading && tile.bitmap == null) {
                        // Tiles loaded during a pan start fully transparent and fade in through
                        // drawTiles.
                        tile.alpha = TILE_FADE_IN_INITIAL_ALPHA;
                        BitmapTileTask task = new BitmapTileTask(this, decoders.get(tile.imageIndex), tile, mZoomScale * mImageScale[tile.imageIndex]);
                        task.executeOnExecutor(AsyncTask.CORES_THREAD_EXECUTOR);
                    }
                } else if (tile.bitmap != null) {
                    // Recycling frees the pixel memory. Nulling the field makes drawTiles skip the
                    // tile and lets a later pass reload it.
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            }
        }
    }

    /**
     * Runs when a pinch ends. It cancels every pending task and restarts decoding for all visible
     * tiles at the new scale, including tiles that already have a bitmap, and the old bitmap stays
     * drawn until the new one replaces it. At a zoom of 1.5 or lower, all tile bitmaps are freed
     * and only what super.onDraw paints remains.
     */
    private void handleScaled(float scaleFactor, float focusX, float focusY) { //This is the zoom scale!

        L.d(TAG, "Scale change ended: " + scaleFactor + " x:" + focusX + ", y:" + focusY);
        mZoomScale = scaleFactor; // This is now a complete zoom, and the zoom scale is saved
        sendPageBarBroadcast(scaleFactor);
        if (mTileGrid != null) {
            for (Tile tile : mTileGrid) {
                if (tile.taskReference != null) {
                    BitmapTileTask oldTask = tile.taskReference.get();
                    if (oldTask != null) {
                        oldTask.cancel();
                    }
                }

                if (scaleFactor > TILE_GENERATION_SCALE_THRESHOLD && isTileBeingDisplayed(tile)) {
                    // For example, zooming from 1.0 to 2.0 fades the tiles in from 0. Zooming from
                    // 2.0 to 3.0, or from exactly 1.5, swaps them in at full alpha.
                    if (mLastScale < TILE_GENERATION_SCALE_THRESHOLD) {
                        //Coming from below the threshold, fade the tile in
                        tile.alpha = 0;
                    } else {
                        //Already zoomed in, show the tile directly
                        tile.alpha = 255;
                    }
                    BitmapTileTask task = new BitmapTileTask(this, decoders.get(tile.imageIndex), tile, mZoomScale * mImageScale[tile.imageIndex]);
                    task.executeOnExecutor(AsyncTask.CORES_THREAD_EXECUTOR);
                } else if (tile.bitmap != null) {
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            }
            invalidate();
        }
    }

    private void sendPageBarBroadcast(float scaleFactor) {

        // A zoom of exactly 1.2 hides the page bar, and 1.19 shows it.
        if (scaleFactor >= 1.2f) {
            Intent intent = new Intent();
            intent.setAction("com.velrotor.reader.action.HIDE_PAGE_BAR");
            mBroadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.velrotor.reader.action.SHOW_PAGE_BAR");
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * super.onDraw paints the base image and may fire a matrix change. Then come the tiles, the
     * flashed zone, the word dimming, the enrichments and the debug zones, in that order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //Calling super.onDraw, with a canvas, will trigger a matrix change event when necessary
        super.onDraw(canvas);
        createPaints();

        // Zero width or height means the view has not been laid out, so no tile rects can be
        // mapped.
        boolean hasDisplayMetrics = getWidth() != 0 && getHeight() != 0;
        boolean isReadyToDraw = isDecodersAvailable() && hasDisplayMetrics;

        if (isReadyToDraw) {//We draw tiles if we have display metrics and all decoders

            if (mTileGrid == null) { //this will be null until the first draw with all decoders available
                List<Rect> rects = getRectsFromDecoders();
                if (rects.size() > 0) {
                    // The first rect is the left page, and its width becomes the reference for
                    // sourceToViewCoord.
                    mSourceWidthLeftPage = rects.get(0).width();
                }
                initTileMap(rects);
                // If the view was already zoomed when the tiles appear, no scale event will come,
                // so handleScaled is called directly. It still loads tiles only above 1.5.
                if (mZoomScale > 1) {
                    handleScaled(mZoomScale, 0, 0); // If already zoomed in when the tiles are created, start loading the tiles
                }
            }

            // Computed once, on the first ready draw whose drawable has a size. The current zoom
            // is divided out inside calculateZoneScale.
            if (mZoneScale < 0 && isDrawableInitialized()) {
                mZoneScale = calculateZoneScale();
            }

            drawTiles(canvas);

            if (getResources().getBoolean(R.bool.show_hit_zone_click)) {
                drawZone(canvas, mZone);
                mZone = null;//Reset the zone - otherwise it will always be up
            }

            // drawWordHighlights clips the canvas without restoring it. Enrichment and zone paths
            // drawn after it are therefore kept out of the highlighted word areas.
            drawWordHighlights(canvas);

            drawEnrichments(canvas);

            if (getResources().getBoolean(R.bool.show_hit_zones) && mZones != null) {
                for (Zone zone : mZones) {
                    drawZone(canvas, zone);
                }
            }

        } else {
            // Word highlights are drawn even when the tiles are not ready

            drawWordHighlights(canvas);
            return;
        }

    }

    private boolean isDrawableInitialized() {

        // True only when the drawable reports a positive intrinsic width and height. Until then
        // getDisplayRect has no size to base the zone scale on.
        return getDrawable().getIntrinsicHeight() > 0 && getDrawable().getIntrinsicWidth() > 0;
    }

    /**
     * Starting alpha for tiles loaded during a pan.
     */
    public static final int TILE_FADE_IN_INITIAL_ALPHA = 0;

    /**
     * While the blink flag is set, every Enrichment zone is painted and a stop runnable is posted.
     * The resource delay is used when it is positive, and 750 ms otherwise. Each draw posts
     * another runnable, and the first one to run ends the blink.
     */
    protected void drawEnrichments(Canvas canvas) {

        if (mEnrichmentsBlink) {
            for (Zone z : mZones) {
                if (z instanceof Enrichment) {
                    drawZone(canvas, z);
                }
            }
            Handler handler = getHandler();
            if (handler != null) {
                int stopBlink = getResources().getInteger(R.integer.show_enrichment_blink_ms);
                handler.postDelayed(mStopEnrichmentsBlinkRunnable, stopBlink > 0 ? stopBlink : ENRICHMENT_BLINK_MILLIS);
            }
        }
    }

    /**
     * Render all the tiles, and update their alpha. Also render the debug rectangles.
     * 
     * @param canvas
     */
    protected void drawTiles(Canvas canvas) {

        int num_tiles_total = 0;
        int tile_total_size = 0;
        for (Tile tile : mTileGrid) {
            // Render the tile
            if (tile.bitmap != null) {

                num_tiles_total++;
                tile_total_size += tile.getSize();

                // Raises the alpha a step and schedules the next frame, so a tile fades in over
                // successive draws.
                adjustTileAlphaForFadeIn(tile);
                // Render the tile itself
                bitmapPaint.setAlpha(tile.alpha);
                // The source rect is mapped to the view and the bitmap is stretched into it. A
                // bitmap decoded at an earlier scale still fills the right area until it is
                // replaced.
                Rect vRect = convertRect(sourceToViewRect(tile.sRect, mImageScale[tile.imageIndex]));
                canvas.drawBitmap(tile.bitmap, null, vRect, bitmapPaint);
                if (debug) {
                    canvas.drawRect(vRect, debugPaint);
                }

            } else { // Draw 'loading' text, if debug is enabled
                if (tile.loading && debug) {
                    Rect vRect = convertRect(sourceToViewRect(tile.sRect, mImageScale[tile.imageIndex]));
                    canvas.drawText("LOADING", vRect.left + 5, vRect.top + 35, debugPaint);
                }
            }
            // Draw tile debug rect, if debug is enabled
            if (debug) {
                // Yellow marks tiles of pages after the first (positive offset), and red marks the
                // first page.
                if (tile.imageOffsetX > 0) {
                    debugPaint.setColor(Color.YELLOW);
                } else {
                    debugPaint.setColor(Color.RED);
                }
                Rect vRect = convertRect(sourceToViewRect(tile.sRect, mImageScale[tile.imageIndex]));
                canvas.drawText(
                        " RECT " + tile.sRect.left + "," + tile.sRect.top + "," + tile.sRect.right + "," + tile.sRect.bottom, vRect.left + 5,
                        vRect.top + 15, debugPaint);
            }
        }

    }

    private boolean isDecodersAvailable() {

        // With no filenames set the page count is 1, so one decoder is enough.
        return decoders.size() >= getPageCount();
    }

    private int getPageCount() {

        return mImageFilename != null ? mImageFilename.length : 1;
    }

    /**
     * Lays the pages side by side in one source space. For example, two 1000x1400 pages give
     * [0,0,1000,1400] and [1000,0,2000,1400].
     */
    private List<Rect> getRectsFromDecoders() {

        List<Rect> list = new ArrayList<>(decoders.size());
        int offsetWidth = 0;
        for (Integer index : decoders.keySet()) {
            BitmapRegionDecoder dec = decoders.get(index);
            list.add(new Rect(offsetWidth, 0, dec.getWidth() + offsetWidth, dec.getHeight()));
            offsetWidth += dec.getWidth();
        }
        return list;
    }

    private boolean isTileBeingDisplayed(Tile tile) {

        boolean tileBeingDisplayed = false;

        // intersect changes vRect in place, which is harmless because vRect is a fresh local. The
        // result is always false before the first pre-draw has set the display rect.
        Rect vRect = convertRect(sourceToViewRect(tile.sRect, mImageScale[tile.imageIndex]));

        if (mDisplayMetricsRect != null && vRect.intersect(mDisplayMetricsRect)) {
            tileBeingDisplayed = true;
        }
        return tileBeingDisplayed;
    }

    /**
     * Adds 12 per frame. A tile starting at 0 reaches 252 after 21 frames and is capped at 255 on
     * the 22nd, after which no more frames are posted for it.
     */
    protected void adjustTileAlphaForFadeIn(Tile tile) {

        // Update alpha-effect on drawn bitmaps
        if (tile.alpha < 255) {

            tile.alpha += TILE_FADE_IN_DELTA_ALPHA;// Alpha animation of tile

            if (tile.alpha > 255) {

                tile.alpha = 255;
            }

            // Make sure a new drawing event gets queued, so we can update the alpha effect
            Compat.postOnAnimation(this, new Runnable() {

                @Override
                public void run() {

                    invalidate();
                }
            });
        }
    }

    private RectF sourceToViewRect(Rect sRect, float imageScale) {

        return sourceToViewRect(convertRect(sRect), imageScale);
    }

    private RectF sourceToViewRect(RectF sRect, float imageScale) {

        PointF vLT = sourceToViewCoord(new PointF(sRect.left, sRect.top), imageScale);
        PointF vRB = sourceToViewCoord(new PointF(sRect.right, sRect.bottom), imageScale);
        return new RectF(vLT.x, vLT.y, vRB.x, vRB.y);
    }

    private RectF convertRect(Rect rect) {

        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    private Rect convertRect(RectF rect) {

        // The casts truncate toward zero, so 12.9 becomes 12 and a tile edge may shift by up to
        // one pixel.
        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Get the point in a documents coordinate system, converted to the views coordinate system. Note: This method considers the scale of all images and the displayOffset!
     * 
     * @param sxy
     * @param imageScale - Scale of an image
     * @return
     */
    public final PointF sourceToViewCoord(PointF sxy, float imageScale) {

        return sourceToViewCoord(sxy.x, sxy.y, imageScale);
    }

    /**
     * Get the point in a documents coordinate system, converted to the views coordinate system. Note: This method considers the scale of all images and the displayOffset!
     * 
     * @param imageScale - Scale of an image
     * @return
     */
    public final PointF sourceToViewCoord(float sx, float sy, float imageScale) {

        //Get values to transform the image, we already have the image scale and the zoom scale (from onScaled)

        RectF displayRect = getDisplayRect();

        float translateX = displayRect.left;
        float translateY = displayRect.top;

        // If the image scale differs from the left page, compensate for the left page's width
        float imageScaleDiff = mImageScale[0] - imageScale;

        float imageWidth = mSourceWidthLeftPage;

        //The diff between left and right page
        float sx2 = imageWidth * mZoomScale * imageScaleDiff;

        // Later pages carry the first page's width inside sx. The effect is that the first page's
        // width is laid out at the first page's scale and the rest at the page's own scale. For
        // example, with a width of 1000, scales 0.5 and 0.4 and a zoom of 2, sx=1000 gives
        // 800+200=1000, exactly where the first page ends.
        float vx = sx * mZoomScale * imageScale + translateX + sx2;

        float vy = sy * mZoomScale * imageScale + translateY;

        return new PointF(vx, vy);
    }

    /**
     * Same mapping as sourceToViewCoord without the per-page correction. It is used for catalog
     * coordinates, where one scale covers the whole spread.
     */
    public final PointF sourceToViewCoordForZones(float sx, float sy, float scale) {

        RectF displayRect = getDisplayRect();

        float translateX = displayRect.left;
        float translateY = displayRect.top;

        float vx = sx * mZoomScale * scale + translateX;

        float vy = sy * mZoomScale * scale + translateY;

        return new PointF(vx, vy);
    }

    /**
     * Synchronized and guarded by the null check, so the grid is built only once.
     */
    private synchronized void initTileMap(List<Rect> rectList) {
        // Only callable if the tile-map is null

        if (mTileGrid == null) {

            for (int i = 0; i < rectList.size(); i++) {
                Rect r = rectList.get(i);
                int xTiles = 1;
                int yTiles = 1;

                int sTileWidth = xTiles * TILE_WIDTH;
                int sTileHeight = yTiles * TILE_HEIGHT;

                // Calculate the number of tiles horizontally
                while (sTileWidth < r.right - r.left) {
                    xTiles += 1;
                    sTileWidth = xTiles * TILE_WIDTH;
                }

                // Calculate the number of tiles vertically
                while (sTileHeight < r.bottom - r.top) {
                    yTiles += 1;
                    sTileHeight = yTiles * TILE_HEIGHT;
                }

                if (mTileGrid == null) {

                    // The capacity is estimated from the first page's tile count times the page
                    // count.
                    mTileGrid = new ArrayList<>(xTiles * yTiles * rectList.size());
                }

                // For all the tiles required for the image, initialise them (in their boundaries), and save them
                for (int x = 0; x < xTiles; x++) {
                    for (int y = 0; y < yTiles; y++) {
                        Tile tile = new Tile();
                        tile.imageIndex = i;
                        // The page's left edge in the combined space. getRectWithoutOffset
                        // subtracts it to give the rect the page's own decoder expects.
                        tile.imageOffsetX = r.left;
                        // Inner tiles are full size, and the last column and row end at the page
                        // edge. For example, on the second page of a 1000-wide spread, column 3
                        // spans 1768 to 2000.
                        tile.sRect = new Rect(x * TILE_WIDTH + r.left, y * TILE_HEIGHT + r.top, (x < xTiles - 1) ? (x + 1) * TILE_WIDTH + r.left : r.right, (y < yTiles - 1) ? (y + 1) * TILE_HEIGHT + r.top : r.bottom);
                        L.v(TAG, "Tile initialized: " + tile.sRect + " for image " + tile.imageIndex + " with offset " + tile.imageOffsetX);
                        mTileGrid.add(tile);
                    }
                }
            }

        }
    }

    public void setImageSource(String filename, String vectorSource) {

        // The '+' separator lets one call carry both pages of a spread.
        mImageFilename = filename.split("\\+");
        mVectorFilename = vectorSource.split("\\+");

        for (int index = 0; index < mImageFilename.length; index++) {
            // Tasks for different pages may finish in any order, and tiles are not built until
            // every decoder has arrived.
            BitmapInitTask task = new BitmapInitTask(this, getContext(), mImageFilename[index], mVectorFilename.length > index ? mVectorFilename[index] : null, index);
            task.execute();
        }
    }

    /**
     * Runs on the UI thread after the task has waited on the latch. For example, a 1920x1200 view
     * with two 1000x1400 pages gives scaleX 0.96 and scaleY about 0.857, so the fit scale is
     * 0.857.
     */
    protected void onImageInited(BitmapRegionDecoder decoder, int width, int height, int imageIndex) {

        decoders.put(imageIndex, decoder);
        float scaleX = (float) mDisplayMetricsRect.right / (float) getPageCount() / (float) width;
        float scaleY = (float) mDisplayMetricsRect.bottom / (float) height;
        mImageScale[imageIndex] = Math.min(scaleY, scaleX);

        if (isDecodersAvailable()) {
            invalidate();
        }
    }

    private void onTileLoaded() {

        invalidate();
    }

    public float[] getImageScale() {

        return mImageScale;
    }

    /**
     * Only stores the values and does not redraw. The catalog size also drives the scaling of word
     * highlights and the zone scale.
     */
    public void showZones(List<Zone> zones, int width, int height) {

        mZones = zones;
        mCatalogWidth = width;
        mCatalogHeight = height;
    }

    /**
     * The layer change is posted to the UI thread. Where clip paths lack hardware support, a
     * software layer is used while words are set, and passing null restores the default layer.
     */
    public void showWordHighlights(HashMap<Integer, List<Word>> words) {

        mWords = words;
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (SystemUtil.hasClipPathSupport() == false) {
                        if (mWords != null) {
                            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        } else {
                            setLayerType(View.LAYER_TYPE_NONE, null);
                        }

                    }
                    invalidate();
                }
            });
        }
    }

    /**
     * Drops any pending stop runnable so that the new blink lasts its full duration.
     */
    public void shown() {

        // We flash all enrichment zones once the object is visible
        getHandler().removeCallbacks(mStopEnrichmentsBlinkRunnable);
        triggerEnrichmentsBlink();

    }

    protected void triggerEnrichmentsBlink() {

        // If the resource is false, the blink is switched off instead.
        mEnrichmentsBlink = getResources().getBoolean(R.bool.show_enrichment_blinks);
        invalidate();
    }

    protected void createPaints() {

        // Paints are created lazily on the first draw and reused afterwards. The debug paint
        // exists only in debug mode.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
        }

        if (debugPaint == null && debug) {
            debugPaint = new Paint();
            debugPaint.setTextSize(18 * 1);
            debugPaint.setColor(Color.MAGENTA);
            debugPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public int getTabThreshold() {

        return mTabThreshold;
    }

    public void showZone(Zone zone) {

        mZone = zone;
        invalidate();
    }

    /**
     * Draws a zone's path points, given in catalog coordinates, as a filled polygon. When two
     * pages are shown, points of odd pages are shifted right by one catalog width.
     */
    public void drawZone(Canvas canvas, Zone z) {

        if (z != null) {

            Paint fillPaint = new Paint();
            fillPaint.setColor(getResources().getColor(R.color.hit_zone_click));
            fillPaint.setAlpha(getContext().getResources().getInteger(R.integer.alpha_hit_zone_overlay));

            int index = 0;

            //We calculate the offset here
            if (getPageCount() > 1 && z.getPage() % 2 > 0) {//If we have two pages per image
                index = 1; // The zone is on the image at index 1
            }

            List<PointF> pathPoints = z.getPathPoints();
            // A zone with no points draws nothing.
            if (pathPoints.size() != 0) {
                PointF point = pathPoints.get(0);

                float pWidth = 0;

                //If we live on an image to the right side (width offset of catalogWidth is required)
                if (index > 0) {
                    pWidth = mCatalogWidth;
                }

                point.x += pWidth;

                PointF s = sourceToViewCoordForZones(point.x, point.y, mZoneScale);
                Path path = new Path();
                path.moveTo(s.x, s.y);
                for (int i = 1; i < pathPoints.size(); i++) {

                    point = pathPoints.get(i);
                    point.x += pWidth;
                    PointF pointForZone = sourceToViewCoordForZones(point.x, point.y, mZoneScale);
                    path.lineTo(pointForZone.x, pointForZone.y);

                }
                canvas.drawPath(path, fillPaint);
            }
        }
    }

    public float getZoneScale() {

        return mZoneScale;
    }

    /**
     * Undoes the current zoom on the display rect, then fits the catalog into it. For example, a
     * 1714x1200 rect at zoom 1 with a 2000x1400 catalog gives about 0.857 on both axes.
     */
    private float calculateZoneScale() {

        RectF displayRect = getDisplayRect(); // This is the display rect for the current page drawn, includes the transformations performed by the user

        float width = displayRect.width() / mZoomScale;
        float scaleX = width / mCatalogWidth;
        float height = displayRect.height() / mZoomScale;
        float scaleY = height / mCatalogHeight;

        float zoneScale = Math.min(scaleX, scaleY);
        L.v(TAG, "calculateZoneScale zoneScale = " + zoneScale);

        return zoneScale;
    }

    /**
     * Builds a path of rounded rects around every word box and then darkens everything outside it.
     * Box coordinates are scaled from the word's page size to the catalog size. An empty map
     * leaves the path empty, so the whole view is darkened.
     */
    protected void drawWordHighlights(Canvas canvas) {

        if (mWords != null) {

            Path drawingArea = new Path();

            if (mWords.size() > 0 && getDisplayRect() != null) {

                Set<Integer> keys = mWords.keySet();
                for (Integer i : keys) {
                    int index = 0;
                    if (getPageCount() > 1 && i % 2 > 0) {
                        index = 1;
                    }
                    List<Word> wordList = mWords.get(i);
                    for (Word w : wordList) {

                        float scaleFactorW = (float) mCatalogWidth / w.getPageWidth();
                        float scaleFactorH = (float) mCatalogHeight / w.getPageHeight();

                        for (WordBox wb : w.getBoxes()) {

                            // Boxes are padded by 10 on each side horizontally and 5 vertically,
                            // in page units before scaling. For example, x1=100 becomes 90.
                            float spreadX1 = (wb.getX1() - WORD_OFFSET_X) * scaleFactorW;
                            spreadX1 += index > 0 ? mCatalogWidth : 0;
                            float spreadY1 = (wb.getY1() - WORD_OFFSET_Y) * scaleFactorH;
                            float spreadX2 = (wb.getX2() + WORD_OFFSET_X) * scaleFactorW;

                            spreadX2 += index > 0 ? mCatalogWidth : 0;
                            float spreadY2 = (wb.getY2() + WORD_OFFSET_Y) * scaleFactorH;

                            PointF leftTopPoint = sourceToViewCoordForZones(spreadX1, spreadY1, mZoneScale);
                            PointF rightBottomPoint = sourceToViewCoordForZones(spreadX2, spreadY2, mZoneScale);

                            // The corner radius grows with the zoom, so corners keep the same look
                            // relative to the boxes.
                            float radius = 3 * mZoomScale;
                            RectF rect = new RectF(leftTopPoint.x, leftTopPoint.y, rightBottomPoint.x, rightBottomPoint.y);

                            drawingArea.addRoundRect(rect, radius, radius, Path.Direction.CW);
                        }
                    }
                }
            }

            // Darken everything outside the highlighted words
            canvas.clipPath(drawingArea, Region.Op.DIFFERENCE);
            canvas.drawARGB(100, 0, 0, 0);
        }
    }

    /**
     * Decodes one tile off the UI thread. The view, decoder and tile are held weakly, so a task
     * does not keep them alive.
     */
    private static class BitmapTileTask extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<BitmapRegionDecoder> decoderRef;

        private final WeakReference<Tile> tileRef;

        private final WeakReference<PageRecyclingImageView> viewRef;

        private final Matrix vectorMatrix;

        private final float scale;

        public BitmapTileTask(PageRecyclingImageView view, BitmapRegionDecoder decoder, Tile tile, float scale) {

            viewRef = new WeakReference<PageRecyclingImageView>(view);
            decoderRef = new WeakReference<BitmapRegionDecoder>(decoder);
            tileRef = new WeakReference<Tile>(tile); // Saving a Reference to the tile, so we can cancel the task
            // The tile points back to this task so scale handlers can cancel it. The loading flag
            // stops handleMatrixChanged from starting a second task for the same tile.
            tile.taskReference = new WeakReference<BitmapTileTask>(this);
            tile.loading = true;
            this.scale = scale;
            this.vectorMatrix = new Matrix();
        }

        protected void cancel() {

            if (tileRef != null) {

                Tile tile = tileRef.get();
                if (tile != null) {
                    L.d(TAG, "Canceling tile task " + tile.sRect);
                    tile.loading = false;
                }
                tileRef.clear();
            }

        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                if (decoderRef == null || tileRef == null || viewRef == null) {
                    return null;
                }

                final BitmapRegionDecoder decoder = decoderRef.get();
                final Tile tile = tileRef.get();
                final PageRecyclingImageView view = viewRef.get();

                // Stops early if cancel has cleared the flag, if anything was collected, or if the
                // decoder was recycled.
                if (decoder == null || tile == null || !tile.loading || view == null || decoder.isRecycled()) {
                    // Quit execution of this task if the user cancelled the loading, or if the image was recycled
                    if (tile != null) {
                        tile.loading = false;
                    }
                    return null;
                }

                Bitmap bitmap = null;

                // All tiles of a page share one decoder across executor threads, so their region
                // decodes are serialized on it.
                synchronized (decoder) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel and has no alpha channel.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                    bitmap = decoder.decodeRegion(tile.getRectWithoutOffset(), options);
                }

                if (tile.loading) {

                    // For example, a 256-pixel tile at a scale of 2 x 0.857 becomes 438 pixels
                    // wide.
                    int nw = (int) (bitmap.getWidth() * scale);
                    int nh = (int) (bitmap.getHeight() * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);

                    // The bitmap must be mutable so the vectors can be drawn onto it
                    if (!scaledBitmap.isMutable()) {
                        L.d(TAG, "Scaled bitmap wasn't mutable, copying to mutable.");
                        scaledBitmap = scaledBitmap.copy(Bitmap.Config.RGB_565, true);
                    }

                    // Checked again after scaling because a cancel may have arrived during the
                    // decode.
                    if (!tile.loading) {
                        return null;
                    }

                    //Draw the vectors, if we have any
                    if (view.mVectorFilename != null && view.mVectorFilename.length > tile.imageIndex && view.mVectorFilename[tile.imageIndex] != null) {
                        // If the glyphs were evicted from memory, they are loaded again on this
                        // background thread.
                        List<Glyph> glyphs = view.mGlyphCache.getGlyphsFromMemCache(view.mVectorFilename[tile.imageIndex]);
                        if (glyphs == null) {
                            view.mGlyphCache.loadGlyphsToCache(view.getContext(), view.mVectorFilename[tile.imageIndex]);
                            glyphs = view.mGlyphCache.getGlyphsFromMemCache(view.mVectorFilename[tile.imageIndex]);
                        }

                        drawGlyphs(scaledBitmap, tile.getRectWithoutOffset(), glyphs);
                    }
                    return scaledBitmap;
                }
                return null;
            } catch (Exception ex) {
                L.e(TAG, "Failed to decode tile", ex);
                L.ga(ex);
                return null;
            } catch (OutOfMemoryError error) {
                L.e(TAG, "Failed to decode tile, out of mem", error);
                L.ga(error);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {

            // Runs on the UI thread. The loading flag and the task link are cleared even when no
            // bitmap came back.
            if (viewRef != null && tileRef != null) {

                final PageRecyclingImageView tiledImageView = viewRef.get();
                final Tile tile = tileRef.get();

                if (tiledImageView != null && tile != null) {

                    // Cancel all references to the tile, and its loading task
                    tile.loading = false;
                    tile.taskReference = null;

                    if (bmp != null) {
                        tile.bitmap = bmp;
                        tiledImageView.onTileLoaded();
                    }
                }
            }

        }

        /**
         * Paints glyph paths onto the tile's bitmap. Glyph coordinates plus their offset, divided
         * by 16, are source pixels, so the matrix subtracts the tile's left and top and multiplies
         * by the tile scale. For example, x=4096 with left 256 maps to bitmap x 0.
         */
        private void drawGlyphs(Bitmap imageBitmap, Rect sRect, List<Glyph> glyphs) {

            Canvas canvas = new Canvas(imageBitmap);

            if (canvas != null && glyphs != null) {

                int cnt = 0;

                Path pathDestination = new Path();
                for (Glyph glyph : glyphs) {
                    if (glyph != null) {

                        float tmpScale = scale * 0.0625f;
                        vectorMatrix.setScale(tmpScale, tmpScale);
                        float tmpX = glyph.pathOffset != null ? glyph.pathOffset.x : 0;
                        float tmpY = glyph.pathOffset != null ? glyph.pathOffset.y : 0;
                        vectorMatrix.preTranslate(tmpX + -sRect.left / 0.0625f, tmpY + -sRect.top / 0.0625f);

                        glyph.path.transform(vectorMatrix, pathDestination);

                        try {
                            // quickReject skips paths that lie entirely outside the bitmap.
                            if (!canvas.quickReject(pathDestination, Canvas.EdgeType.AA)) {
                                canvas.drawPath(pathDestination, glyph.paint);
                            } else {
                                cnt++;
                            }
                        } catch (UnsupportedOperationException e) {
                            // Draw anyway when quickReject is unsupported
                            canvas.drawPath(pathDestination, glyph.paint);
                        }
                    }
                }

            }
        }

    }

    /**
     * Opens one page on the platform AsyncTask. In the background it creates the region decoder,
     * preloads that page's glyphs and waits for the view size. It returns width, height and page
     * index, or null on any failure.
     */
    private static class BitmapInitTask extends android.os.AsyncTask<Void, Void, int[]> {

        private final WeakReference<PageRecyclingImageView> viewRef;

        private final WeakReference<Context> contextRef;

        private final String imageSource;

        private final String vectorSource;

        private final int imageIndex;

        private BitmapRegionDecoder decoder;

        public BitmapInitTask(PageRecyclingImageView view, Context context, String imageSource, String vectorSource, int imageIndex) {

            viewRef = new WeakReference<PageRecyclingImageView>(view);
            contextRef = new WeakReference<Context>(context);
            this.imageSource = imageSource;
            this.vectorSource = vectorSource;
            this.imageIndex = imageIndex;
        }

        @Override
        protected int[] doInBackground(Void... params) {
            try {

                if (viewRef != null && contextRef != null) {
                    final Context context = contextRef.get();
                    final PageRecyclingImageView view = viewRef.get();
                    final InputStream in = getInputStream();
                    if (context != null && view != null && in != null) {

                        decoder = BitmapRegionDecoder.newInstance(in, true);
                        in.close();

                        if (vectorSource != null && vectorSource.length() > 0) {
                            L.v(TAG, "Loading vectors for " + imageSource);
                            view.mGlyphCache.loadGlyphsToCache(context, vectorSource);
                        } else {
                            L.d(TAG, "No vector for " + imageSource);
                        }
                        L.v(TAG, "Waiting for display metrics");
                        // On a 30-second timeout the decoder is recycled and null is returned, so
                        // onImageInited never runs for this page.
                        if (!view.mDisplayMetricsRectLatch.await(30, TimeUnit.SECONDS)) {
                            L.e(TAG, "Timed out waiting for display metrics for " + imageSource);
                            decoder.recycle();
                            return null;
                        }
                        L.v(TAG, "Done waiting for display metrics");
                        return new int[] {decoder.getWidth(), decoder.getHeight(), imageIndex};

                    }
                }
            } catch (Exception ex) {
                L.e(TAG, "Failed to initialise bitmap decoder", ex);
            }
            return null;
        }

        private InputStream getInputStream() {

            // Returns null when the storage has no such file, and doInBackground then returns null
            // too.
            final Context context = contextRef.get();
            final Storage storage = Storage.getStorage(context);
            FileInputStream input = null;
            if (storage.doesFileExists(imageSource)) {
                input = storage.loadFile(imageSource, false);
            } else {
                L.e(TAG, "No input stream for image source " + imageSource);
            }
            return input;
        }

        @Override
        protected void onPostExecute(int[] xyo) {

            if (viewRef != null && decoder != null) {

                final PageRecyclingImageView view = viewRef.get();
                // Only a complete three-value result reaches onImageInited.
                if (view != null && decoder != null && xyo != null && xyo.length == 3) {

                    view.onImageInited(decoder, xyo[0], xyo[1], imageIndex);
                }
            }
        }
    }

    private static class Tile {

        /**
         * Position in the combined spread space, so tiles of later pages start at their page's
         * left offset.
         */
        private Rect sRect; // Image coordinates

        private Bitmap bitmap;

        private int alpha;

        private WeakReference<BitmapTileTask> taskReference;

        private boolean loading;

        private int imageOffsetX;

        private int imageIndex;

        public int getSize() {

            // Bitmap bytes as row bytes times height. For example, 438x438 in RGB_565 gives 876 x
            // 438 = 383,688.
            return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
        }

        public Rect getRectWithoutOffset() {

            // For example, a tile [1000,0,1256,256] on a page with offset 1000 becomes
            // [0,0,256,256] for that page's decoder.
            return new Rect(sRect.left - imageOffsetX, sRect.top, sRect.right - imageOffsetX, sRect.bottom);
        }
    }

    // Some tweaking values
    public static final int TILE_FADE_IN_DELTA_ALPHA = 12;

    /**
     * Zoom scale above which tiles are generated.
     */
    public static final float TILE_GENERATION_SCALE_THRESHOLD = 1.5f;

    /**
     * Word box padding in page units, applied on each side before scaling to catalog coordinates.
     */
    public static final int WORD_OFFSET_X = 10;

    public static final int WORD_OFFSET_Y = 5;

    /**
     * Blink length used when the resource value is zero or negative.
     */
    public static final int ENRICHMENT_BLINK_MILLIS = 750;

    /**
     * Set by triggerEnrichmentsBlink and cleared by the runnable below. While it is set, each draw
     * paints the enrichment zones.
     */
    private boolean mEnrichmentsBlink = false;

    private Runnable mStopEnrichmentsBlinkRunnable = new Runnable() {

        @Override
        public void run() {

            // The check makes extra posted copies do nothing once the blink has ended, so only the
            // first one triggers a redraw.
            if (mEnrichmentsBlink) {

                mEnrichmentsBlink = false;
                invalidate();
            }
        }
    };
}
