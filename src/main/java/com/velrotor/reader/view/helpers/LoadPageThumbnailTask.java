/*
 * Loads the spread's thumbnail bitmap off the UI thread and shows a grey placeholder while it is
 * not available. doInBackground publishes progress when the bitmap is missing and again after each
 * OutOfMemoryError; each progress update sets a grey bitmap on the spread view. Only the first
 * update animates. Loading is retried up to a configured count, with a sleep after each failure.
 * onPostExecute then sets the thumbnail, or a grey bitmap if none loaded, redraws and calls
 * pageLoaded.
 */
package com.velrotor.reader.view.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.view.images.BitmapHelper;

public class LoadPageThumbnailTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LoadPageThumbnailTask.class.toString();
	
	private SpreadActivity spreadActivity;

	private Bitmap thumbnail;
	private BitmapFactory.Options options;
	/**
	 * This is cleared after the first placeholder, so later placeholders and the final draw do not
	 * animate.
	 */
	private boolean showAnimation = true;
	
	public LoadPageThumbnailTask(SpreadActivity spreadActivity) {
		this.spreadActivity = spreadActivity;
	}

	@Override
	public final Void doInBackground(Void... params) {
		SpreadLoader loader = spreadActivity.getSpreadLoader();
		if (!loader.checkBitmapExistence(null)) {
			publishProgress((Void) null);
		}
		tryLoadingThumbnail(loader);
		return null;
	}
	
	@Override
	public final void onProgressUpdate(Void... values) {
		L.d(TAG, spreadActivity.getString(R.string.log_debug_set_grey_background));
		LoadPageThumbnailTaskCallback callback = (LoadPageThumbnailTaskCallback) spreadActivity.getSpreadView();
		BitmapFactory.Options o = new BitmapFactory.Options();
		Bitmap b = createGreyDrawable(o);
		callback.setPageThumbnail(b, o, spreadActivity.getScreenReceiver());
		spreadActivity.postDrawTemporaryThumbnail(showAnimation);
		showAnimation = false;
	}
	
	@Override
	public final void onPostExecute(Void result) {
		LoadPageThumbnailTaskCallback callback = (LoadPageThumbnailTaskCallback) spreadActivity.getSpreadView();
		// With no spread view nothing is drawn, but the fields are still cleared.
		if (callback != null) {
			updateSpreadActivity(callback);
		}

		thumbnail = null;
		options = null;
	}

	private void updateSpreadActivity(LoadPageThumbnailTaskCallback callback) {		
		L.d(TAG, spreadActivity.getString(R.string.log_debug_set_background, thumbnail != null));
		setPageViewBackground(callback);
		spreadActivity.postDrawTemporaryThumbnail(showAnimation);
		callback.pageLoaded();
	}

	private void setPageViewBackground(LoadPageThumbnailTaskCallback callback) {
		if (thumbnail == null) {
			Bitmap b = createGreyDrawable(options);
			callback.setPageThumbnail(b, options, spreadActivity.getScreenReceiver());
		}
		else {
			callback.setPageThumbnail(thumbnail, options, spreadActivity.getScreenReceiver());
		}
	}

	private Bitmap createGreyDrawable(BitmapFactory.Options options) {
		final SpreadLoader spreadLoader = spreadActivity.getSpreadLoader();
		DisplayMetrics displayMetrics = spreadActivity.getDisplayMetrics();

		int w = spreadLoader.getWidth() * spreadLoader.getNumberOfPagesToShow();
		int h = spreadLoader.getHeight();

		// Fits the whole spread inside the display and keeps its shape. Pages of 600 by 800 with
		// two shown give 1200 by 800. On a 1920 by 1080 display the scales are 1.6 and 1.35, so
		// 1.35 is used, giving a 1620 by 1080 bitmap with a per-page outWidth of 810.
		final float widthScale = (float) displayMetrics.widthPixels / w;
		final float heightScale = (float) displayMetrics.heightPixels / h;
		final float scale = Math.min(widthScale, heightScale);

		w = (int) (w * scale);
		h = (int) (h * scale);
		
		options.outHeight = h;
		options.outWidth = w / spreadLoader.getNumberOfPagesToShow();
		
		Bitmap b = createBitmap(w, h);
		
		// createBitmap returns null on OutOfMemoryError; then the fill is skipped and null reaches
		// the callback.
		if (b != null) {
			Canvas c = new Canvas(b);
			c.drawColor(spreadActivity.getResources().getColor(R.color.missing_image));
		}

		return b;
	}

	private Bitmap createBitmap(int w, int h) {
		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		catch(OutOfMemoryError e) {
			L.d(TAG, spreadActivity.getString(R.string.log_warn_oome_caught));
		}
		return b;
	}

	private void tryLoadingThumbnail(SpreadLoader loader) {
		// This sets options before any load attempt; when no thumbnail loads, createGreyDrawable
		// writes its size into the same object.
		options = BitmapHelper.loadBitmapSize(loader.getBitmap(null));
		int maximumTimesToLoadBackgroundImage = spreadActivity.getResources().getInteger(R.integer.number_of_times_to_load_background_image);
		// The loop body is empty: loadThumbnail runs in the condition, and the loop stops at the
		// first success or after the configured number of attempts.
		for (int i = 0; i < maximumTimesToLoadBackgroundImage && !loadThumbnail(loader); i++);
	}
	
	private boolean loadThumbnail(SpreadLoader loader) {
		boolean wasSuccess = true;
		try {
			thumbnail = loader.getThumbnailBitmaps(options);
		}
		catch (OutOfMemoryError e) {
			// Shows the grey placeholder, then sleeps before the caller tries again.
			publishProgress((Void) null);
			Resources resources = spreadActivity.getResources();
			int sleep = resources.getInteger(R.integer.thread_sleep_normal);
			boolean debug = resources.getBoolean(R.bool.debug);
			ThreadUtilities.sleep(TAG, debug, sleep);
			wasSuccess = false;
		}
		return wasSuccess;
	}

	public interface LoadPageThumbnailTaskCallback {
		void setPageThumbnail(Bitmap b, BitmapFactory.Options options, ScreenReceiver screenReceiver);
		void pageLoaded();
	}
	
}
