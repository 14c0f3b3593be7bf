/*
 * Draws a page as a background bitmap with vector glyph paths on top of it, using a glyph store in
 * CachedGlyphs that is shared and locked on its class wherever it is read or written here.
 * addGlyphs appends glyph lists to that store, and setBackdrop then either starts a DrawCache
 * thread or shows the background alone when no glyphs are cached. The DrawCache thread paints the
 * glyphs of both pages into a copy of the background. It posts the result to the UI thread, where
 * setImage installs it. onDraw draws the page, then overlays hit zones, clicked zones and search
 * highlights.
 */
package com.velrotor.reader.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.model.spread.ZoneHandler;
import com.velrotor.reader.parsers.CachedGlyphs;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.helpers.LoadVectorDataTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Page view that draws a background image with vector glyphs on top of it.
 */
public class PageView extends AbstractPageView implements LoadVectorDataTask.LoadVectorDataTaskCallback {

	private static final String TAG = PageView.class.toString();

	/**
	 * Worker thread that renders glyphs into a copy of the background; stop() clears this
	 * reference before interrupting the thread.
	 */
	private DrawCache drawCacheThread;
	/**
	 * Scale that maps right-page glyphs to the left page's pixel width, set by drawCache; it stays
	 * null when there is no right page or the widths are equal.
	 */
	private Matrix rightPageScaleMatrix;
	/**
	 * Uniform scale by preScaleFactor, applied to every glyph path before it is drawn.
	 */
	private Matrix vectorMatrix = new Matrix();
	private Matrix canvasMatrix = new Matrix();
	/**
	 * Divides glyph coordinates down to bitmap pixels; for example, a glyph at x=3200 lands at
	 * x=200 with 1/16.
	 */
	private float preScaleFactor = 1f / 16f;
	private Bitmap backgroundImage = null;
	private boolean backgroundBitmapLoaded = false;
	/**
	 * Set by cleanup so that onDraw draws nothing until reInitialize clears it.
	 */
	private boolean notUsed = false;
	/**
	 * Set after clicked zones are drawn, so that the next draw goes through the superclass path;
	 * that draw then clears it.
	 */
	private boolean drawCache = false;
	private LoadVectorDataTask loadVectorDataTask = null;

	/**
	 * Constructor
	 *
	 * @param spreadActivity The hosting SpreadActivity
	 * @param spreadLoader   The spread loader
	 */
	public PageView(SpreadActivity spreadActivity, SpreadLoader spreadLoader) {
		super(spreadActivity, spreadLoader);
		this.setFocusableInTouchMode(true);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (!notUsed) {
			// The bitmap and live vectors are drawn directly only when all of these hold;
			// otherwise the superclass draws the current drawable, which may be the pre-rendered
			// cache bitmap.
			if (hasBounds() && backgroundImage != null
					&& backgroundBitmapLoaded && useCached == false
					&& clickedZones == null && !drawCache) {
				canvas.save();
				canvas.concat(getImageMatrix());
				canvas.drawBitmap(backgroundImage, 0, 0, BACKGROUND_IMAGE_PAINT);
				drawVectorsOnCanvas(canvas);
				canvas.restore();
			} else {
				super.onDraw(canvas);
			}
			if (startAnimation && this.getAnimation() != null
					&& !this.getAnimation().hasStarted()) {
				startAnimation = false;
			}
			final Resources resources = getResources();
			if (resources.getBoolean(R.bool.show_hit_zones)) {
				drawHitZones(canvas);
			}
			if (spreadActivity != null
					&& spreadActivity.showHitzoneIndicator()) {
				drawHitZoneIndicators(canvas);
			}
			// A delay of 0 redraws at once, while 750 keeps the blink visible for 750 ms before
			// the redraw.
			if (clickedZones != null) {
				if (resources.getBoolean(R.bool.show_hit_zone_click)) {
					drawClickedHitZone(canvas, 0);
				} else if (resources
						.getBoolean(R.bool.show_enrichment_blinks)) {
					drawClickedHitZone(canvas, 750);
				}
			} else if (drawCache) {
				drawCache = false;
			}
			if (resources.getBoolean(R.bool.archive_search_enabled)
					|| resources
					.getBoolean(R.bool.extended_search_enabled)) {
				drawSearchHighlight(canvas);
			}
		}
	}

	/**
	 * Without a forced software mode or a drawable with non-empty bounds, onDraw leaves drawing to
	 * the superclass.
	 */
	private boolean hasBounds() {
		return isForceSoftwareAcc()
				|| (getDrawable() != null && getDrawable().getBounds()
				.isEmpty() == false);
	}

	@Override
	public void cleanup() {
		// Recycles the background and marks the view unused, so later draws do nothing.
		super.cleanup();
		preOutAnimationCleanup();
		notUsed = true;
	}

	@Override
	public void stop() {
		super.stop();
		stopVectorTask();

		if (drawCacheThread != null) {
			Thread tempThread = drawCacheThread;
			drawCacheThread = null;
			tempThread.interrupt();
		}
	}

	@Override
	public void reInitialize() {
		super.reInitialize();
		stopVectorTask();
		// Clears the shared glyph store, so glyph data has to be added again before vectors
		// appear.
		CachedGlyphs.clearCached();
		notUsed = false;
	}

	@Override
	public final boolean isDoingWork() {
		return (doingAnimation || (spreadActivity != null && spreadActivity
				.isFlipInProcess()));
	}

	@Override
	protected void calculateBitmapMatrix(BitmapFactory.Options options, float[] temporaryValues) {
		super.calculateBitmapMatrix(options, temporaryValues);
		// Overwrites only the scale entries computed by the superclass; for example, oldScale 0.5
		// with a prescale of 1/16 gives 1/32 in canvasMatrix.
		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = oldScale * preScaleFactor;
		canvasMatrix.setValues(values);
	}

	@Override
	public float getBitmapWidth() {
		return getDrawable().getIntrinsicWidth();
	}

	@Override
	public float getBitmapHeight() {
		return getDrawable().getIntrinsicHeight();
	}

	@Override
	public void preOutAnimationCleanup() {
		// The check skips a second recycle, and the cleared flag keeps onDraw off the direct
		// drawing path.
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			backgroundBitmapLoaded = false;
			backgroundImage.recycle();
			backgroundImage = null;
		}

	}

	@Override
	public void setPageThumbnail(Bitmap bitmap, BitmapFactory.Options options,
			ScreenReceiver mReceiver) {
		// Cleared before the thumbnail is set, so onDraw draws the thumbnail through the
		// superclass.
		backgroundBitmapLoaded = false;
		super.setPageThumbnail(bitmap, options, mReceiver);
	}

	@Override
	public void pageLoaded() {
		// Starts loading vector data on the shared thread pool, so pages can load in parallel.
		loadVectorDataTask = new LoadVectorDataTask(spreadActivity);
		loadVectorDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				(Void) null);
		setLayerType(View.LAYER_TYPE_SOFTWARE);
		if (getResources().getBoolean(R.bool.show_enrichment_blinks)) {
			ZoneHandler zoneHandler = spreadActivity.getSpreadModel()
					.getZoneHandler();
			int currentPageNumber = spreadActivity.getCurrentPageNumber();
			List<Zone> zones = zoneHandler
					.getHitZones(currentPageNumber);
			// For two-page spreads, the next page's zones are added into the same list returned
			// for the current page.
			if (spreadLoader.getNumberOfPagesToShow() != 1) {
				zones.addAll(zoneHandler
						.getHitZones(currentPageNumber + 1));
			}

			final ArrayList<Zone> clickedZones = new ArrayList<Zone>();
			for (Zone z : zones) {
				// Only Enrichment zones blink; each one also records an impression for tracking.
				if (z instanceof Enrichment) {
					clickedZones.add(z);
					trackEnrichment(spreadLoader.getCatalogID(),
							TrackingInterface.Action.Impression,
							((Enrichment) z).getUrl());
				}

			}
			// The same zones are rendered twice, after 750 ms and after 2000 ms.
			startDelayedHitZoneRendering(clickedZones, 750);
			startDelayedHitZoneRendering(clickedZones, 2000);
		}
	}

	private void startDelayedHitZoneRendering(
			final ArrayList<Zone> clickedZones, int reset) {
		// Each call creates its own Timer, and drawHitZones runs on that Timer's thread after
		// `reset` milliseconds.
		Timer rt = new Timer();
		rt.schedule(new TimerTask() {

			@Override
			public void run() {
				drawHitZones(clickedZones);

			}
		}, reset);
	}

	@Override
	public void setBackdrop(final Bitmap backgroundImage,
			final BitmapFactory.Options leftPageOptions,
			final BitmapFactory.Options rightPageOptions) {
		L.v(TAG, getContext().getResources().getString(
				R.string.log_vector_format_drawn));
		this.backgroundImage = backgroundImage;
		if (backgroundImage == null) {
			backgroundBitmapLoaded = false;
			L.w(TAG,
					getContext().getString(R.string.log_warn_background_is_null));
		} else {
			int glyphsSize = 0;
			// The glyph count is read under the class lock because glyphs are added from other
			// threads.
			synchronized (CachedGlyphs.class) {
				glyphsSize = CachedGlyphs.getGlyphSize();
			}
			// Any cached glyphs send rendering to the worker thread; with none, the background is
			// shown alone.
			if (glyphsSize > 0) {
				drawCacheThread = new DrawCache(this, leftPageOptions,
						rightPageOptions);
				drawCacheThread.start();
			} else {
				useBackgroundImageAsStandAlone(leftPageOptions);
			}
		}
	}

	private void useBackgroundImageAsStandAlone(
			final BitmapFactory.Options leftPageOptions) {
		// Shows the background as the plain view image in software mode, then drops the field so
		// onDraw uses the superclass path.
		setForceSoftwareAcc(true);
		setImage(backgroundImage, leftPageOptions, false);
		backgroundBitmapLoaded = false;
		backgroundImage = null;
	}

	@Override
	public void addGlyphs(final int pageDelta, final List<Glyph> glyphs) {
		// A pageDelta of 0 holds left-page glyphs and 1 holds right-page glyphs, which drawing
		// scales by rightPageScaleMatrix.
		synchronized (CachedGlyphs.class) {
			CachedGlyphs.getGlyphs(pageDelta).addAll(glyphs);
		}
	}

	private void stopVectorTask() {
		stopTask(loadVectorDataTask);
		loadVectorDataTask = null;
	}

	/**
	 * Recomputes the canvas matrix from the current image matrix before swapping in the bitmap;
	 * doSET becomes the loaded flag, and drawCache passes true.
	 */
	private void setImage(Bitmap resultBitmap,
			final BitmapFactory.Options leftPageOptions, boolean doSET) {
		if (resultBitmap == null) {
			useBackgroundImageAsStandAlone(leftPageOptions);
		} else {
			float[] fl = new float[9];
			getImageMatrix().getValues(fl);
			calculateBitmapMatrix(leftPageOptions, fl);
			clearDrawable();
			backgroundBitmapLoaded = doSET;
			setImageBitmap(resultBitmap);
			invalidate();
		}
	}

	private void drawClickedHitZone(Canvas canvas, int reset) {
		for (Zone z : clickedZones) {
			drawZone(canvas, z, getResources().getColor(R.color.hit_zone_click));
		}
		// Clearing the list and setting drawCache makes the next onDraw skip the direct path and
		// reset drawCache.
		clickedZones = null;
		drawCache = true;
		if (reset <= 0) {
			invalidateView();
		} else {
			// The handler is taken here, during drawing, so that the Timer thread can post the
			// invalidation back to the UI thread.
			final Handler h = getHandler();
			Timer rt = new Timer();
			rt.schedule(new TimerTask() {

				@Override
				public void run() {
					h.post(new Runnable() {

						@Override
						public void run() {
							invalidateView();
						}
					});
				}
			}, reset);

		}
	}

	private void calculatePreScaleFactorMatrix() {
		preScaleFactor = 1f / 16f;
		// The loader can ask for a finer scale; for example, a glyph at 3200 then lands at 100
		// instead of 200.
		if (spreadLoader.shouldScaleVector()) {
			preScaleFactor = 1f / 32f;
		}
		vectorMatrix.setScale(preScaleFactor, preScaleFactor);

	}

	private void drawVectorsOnCanvas(Canvas canvas) {
		final long start = System.nanoTime();
		int rejected = 0;
		int total;
		// One Path is reused for every glyph; it is either an offset copy of the glyph's path then
		// scaled, or a direct scaled copy.
		final Path pdst = new Path();
		synchronized (CachedGlyphs.class) {
			total = CachedGlyphs.getGlyphSize();
			for (Glyph glyph : CachedGlyphs.getGlyphs(0)) {
				if (glyph.pathOffset != null) {
					glyph.path.offset(glyph.pathOffset.x, glyph.pathOffset.y,
							pdst);
					pdst.transform(vectorMatrix);
				} else {
					glyph.path.transform(vectorMatrix, pdst);
				}
				try {
					// Paths entirely outside the clip are skipped and counted; if quickReject
					// throws, the path is drawn anyway.
					if (!canvas.quickReject(pdst, Canvas.EdgeType.AA)) {
						canvas.drawPath(pdst, glyph.paint);
					} else {
						rejected++;
					}
				} catch (UnsupportedOperationException e) {
					// quickReject is not supported by every canvas
					canvas.drawPath(pdst, glyph.paint);
				}
			}
			for (Glyph glyph : CachedGlyphs.getGlyphs(1)) {
				if (glyph.pathOffset != null) {
					glyph.path.offset(glyph.pathOffset.x, glyph.pathOffset.y,
							pdst);
					pdst.transform(vectorMatrix);
				} else {
					glyph.path.transform(vectorMatrix, pdst);
				}
				if (rightPageScaleMatrix != null) {
					pdst.transform(rightPageScaleMatrix);
				}
				try {
					if (!canvas.quickReject(pdst, Canvas.EdgeType.AA)) {
						canvas.drawPath(pdst, glyph.paint);
					} else {
						rejected++;
					}
				} catch (UnsupportedOperationException e) {
					// quickReject is not supported by every canvas
					canvas.drawPath(pdst, glyph.paint);
				}
			}
		}
		int nano = getContext().getResources().getInteger(
				R.integer.nano_seconds_in_milliseconds);
		// Converts the nanosecond difference to milliseconds using the resource value for the
		// divisor.
		float elapsed = (System.nanoTime() - start) / nano;
		L.v(TAG, getContext().getString(R.string.log_debug_drawing_time,
				elapsed, rejected, total));
	}

	/**
	 * Runs on the DrawCache thread, so the finished bitmap is handed to the UI thread through the
	 * activity handler instead of being set here.
	 */
	private void drawCache(final BitmapFactory.Options leftPageOptions,
			final BitmapFactory.Options rightPageOptions) {

		calculatePreScaleFactorMatrix();

		final Path pdst = new Path();
		Canvas diskCache = null;
		Bitmap bitmap = null;
		// A local copy keeps this run on one bitmap even if the field is replaced or nulled
		// meanwhile.
		final Bitmap tmp = backgroundImage;

		if (tmp != null) {
			final int j = getResources().getInteger(
					R.integer.number_of_times_to_load_background_image);
			int t = getResources().getInteger(R.integer.thread_sleep_long);
			for (int i = 0; i < j; i++) {
				try {
					if (!Thread.interrupted()) {
						if (tmp.isRecycled())
							return;
						// Makes a mutable copy to paint glyphs into; on OutOfMemoryError it sleeps
						// and retries, up to the configured number of attempts.
						bitmap = tmp.copy(tmp.getConfig(), true);
						diskCache = new Canvas(bitmap);
						break;
					} else {
						return;
					}
				} catch (OutOfMemoryError e) {
					try {
						if (getContext().getResources().getBoolean(
								R.bool.debug)) {
							L.d(TAG,
									getContext().getString(
											R.string.log_warn_oome_caught),
											e);
						}
						// After the last failed attempt, the source bitmap is recycled and no
						// image is posted.
						if (i == j - 1) {
							tmp.recycle();
							return;
						} else {
							Thread.sleep(t);
						}
					} catch (InterruptedException e1) {
						L.d(TAG,
								getResources().getString(
										R.string.log_thread_interrupted));
					}
				}
			}

			getImageMatrix().getValues(matrixValues);
			// Scales the superclass matrix values by the prescale; for example, 2.0 with 1/16
			// gives 0.125.
			matrixValues[Matrix.MSCALE_X] = matrixValues[Matrix.MSCALE_Y] = matrixValues[Matrix.MSCALE_X] * preScaleFactor;
			rightPageScaleMatrix = getRightPageScaleMatrix(leftPageOptions,
					rightPageOptions);
			if (diskCache != null) {
				synchronized (CachedGlyphs.class) {
					// Same path building as drawVectorsOnCanvas, but null glyphs are skipped and
					// there is no clip rejection, since the whole copy is painted.
					for (Glyph glyph : CachedGlyphs.getGlyphs(0)) {
						if (glyph == null) {
							continue;
						}

						if (glyph.pathOffset != null) {
							glyph.path.offset(glyph.pathOffset.x,
									glyph.pathOffset.y, pdst);
							pdst.transform(vectorMatrix);
						} else {
							glyph.path.transform(vectorMatrix, pdst);
						}
						diskCache.drawPath(pdst, glyph.paint);
					}
					for (Glyph glyph : CachedGlyphs.getGlyphs(1)) {
						if (glyph == null) {
							continue;
						}
						if (glyph.pathOffset != null) {
							glyph.path.offset(glyph.pathOffset.x,
									glyph.pathOffset.y, pdst);
							pdst.transform(vectorMatrix);
						} else {
							glyph.path.transform(vectorMatrix, pdst);
						}
						if (rightPageScaleMatrix != null) {
							pdst.transform(rightPageScaleMatrix);
						}
						diskCache.drawPath(pdst, glyph.paint);
					}
				}
			}

			if (spreadActivity != null) {
				final Bitmap finalBitmap = bitmap;
				Handler handler = spreadActivity.getHandler();
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// doSET true marks the background as loaded once the rendered bitmap
							// is installed.
							setImage(finalBitmap, leftPageOptions, true);
						}
					});
				}
			}
		} else {
			backgroundBitmapLoaded = false;
		}
	}

	private Matrix getRightPageScaleMatrix(
			final BitmapFactory.Options leftPageOptions,
			final BitmapFactory.Options rightPageOptions) {
		Matrix result = null;
		// The ratio is the left width over the right width; for example, 1000/800 gives 1.25.
		if (rightPageOptions != null && rightPageOptions.outWidth > 0) {
			float scaleX = ((float) leftPageOptions.outWidth)
					/ rightPageOptions.outWidth;
			if (scaleX != 1) {
				result = new Matrix();
				result.setScale(scaleX, scaleX);
			}
		}
		return result;
	}

	/**
	 * Holds the view and both page option sets, and calls drawCache off the UI thread.
	 */
	private static class DrawCache extends Thread {
		private final PageView pageView;
		private BitmapFactory.Options leftPageOptions;
		private BitmapFactory.Options rightPageOptions;

		public DrawCache(PageView pageView,
				BitmapFactory.Options leftPageOptions,
				BitmapFactory.Options rightPageOptions) {
			super();
			this.pageView = pageView;
			this.leftPageOptions = leftPageOptions;
			this.rightPageOptions = rightPageOptions;
		}

		@Override
		public void run() {
			pageView.drawCache(leftPageOptions, rightPageOptions);
		}
	}
}
