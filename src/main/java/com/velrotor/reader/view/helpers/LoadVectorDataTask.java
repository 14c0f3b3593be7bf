/*
 * Loads the glyphs and the background image for the pages of the current spread in the background
 * and hands them to the spread view. doInBackground first fills the activity's shared glyph cache,
 * a LinkedList of (page number, offset in spread, glyphs) triples, so that the entries for the
 * shown pages sit at its head in offset order. It then passes each cached page to the view through
 * LoadVectorDataTaskCallback. When every page was found, it loads the background bitmap, retrying
 * after out-of-memory failures. onPostExecute then installs the backdrop on the UI thread, hides
 * the spinner and releases the activity.
 */
package com.velrotor.reader.view.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.MultiTouchListener;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.PageParser;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.utilities.Triple;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A Task for loading vector data and the background image into the spread view.
 */
public class LoadVectorDataTask extends AsyncTask<Void, Void, Boolean>{

	private static final String TAG = LoadVectorDataTask.class.toString();

	/**
	 * Scaled to 1/16 on both axes in the constructor.
	 */
	private Matrix vectorMatrix;

	private SpreadActivity spreadActivity;
	private Bitmap background;
	private BitmapFactory.Options leftPageOptions;
	private BitmapFactory.Options rightPageOptions;

	/**
	 * Implemented by the spread view. The task casts the activity's spread view to this type
	 * before it adds glyphs or sets the backdrop.
	 */
	public interface LoadVectorDataTaskCallback {

		public void setBackdrop(Bitmap background, BitmapFactory.Options optionsLeftPage, BitmapFactory.Options optionsRightPage);

		/**
		 * This method adds a list of glyphs to this Glyph manager.
		 * 
		 * @param glyphs
		 *            the list of glyphs added to this glyphs manager
		 */
		void addGlyphs(int offset, List<Glyph> glyphs);
	}
	
	public LoadVectorDataTask(SpreadActivity spreadActivity) {
		this.vectorMatrix = new Matrix();
		this.spreadActivity = spreadActivity;
		this.vectorMatrix.setScale(0.0625f, 0.0625f);
	}
	
	/**
	 * @return true if the glyphs of all pages of the spread have been handed to the view and the background image has been loaded, otherwise false.
	 * @see android.os.AsyncTask
	 */
	@Override
	protected Boolean doInBackground(Void... params) {

		// onPostExecute sets this reference to null, so a task that is run again stops here.
		if (spreadActivity == null) {
			return false;
		}
		
		boolean hasLoadedAllPages = true;

		SpreadLoader spreadLoader = spreadActivity.getSpreadLoader();
		int currentPageNumber = spreadLoader.getCurrentPageNumber();
		int numberOfPagesToParse = spreadLoader.getNumberOfPagesToShow();

        // Caching runs before the loop below, which expects slot n of the cache to hold the page
        // at currentPageNumber + n.
        prepareCachedVectorData(spreadActivity, numberOfPagesToParse);

		if (isCancelled()) {
			cleanup();
			return false;
		}

		LinkedList<Triple<Integer, Integer, List<Glyph>>> vectorGlyphs = spreadActivity.getCachedGlyphs();

		for (int n = 0; n < numberOfPagesToParse; n++) {
			int vectorDataForPage = currentPageNumber + n;
			// A slot counts only if it holds exactly the expected page. For example, for page 10
			// with two pages shown, slot 0 must be page 10 and slot 1 page 11. Any miss clears
			// hasLoadedAllPages, so no background is loaded and the task returns false.
			if (vectorGlyphs.size() > n && vectorGlyphs.get(n) != null && vectorGlyphs.get(n).getFirst() == vectorDataForPage) {

				Triple<Integer,Integer,List<Glyph>> currentGlyphs = vectorGlyphs.get(n);

				LoadVectorDataTaskCallback spreadView = (LoadVectorDataTaskCallback)spreadActivity.getSpreadView();
				if (spreadView == null) {
					cleanup();
					return false;
				}

				// The offset n tells the view which page of the spread these glyphs belong to.
				spreadView.addGlyphs(n, currentGlyphs.getThird());

				L.v(TAG, spreadActivity.getString(R.string.log_debug_added_glyphs, currentGlyphs.getFirst(), currentGlyphs.getThird().size()));
			}
			else {
				hasLoadedAllPages = false;
			}

		}

		if (isCancelled()) {
			cleanup();
			return false;
		}

		if (hasLoadedAllPages) {

			InputStream stream = spreadLoader.getBitmap(Bitmaps.BACKGROUND);
			// Only the image size is read here. The left page's size is also what
			// getBackgroundBitmap receives below.
			leftPageOptions = BitmapHelper.loadBitmapSize(stream);

			// The right page's size is read only for spreads of more than one page. Otherwise
			// rightPageOptions stays null and is passed on as null.
			if(numberOfPagesToParse > 1) {
				stream = spreadLoader.getBitmap(Bitmaps.BACKGROUND, 1);
				rightPageOptions = BitmapHelper.loadBitmapSize(stream);
			}

			// The background is loaded only when the left page's size is positive in both
			// dimensions. Otherwise the task returns false.
			if (leftPageOptions.outWidth > 0 && leftPageOptions.outHeight > 0) {

				if (isCancelled()) {
					cleanup();
					return false;
				}

				Resources resources = spreadActivity.getResources();
				int timesToLoad = resources.getInteger(R.integer.number_of_times_to_load_background_image);

				// Each attempt that yields no bitmap, including one that threw OutOfMemoryError,
				// is followed by a long sleep before the next attempt. If every attempt fails, the
				// method falls through to return false.
				for (int i = 0; i < timesToLoad; i++) {
					background = null;

					try {
						background = spreadLoader.getBackgroundBitmap(leftPageOptions);
					}
					catch (OutOfMemoryError e) {
						L.e(TAG, spreadActivity.getString(R.string.log_warn_oome_caught), e);
					}

					if (background != null) {
						// The method returns only when the multi-touch listener reports no active
						// gesture, so onPostExecute does not swap the backdrop in during a touch.
						waitUntilUserDoNotTouchScreen();
						return true;
					}
					else {

						if (isCancelled()) {
							cleanup();
							return false;
						}

						Resources res = spreadActivity.getResources();
						int sleepTime = res.getInteger(R.integer.thread_sleep_very_long);
						boolean isDebug = res.getBoolean(R.bool.debug);
						ThreadUtilities.sleep(TAG, isDebug, sleepTime);
					}

				}
			}
		}

		return false;

	}

	@Override
	public final void onPostExecute(Boolean success) {
		
		if (spreadActivity != null) {
			
			LoadVectorDataTaskCallback spreadView = (LoadVectorDataTaskCallback)spreadActivity.getSpreadView();
			if (success && spreadView != null) {
				spreadView.setBackdrop(background, leftPageOptions, rightPageOptions);
			}
			
			spreadActivity.setSpinnerState(false);
		}

		cleanup();
		spreadActivity = null;
	}

	/**
	 * Drops the bitmap and option references so they are not held after the task ends or is
	 * cancelled.
	 */
	private void cleanup() {
		background = null;
		leftPageOptions = null;
		rightPageOptions = null;
	}

    /**
     * Works from the highest offset down to 0 and adds each page at the head of the cache. For
     * page 10 with two pages shown, page 11 (offset 1) goes to the front first and page 10 (offset
     * 0) after it, which leaves [page 10, page 11, older entries…].
     */
    private void prepareCachedVectorData(SpreadActivity spreadActivity, int numberOfPagesToParse) {

        SpreadLoader spreadLoader = spreadActivity.getSpreadLoader();
        int currentPageNumber = spreadLoader.getCurrentPageNumber();

        // page should always be the smallest generated pages first.

        for (int n = numberOfPagesToParse - 1; n >= 0; n--) {
            boolean hasReused = false;
            LinkedList<Triple<Integer, Integer, List<Glyph>>> vectorGlyphs = spreadActivity.getCachedGlyphs();
            for (Triple<Integer,Integer,List<Glyph>> currentGlyphs : vectorGlyphs) {
                // A cached entry is reused only if its page and its offset both match and its
                // glyph list is not empty. It is then moved to the head rather than parsed again.
                if (currentGlyphs.getFirst() == currentPageNumber + n && currentGlyphs.getSecond() == n && currentGlyphs.getThird() != null && !currentGlyphs.getThird().isEmpty()) {
                    hasReused = true;
                    // Changing the list inside the for-each is allowed only because the loop
                    // breaks at once afterwards.
                    vectorGlyphs.remove(currentGlyphs);
                    vectorGlyphs.addFirst(currentGlyphs);
                    L.v(TAG, spreadActivity.getString(R.string.log_debug_moved_page, currentGlyphs.getFirst(), currentGlyphs.getSecond()));

                    break;
                }
            }

            if (!hasReused) {
                List<Glyph> glyphs = loadVectorData(spreadActivity, currentPageNumber + n, n);

                // A null result comes from a cancel or a parse failure. Nothing is cached then, so
                // the slot check in doInBackground fails for that page.
                if (!isCancelled() && glyphs != null) {
                    vectorGlyphs.addFirst(new Triple<>(currentPageNumber + n, n, glyphs));

                    L.v(TAG, spreadActivity.getString(R.string.log_debug_added_page_with_offset, vectorGlyphs.getFirst().getFirst(), vectorGlyphs.getFirst().getSecond()));
                }

            }

            // cleanup

            int maximumNumberOfCachedPages = spreadActivity.getResources().getInteger(R.integer.maximum_number_of_cached_pages);

            // At most one entry, the oldest at the tail, is removed per offset processed, and only
            // while the cache is over the configured maximum.
            if (spreadActivity.getCachedGlyphs().size() > maximumNumberOfCachedPages) {
                Triple<Integer, Integer, List<Glyph>> vectorGlyph = vectorGlyphs.removeLast();
                int removedPageNumber = vectorGlyph.getFirst();
                L.v(TAG, spreadActivity.getString(R.string.log_debug_deleted_page, removedPageNumber));
            }
        }
    }

	/**
	 * Loads the vector data for the specified page.
	 * 
	 * @param spreadActivity
	 *            the spread activity
	 * @param pageToLoad
	 *            the number of the page to load
	 * @param offset
	 *            the position of the page within the spread
	 */
	private List<Glyph> loadVectorData(SpreadActivity spreadActivity, int pageToLoad, int offset) {

		// Returns the parsed glyphs, or null if the task was cancelled before parsing or any
		// IOException occurred. The reader is closed in every case.
		List<Glyph> result = new ArrayList<Glyph>();
		Reader reader = null;
		SpreadLoader spreadLoader = spreadActivity.getSpreadLoader();
		
		// parseOffSetAndSize writes into this shared array from the activity, so this page's size
		// replaces the values from the last page parsed.
		int[] currentBoundingBox = spreadActivity.getBoundingBox();

		char[] buffer = new char[30];
		
		long start;

		try {

			reader = spreadLoader.getVectorDataReader(pageToLoad);

			// read the size information of the page
			String widthAndHeight = PageParser.readSizeInformation(reader, buffer);

			try {
				// A malformed size header is rethrown as an IOException carrying the page and
				// catalog, so the single catch below logs it and returns null.
				PageParser.parseOffSetAndSize(currentBoundingBox, widthAndHeight);
			}
			catch (NumberFormatException e) {
				String msg = spreadActivity.getApplicationContext().getResources().getString(R.string.log_error_parsing_size, pageToLoad,
						spreadLoader.getCatalogID().getCatalog());
				throw new IOException(msg, e);
			}

			// parse
			start = System.nanoTime();

			if (isCancelled()) {
				return null;
			}

			// fill result list with glyphs
			PageParser.parseContent(this, reader, result, widthAndHeight.length(), offset*currentBoundingBox[2]);

			long nanoSecondsInMilliSeconds = spreadActivity.getResources().getInteger(R.integer.nano_seconds_in_milliseconds);
			L.v(TAG, spreadActivity.getApplicationContext().getResources().getString(R.string.log_time_parsing_vector_format, (System.nanoTime() - start) / nanoSecondsInMilliSeconds, pageToLoad,
					isCancelled()));
		}
		catch (IOException e) {
			L.e(TAG, spreadActivity.getApplicationContext().getResources().getString(R.string.log_error_parsing_content), e);
			return null;
		}
		finally {

			// close the reader
			if (reader != null) {
				try {
					// A failure to close only logs a warning and does not discard the glyphs
					// already parsed.
					reader.close();
				}
				catch (IOException e) {
					L.w(TAG, spreadActivity.getApplicationContext().getResources().getString(R.string.log_error_closing_reader), e);
				}
			}

		}

		return result;

	}

    /**
     * Runs on the background thread and polls the touch mode, sleeping a short time between
     * checks, until the mode is NONE. It has no timeout.
     */
    private void waitUntilUserDoNotTouchScreen() {
        Resources res = spreadActivity.getResources();
		int sleepTime = res.getInteger(R.integer.thread_sleep_shot);
		boolean isDebug = res.getBoolean(R.bool.debug);
        
        MultiTouchListener multiTouchListener = spreadActivity.getMultiTouchListener(); 
        MultiTouchListener.Mode currentMode = multiTouchListener.getMode();

        while (currentMode != MultiTouchListener.Mode.NONE) {
            ThreadUtilities.sleep(TAG, isDebug, sleepTime);

            currentMode = multiTouchListener.getMode();
        }
    }

}
