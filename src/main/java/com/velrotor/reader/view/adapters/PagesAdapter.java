/*
 * Builds the rows of a list of two-page spreads for one section, with a category caption under
 * each page image. getItem turns a row position into a pair of page numbers, and getView binds
 * that pair to a recycled row through the PagesHolder stored as the row's tag. For each page,
 * loadImage chooses between a blank, a soft-cached bitmap, a background download and a background
 * decode of a stored file. Worker results come back through handler posts, which store the decoded
 * bitmap and run loadImages again on the same holder.
 */
package com.velrotor.reader.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.PagesActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;
import com.velrotor.reader.view.images.PagesHolder;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

public class PagesAdapter extends BaseAdapter implements BitmapHelper.CallBack {
	private static final String TAG = PagesAdapter.class.toString();

	public static final int NO_PAGE = -1;
	public static final int PAGE_ZERO = 0;

	private final PagesActivity pagesActivity;
	private final Section section;
	private List<Category> categories;
	private final LayoutInflater inflater;

	private final Storage storage;
	private final int width, pageSpacing, height;
	/**
	 * Page numbers whose download thread has been started; entries are set but never removed, so
	 * this adapter starts at most one download per page.
	 */
	private final SparseBooleanArray threadPool = new SparseBooleanArray();
	/**
	 * Soft references may be cleared under memory pressure, so every cache check tests both the
	 * entry and its referent.
	 */
	private final SparseArray<SoftReference<Bitmap>> cachedBitmaps = new SparseArray<SoftReference<Bitmap>>();

	/**
	 * Bound to the looper of the thread that constructs the adapter; cache writes and redraws
	 * after background work are posted here.
	 */
	private final Handler handler = new Handler();

	public PagesAdapter(PagesActivity pagesActivity, Section section) {
		this.pagesActivity = pagesActivity;
		this.section = section;
		CatalogID catalogID = section.getCatalogID();
		categories = DatabaseHelper.getDatabaseHelper(pagesActivity.getApplicationContext()).getCategories(catalogID, null);
		inflater = (LayoutInflater) pagesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		storage = Storage.getStorage(pagesActivity);
		width = pagesActivity.getPageWidth();
		pageSpacing = pagesActivity.getPageSpacing();
        Context context = pagesActivity.getApplicationContext();
        // Scales the catalog's aspect ratio to the page width, e.g. width 300 with a 600x800
        // catalog gives 300/600*800 = 400.
        int height = (int) (((float) width / (float) catalogID.getWidth(context)) * (float) catalogID.getHeight(context));
		// A catalog height of 0 gives 0 here, so the default thumbnail ratio is used instead.
		if (height <= 0) {
			int defaultWidth = pagesActivity.getResources().getInteger(R.integer.default_catalog_thumb_width);
			int defaultHeight = pagesActivity.getResources().getInteger(R.integer.default_catalog_thumb_height);
			height = (int) (((float) width / defaultWidth) * defaultHeight);
		}
		this.height = height;
	}

	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.pages_view_item, viewGroup, false);
		}

		// holds the pages for this view
		final Pair<Integer, Integer> pages = (Pair<Integer, Integer>) getItem(position);
		// Must run before getTag, because it creates the holder on a fresh row and resets
		// imageDrawn to false.
		setupView(view, pages);
		PagesHolder pagesHolder = (PagesHolder) view.getTag();

		// check if the pages are cached
		if (haveCachedPages(pages.first, pages.second)) {
			pagesHolder.page1.setImageBitmap(getCachedBitmap(pages.first));
			pagesHolder.page2.setImageBitmap(getCachedBitmap(pages.second));
			pagesHolder.imageDrawn = true;
		} else {
			// check if we need to download the pages by first checking if user can load bitmaps
			if (pagesActivity.canLoadBitmaps()) {
				// check if the pages are available localy
				pagesHolder.imageDrawn = loadImages(pagesHolder);
			}
		}

		// Shows placeholders when nothing was drawn synchronously; any thread that loadImages
		// started will redraw the row through callBack.
		if (!pagesHolder.imageDrawn) {
            setupTemporaryImage(pagesHolder.page1, pages.first);
            setupTemporaryImage(pagesHolder.page2, pages.second);
            pagesHolder.imageDrawn = false;
		}

		return view;
	}
	@Override
	public void callBack(final Object object, final SoftReference<Bitmap> bitmapRef) {
		// The bitmap argument is not used; loadImages runs again on the handler's thread and then
		// finds the page in the cache or as a stored file. After a download, that pass decodes the
		// file, and the next pass draws from the cache.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadImages((PagesHolder) object);
			}
		});
	}

    public void setupTemporaryImage(final ImageView iv, final int pageNumber) {
    	// PAGE_ZERO and NO_PAGE are transparent, so the slot beside the cover and a missing last
    	// page stay blank; real pages show the missing-image colour.
    	int color = (pageNumber == PAGE_ZERO || pageNumber == NO_PAGE) ? android.R.color.transparent : R.color.missing_image;
    	setupViewSizeAndColor(iv, pagesActivity.getResources().getColor(color));
    }

    /**
     * Example: pages 1 to 10 give (10-1+1)/2+1 = 6 rows, and pages 1 to 11 also give 6, with the
     * last row holding 10 and 11.
     */
    @Override
	public int getCount() {
		// return the number of views, every view contains two pages except for view zero which containes one as cover.
		// add one for view zero.
		return ((section.getLast() - section.getFirst() + 1) / 2) + 1;
	}
	
	/**
	 * Position 0 gives (0, first), with the cover on the right; position p > 0 gives first + 2p -
	 * 1 and the page after it. With first = 1 and last = 10, position 5 gives (10, NO_PAGE),
	 * because 11 is past the last page.
	 */
	@Override
	public Object getItem(int position) {
		// fetch pages for this position
		int firstPage = position * 2 - 1;
		if (firstPage < 0)
			firstPage = 0;
		else
			firstPage += section.getFirst();

		// fetch second page but make sure it's valid
		int secondPage = firstPage == 0 ? section.getFirst() : firstPage + 1;
		secondPage = secondPage > section.getLast() ? NO_PAGE : secondPage;

		return new Pair<Integer, Integer>(firstPage, secondPage);
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

    public Bitmap getCachedBitmap(final int page) {
		// Returns null when the page was never cached or its bitmap has been reclaimed.
		return haveCachedPage(page) ? cachedBitmaps.get(page).get() : null;
	}

	public boolean haveCachedPages(final int first, final int second) {
		return haveCachedPage(first) && haveCachedPage(second);
	}
	
	public boolean loadImages(PagesHolder holder) {
		Pair<Integer, Integer> pages = holder.pages;
		// The && skips the second page, including its caption and any thread, when the first page
		// is not drawn at once; true only when both pages are drawn without waiting.
		return loadImage(holder, holder.page1, holder.page1text, pages.first) && loadImage(holder, holder.page2, holder.page2text, pages.second);
    }

    private void setupView(View view, Pair<Integer, Integer> pages) {
		PagesHolder pagesHolder = (PagesHolder) view.getTag();
		if (pagesHolder == null) {
			pagesHolder = new PagesHolder();
			view.setTag(pagesHolder);
		}
		pagesHolder.pages = pages;
		pagesHolder.page1 = (ImageView) view.findViewById(R.id.pages_images1);
		pagesHolder.page2 = (ImageView) view.findViewById(R.id.pages_images2);
		pagesHolder.page1text = (TextView) view.findViewById(R.id.pages_images1_text);
		pagesHolder.page2text = (TextView) view.findViewById(R.id.pages_images2_text);
		pagesHolder.imageDrawn = false;
		
		// make sure we keep the spacing between pages
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pagesHolder.page1.getLayoutParams();
		// The right margin on the first image is what separates the two pages of a spread.
		layoutParams.rightMargin = pageSpacing;
		pagesHolder.page1.setLayoutParams(layoutParams);
    }

    private boolean haveCachedPage(final int page) {
		return cachedBitmaps.get(page) != null && cachedBitmaps.get(page).get() != null;
	}

	/**
	 * The branches are tested in order: blank slot, cached bitmap, download if the file is absent
	 * and no download has started, then decode if the file exists. While a started download is
	 * still running, nothing new starts and only the placeholder is shown.
	 */
	private boolean loadImage(final PagesHolder holder, final ImageView iv, final TextView tv, final int page) {
		boolean success = false;
		
		// remove any previous image
		if (iv.getDrawable() != null) {
            // Detaches the old drawable from its callback before the image is replaced.
            iv.getDrawable().setCallback(null);
		}

		// update the category for this page
		if (page != PAGE_ZERO && page != NO_PAGE && tv != null) {
			Category category = Category.getCategoryInPage(categories, page);
			// A page that maps to no category gets the empty-string resource as its caption.
			tv.setText(category != null ? category.getName() : tv.getResources().getString(R.string.empty));
		}
		
		final SoftReference<Bitmap> cachedBitmap = cachedBitmaps.get(page);

		// check if this is the first page or non-existing page
		if (page == PAGE_ZERO || page == NO_PAGE) {
			setupEmptyPage(iv);
			success = true;
		} else if (cachedBitmap != null && cachedBitmap.get() != null) { // has this bitmap been loaded before?
			iv.setImageBitmap(getCachedBitmap(page));
			success = true;
		} else if (!storage.doesFileExists(pagesActivity.getLocalFilename(page)) && !threadPool.get(page)) {
			// start a new download thread if no files is present and we haven't got a thread dedicated to download it
			startDownloadThread(holder, page);
		} else if (storage.doesFileExists(pagesActivity.getLocalFilename(page))) {
			// start thread to load the image if the file is found
			startLoadImageThread(holder, page);
		}
		
		// if no image had been drawn, draw empty missing image until things get ready
		if (!success) {
			setupTemporaryImage(iv, page);
		}

	    return success;
    }

	private void setupEmptyPage(final ImageView iv) {
		setupViewSizeAndColor(iv, pagesActivity.getResources().getColor(android.R.color.transparent));
    }

	private void setupViewSizeAndColor(final ImageView iv, final int color) {
        if (iv.getDrawable() != null) {
            iv.getDrawable().setCallback(null);
        }
		// Clearing the drawable and setting a minimum size lets the placeholder keep the page's
		// footprint before any bitmap arrives.
		iv.setImageDrawable(null);
		iv.setMinimumHeight(height);
		iv.setMinimumWidth(width + pageSpacing);
		iv.setBackgroundColor(color);
    }

	private void startDownloadThread(final PagesHolder holder, final int page) {
		// keep track of the download of the page
		threadPool.put(page, true);

		// fetch the filename for this page
		final Context context = pagesActivity.getApplicationContext();
		final String local = pagesActivity.getLocalFilename(page);
		final String remote = pagesActivity.getURL(page);

		// The holder travels with the download and comes back as the Object argument of callBack,
		// which casts it to PagesHolder.
		Thread thread = new Thread(new BitmapHelper.DownloadImage(context, remote, local, this, holder));
		thread.start();
	}

    private void startLoadImageThread(final PagesHolder holder, final int page) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				InputStream inputStream = pagesActivity.loadBitmap(page);

				// Decodes off the handler's thread, scaled to the page width in RGB_565.
				final Bitmap b = BitmapHelper.loadScaledBitmap(inputStream, pagesActivity.getApplicationContext(), width, Bitmap.Config.RGB_565, false, 0).get();

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The cache is written inside the posted runnable, on the handler's thread
						// rather than the worker thread.
						cachedBitmaps.put(page, new SoftReference<Bitmap>(b));
						callBack(holder, cachedBitmaps.get(page));
					}
				});
			}
		});
		thread.start();
	}
}
