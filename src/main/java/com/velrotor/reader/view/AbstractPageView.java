package com.velrotor.reader.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.WordBox;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.spread.SearchHandler;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.model.spread.ZoneHandler;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.helpers.LoadPageThumbnailTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A spread view that shows the pages of an issue: first their thumbnail, then the full page that a subclass
 * loads; it draws the hit zones, the zones just touched and the search hits on top of the pages.
 */
public abstract class AbstractPageView extends AbstractSpreadView implements LoadPageThumbnailTask.LoadPageThumbnailTaskCallback {

    protected static final Paint BACKGROUND_IMAGE_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private static final int SEARCH_HIGHLIGHT_COLOR = Color.argb(90, 255, 230, 0);
    private static final int HIT_ZONE_COLOR = Color.argb(60, 255, 0, 0);
    private static final float HIT_ZONE_INDICATOR_RADIUS = 6f;

    protected SpreadLoader spreadLoader;
    /** The zones just touched, drawn once and then cleared; null when none. */
    protected volatile ArrayList<Zone> clickedZones;
    protected final float[] matrixValues = new float[9];

    private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractPageView(SpreadActivity spreadActivity, SpreadLoader spreadLoader) {
        super(spreadActivity);
        this.spreadLoader = spreadLoader;
        zonePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setPageThumbnail(Bitmap bitmap, BitmapFactory.Options options, ScreenReceiver screenReceiver) {
        if (bitmap == null || options == null) {
            return;
        }
        clearDrawable();
        setImageBitmap(bitmap);
        calculateBitmapMatrix(options);
        invalidate();
    }

    @Override
    public abstract void pageLoaded();

    @Override
    public void cleanup() {
        clickedZones = null;
        clearDrawable();
    }

    @Override
    public void stop() {
        clearAnimation();
        doingAnimation = false;
    }

    @Override
    public void reInitialize() {
        clickedZones = null;
        useCached = false;
        doingAnimation = false;
    }

    @Override
    protected int getNumberOfPages() {
        return spreadLoader != null ? Math.max(1, spreadLoader.getNumberOfPagesToShow()) : 1;
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void setTransformationMatrix(Matrix matrix) {
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    protected void postWork(Animation animation, boolean reposition, Matrix newMatrix, boolean applyMatrixBefore) {
        doingAnimation = false;
        useCached = false;
        if (!applyMatrixBefore && newMatrix != null) {
            setImageMatrix(newMatrix);
        }
        setAnimation(null);
        if (reposition) {
            repositionView();
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE);
            invalidate();
        }
    }

    /**
     * A tap at (x, y) in the view: the topmost zone under it is drawn as touched.
     *
     * @return true when the tap hit a zone
     */
    @Override
    public boolean onClick(float x, float y, int touchSlop) {
        Zone zone = getZoneAt(x, y, touchSlop);
        if (zone == null) {
            return false;
        }
        ArrayList<Zone> touched = new ArrayList<>();
        touched.add(zone);
        drawHitZones(touched);
        return true;
    }

    /**
     * @return the topmost zone of the pages shown under the point (x, y) of the view, give or take the touch slop;
     * null when none is
     */
    public Zone getZoneAt(float x, float y, int touchSlop) {
        for (Zone zone : getShownZones()) {
            Path path = zonePath(zone);
            if (path == null) {
                continue;
            }
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            bounds.inset(-touchSlop, -touchSlop);
            if (bounds.contains(x, y)) {
                return zone;
            }
        }
        return null;
    }

    /** Draws these zones as touched, from any thread. */
    public void drawHitZones(ArrayList<Zone> zones) {
        clickedZones = zones;
        postInvalidate();
    }

    /** Draws every zone of the pages shown (the debug setting {@code show_hit_zones}). */
    protected void drawHitZones(Canvas canvas) {
        for (Zone zone : getShownZones()) {
            drawZone(canvas, zone, HIT_ZONE_COLOR);
        }
    }

    /** Marks the first corner of every zone of the pages shown with a dot. */
    protected void drawHitZoneIndicators(Canvas canvas) {
        zonePaint.setColor(getResources().getColor(R.color.hit_zone_click));
        for (Zone zone : getShownZones()) {
            List<PointF> points = zone.getPathPoints();
            if (!points.isEmpty()) {
                PointF point = pageToView(zone.getPage(), points.get(0).x, points.get(0).y);
                if (point != null) {
                    canvas.drawCircle(point.x, point.y, HIT_ZONE_INDICATOR_RADIUS, zonePaint);
                }
            }
        }
    }

    protected void drawZone(Canvas canvas, Zone zone, int color) {
        Path path = zonePath(zone);
        if (path != null) {
            zonePaint.setColor(color);
            canvas.drawPath(path, zonePaint);
        }
    }

    /** Darkens nothing, but marks the boxes of the words the search found on the pages shown. */
    protected void drawSearchHighlight(Canvas canvas) {
        SpreadModel spreadModel = spreadActivity != null ? spreadActivity.getSpreadModel() : null;
        SearchHandler searchHandler = spreadModel != null ? spreadModel.getSearchHandler() : null;
        if (searchHandler == null || !searchHandler.hasSearchResults()) {
            return;
        }
        SparseArray<List<Word>> wordsByPage = searchHandler.getWordBoxes();
        zonePaint.setColor(SEARCH_HIGHLIGHT_COLOR);
        for (int i = 0; i < wordsByPage.size(); i++) {
            int page = wordsByPage.keyAt(i);
            List<Word> words = wordsByPage.valueAt(i);
            if (words == null) {
                continue;
            }
            for (Word word : words) {
                float scaleX = word.getPageWidth() > 0 && spreadLoader != null ? (float) spreadLoader.getWidth() / word.getPageWidth() : 1f;
                float scaleY = word.getPageHeight() > 0 && spreadLoader != null ? (float) spreadLoader.getHeight() / word.getPageHeight() : 1f;
                for (WordBox box : word.getBoxes()) {
                    PointF topLeft = pageToView(page, box.getX1() * scaleX, box.getY1() * scaleY);
                    PointF bottomRight = pageToView(page, box.getX2() * scaleX, box.getY2() * scaleY);
                    if (topLeft != null && bottomRight != null) {
                        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, zonePaint);
                    }
                }
            }
        }
    }

    protected void invalidateView() {
        invalidate();
    }

    protected static void stopTask(AsyncTask<?, ?, ?> task) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    protected void trackEnrichment(CatalogID catalogID, TrackingInterface.Action action, String url) {
        TrackingUtilities.getTracker().trackUrl(catalogID, url, TrackingInterface.Type.HotspotExternal, action);
    }

    private List<Zone> getShownZones() {
        List<Zone> zones = new ArrayList<>();
        SpreadModel spreadModel = spreadActivity != null ? spreadActivity.getSpreadModel() : null;
        ZoneHandler zoneHandler = spreadModel != null ? spreadModel.getZoneHandler() : null;
        if (zoneHandler == null) {
            return zones;
        }
        int page = spreadModel.getCurrentPageNumber();
        for (int i = 0; i < getNumberOfPages(); i++) {
            zones.addAll(zoneHandler.getHitZones(page + i));
        }
        return zones;
    }

    private Path zonePath(Zone zone) {
        List<PointF> points = zone.getPathPoints();
        if (points.size() < 2) {
            return null;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = pageToView(zone.getPage(), points.get(i).x, points.get(i).y);
            if (point == null) {
                return null;
            }
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (points.size() == 2) {
            // Two corners of a rectangle
            PointF first = pageToView(zone.getPage(), points.get(0).x, points.get(0).y);
            PointF second = pageToView(zone.getPage(), points.get(1).x, points.get(1).y);
            path.reset();
            path.addRect(Math.min(first.x, second.x), Math.min(first.y, second.y),
                    Math.max(first.x, second.x), Math.max(first.y, second.y), Path.Direction.CW);
        } else {
            path.close();
        }
        return path;
    }

    /**
     * A point of a page (in the page size, {@link SpreadLoader#getWidth()}) in the view's coordinates,
     * or null when the page is not shown or the view has nothing drawn.
     */
    private PointF pageToView(int page, float x, float y) {
        if (spreadLoader == null || getDrawable() == null || spreadLoader.getWidth() <= 0) {
            return null;
        }
        int pageIndex = page - spreadLoader.getCurrentPageNumber();
        if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
            return null;
        }
        float pageWidthInBitmap = getBitmapWidth() / getNumberOfPages();
        float scale = pageWidthInBitmap / spreadLoader.getWidth();
        float[] point = new float[] { (pageIndex * spreadLoader.getWidth() + x) * scale, y * scale };
        getImageMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }
}
