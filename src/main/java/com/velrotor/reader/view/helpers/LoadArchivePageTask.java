/*
 * Loads the large archive image for each page of the current spread on a background thread and
 * gives the set to the spread view only when every page loaded. Each attempt decodes the pages in
 * order and stops at the first null bitmap or OutOfMemoryError. An incomplete set is released,
 * garbage collection is requested, and the thread sleeps before the next attempt, up to a
 * configured count. onPostExecute runs on the UI thread, stops the spinner and drops the activity
 * reference.
 */
package com.velrotor.reader.view.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadArchivePageTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LoadArchivePageTask.class.toString();
	
	public SpreadActivity spreadActivity;
	private BitmapFactory.Options options = null;
	/**
	 * The background thread fills this list and onPostExecute reads it; AsyncTask makes the
	 * background writes visible to onPostExecute, so there is no locking.
	 */
	private final List<Bitmap> archivePages = new ArrayList<Bitmap>();
	
	public LoadArchivePageTask(SpreadActivity spreadActivity) {
		this.spreadActivity = spreadActivity;
	}

	@Override
	public final Void doInBackground(Void... params) {
		SpreadLoader loader = spreadActivity.getSpreadLoader();
		int num = spreadActivity.getResources().getInteger(R.integer.number_of_times_to_load_background_image);
		int pages = loader.getNumberOfPagesToShow();
		
		for(int tryNumber = 0; tryNumber < num; tryNumber++) {
			loadArchivePages(loader, pages, tryNumber);
			if(archivePages.size() == pages) {
				break;
			}
			// This is reached only after a partial load, so this attempt's bitmaps are released
			// before the retry starts again at page 0.
			BitmapHelper.clearBitmapList(archivePages);
			if (isCancelled()) {
				break;
			}
			sleep();
		}
		return null;
	}

	private void loadArchivePages(SpreadLoader loader, int pages, int tryNumber) {
		for(int i = 0; i < pages; i++) {
			InputStream in = loader.getBitmap(Bitmaps.ARCHIVE_LARGE, i);

			// This is overwritten for each page, so after the loop it holds the size read for the
			// last page; onPostExecute then replaces its height and width.
			options = BitmapHelper.loadBitmapSize(in);
			L.d(TAG, spreadActivity.getString(R.string.log_debug_try_loading_archive_page, i, tryNumber));

			try {
				Bitmap b = loader.getArchiveBitmap(i, options, tryNumber);
				if(b != null) {
					archivePages.add(b);
				}
				else {
					break;
				}
			}
			catch(OutOfMemoryError e) {
				L.d(TAG, spreadActivity.getString(R.string.log_warn_oome_caught));
				break;
			}
		}
	}
	
	@Override
	public final void onPostExecute(Void result) {
		SpreadLoader loader = spreadActivity.getSpreadLoader();
		if(archivePages.size() == loader.getNumberOfPagesToShow()) {
			// The height and width passed on are those of the first page bitmap.
			options.outHeight = archivePages.get(0).getHeight();		
			options.outWidth = archivePages.get(0).getWidth();
			((LoadArchivePageTaskCallback) spreadActivity.getSpreadView()).setArchivePage(archivePages, options);
		}
		else {
			BitmapHelper.clearBitmapList(archivePages);
		}

		spreadActivity.setSpinnerState(false);
		archivePages.clear();
		spreadActivity = null;
	}
	
	private void sleep() {
		System.gc();
		Resources resources = spreadActivity.getResources();
		int sleep = resources.getInteger(R.integer.thread_sleep_very_long);
		boolean debug = resources.getBoolean(R.bool.debug);
		ThreadUtilities.sleep(TAG, debug, sleep);
	}

	public interface LoadArchivePageTaskCallback {
		void setArchivePage(List<Bitmap> bitmaps, BitmapFactory.Options options);
	}
}
