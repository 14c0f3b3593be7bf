/*
 * Shows one catalog spread of one or two pages as a zoomable page image with tappable zones on
 * top. newInstance packs the catalog and spread into the arguments, and onCreate reads them back
 * and starts loading each page's zones from the database in the background. onActivityCreated
 * works only under a PageActivity: it takes that activity's page fetcher, starts a word-box
 * download when a search is active, and either loads the page images now or waits for a
 * page-downloaded broadcast. A tap is matched against the zones' polygons, and the topmost hit
 * opens a web link or an article.
 */
package com.velrotor.reader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velrotor.reader.Application;
import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.ArticlesActivity;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Pages;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadWordBoxes;
import com.velrotor.reader.model.network.WordBoxesNotifier;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.android.AsyncTask;
import com.velrotor.reader.utilities.image.ImageWorker;
import com.velrotor.reader.utilities.image.PageFetcher;
import com.velrotor.reader.utilities.image.PageRecyclingImageView;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.utilities.storage.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PageDetailFragment extends Fragment implements SpreadFragment
{
	/**
	 * Argument keys written by newInstance and read back by onCreate, getItemId and toString; TAG
	 * only labels log lines.
	 */
	private static final String
		EXTRA_CATALOG							= "extra_catalog",
		EXTRA_SPREAD = "extra_spread",
		TAG = PageDetailFragment.class.toString();

	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Both receivers are built once in onCreate and are registered only between onResume and
	 * onPause, so broadcasts sent while the fragment is paused are not seen here.
	 */
	private BroadcastReceiver	mClearWordHighlightsReceiver, mPageDownloadedReceiver;
	private CatalogID					mCatalog;
	/**
	 * Each name holds one file path, or a left and a right path joined by "+"; they stay empty
	 * until initFileNames runs from loadSpread.
	 */
	private String						
		mImageFilename			= "",
		mVectorFilename			= "",
		mLoadingFilename		= "";
	private PageRecyclingImageView		mImageView;
	private Spread						mSpread;
	private PageFetcher					mPageFetcher;
	private ProgressBar					mProgressBar;
	public static final String			CLEAR_WORD_HIGHLIGHTS	= "com.velrotor.reader.action.CLEAR_WORD_HIGHLIGHTS";
	/**
	 * Filled by the two background tasks started in initHitZones, so a tap that comes before both
	 * tasks finish is tested against fewer zones.
	 */
	private List<Zone>					mZones					= new ArrayList<Zone>();

	public static PageDetailFragment newInstance(final CatalogID aCatalog, final Spread aSpread) {
		final PageDetailFragment f = new PageDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(EXTRA_CATALOG, aCatalog);
		args.putParcelable(EXTRA_SPREAD, aSpread);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCatalog = getArguments() != null ? (CatalogID) getArguments().getSerializable(EXTRA_CATALOG) : null;
		mSpread = getArguments() != null ? getArguments().<Spread> getParcelable(EXTRA_SPREAD) : null;
		mBroadcastManager = LocalBroadcastManager.getInstance(Application.getAppContext());
		mClearWordHighlightsReceiver = getClearWordHighlightsBroadcastReceiver();
		mPageDownloadedReceiver = getPageDownloadedReceiver();
		// This has to run after mCatalog and mSpread are read, because both background tasks use
		// them.
		initHitZones();
	}

	@Override
	public void onResume() {
		super.onResume();

		// This relies on onCreateView having set mImageView, which Fragment does before onResume.
		mImageView.invalidate();

		IntentFilter clearWordHighlightsIntentFilter = new IntentFilter();
		clearWordHighlightsIntentFilter.addAction(CLEAR_WORD_HIGHLIGHTS);
		mBroadcastManager.registerReceiver(mClearWordHighlightsReceiver, clearWordHighlightsIntentFilter);

		IntentFilter pageDownloadedIntentFilter = new IntentFilter();
		pageDownloadedIntentFilter.addAction("com.velrotor.reader.action.PAGE_DOWNLOADED");
		// Any broadcast with this action is delivered; the receiver itself then filters on the
		// customer, catalog and page extras.
		mBroadcastManager.registerReceiver(mPageDownloadedReceiver, pageDownloadedIntentFilter);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering both receivers here pairs with each registration in onResume.
		mBroadcastManager.unregisterReceiver(mClearWordHighlightsReceiver);
		mBroadcastManager.unregisterReceiver(mPageDownloadedReceiver);
	}

	/**
	 * Runs one task per page of the spread. Each task collects the enrichments, clickable articles
	 * and hit zones for its page, and a page number of 0 or less gives an empty list. The left and
	 * right results are appended in whichever order the tasks finish.
	 */
	private void initHitZones() {
		final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();

		final AsyncTask<Void, Void, List<Zone>> initLeftPageHitZonesTask = new AsyncTask<Void, Void, List<Zone>>() {

			@Override
			protected List<Zone> doInBackground(Void... aParams) {
				final long startTime = System.currentTimeMillis();
				final List<Zone> zones = new ArrayList<Zone>();
				final int aLeftPageNumber = mSpread.pages.leftPage;
				if (aLeftPageNumber > 0) {
					zones.addAll(databaseHelper.getEnrichments(mCatalog, aLeftPageNumber));
					// The article query takes a raw where clause, built here from the integer page
					// number.
					zones.addAll(databaseHelper.getClickableArticles(mCatalog, "page = " + aLeftPageNumber));
					zones.addAll(databaseHelper.getHitZones(mCatalog, aLeftPageNumber));
					L.d(TAG, "Left page hit zone loading took " + (System.currentTimeMillis() - startTime) + " ms");
				}
				return zones;
			}

			@Override
			protected void onPostExecute(List<Zone> aZones) {
				// Results are appended rather than replacing the list, so each page adds its zones
				// next to the other page's zones.
				mZones.addAll(aZones);
			}
		};
		initLeftPageHitZonesTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);

		final AsyncTask<Void, Void, List<Zone>> initRightPageHitZonesTask = new AsyncTask<Void, Void, List<Zone>>() {

			@Override
			protected List<Zone> doInBackground(Void... aParams) {
				final long startTime = System.currentTimeMillis();
				final List<Zone> zones = new ArrayList<Zone>();
				final int aRightPageNumber = mSpread.pages.rightPage;
				if (aRightPageNumber > 0) {
					zones.addAll(databaseHelper.getEnrichments(mCatalog, aRightPageNumber));
					zones.addAll(databaseHelper.getClickableArticles(mCatalog, "page = " + aRightPageNumber));
					zones.addAll(databaseHelper.getHitZones(mCatalog, aRightPageNumber));

					L.d(TAG, "Right page hit zone loading took " + (System.currentTimeMillis() - startTime) + " ms");
				}
				return zones;
			}

			@Override
			protected void onPostExecute(List<Zone> aZones) {
				mZones.addAll(aZones);
			}
		};
		initRightPageHitZonesTask.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);

	}

	/**
	 * Builds all three names from the spread's page numbers. For left page 4 and right page 5 each
	 * name becomes "<path for 4>+<path for 5>". A spread whose left page is 0 or less leaves all
	 * three names empty, even when its right page is set.
	 */
	protected void initFileNames() {
		final Pages pageNumbers = mSpread.pages;
		mImageFilename = "";
		mVectorFilename = "";
		mLoadingFilename = "";

		if (pageNumbers.leftPage > 0) {
			{
				String localFile = mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.ARCHIVE_LARGE, pageNumbers.leftPage);
				// Uses the large archive image when that file exists and otherwise falls back to
				// the background image; the fallback path is not checked for existence.
				if (!Storage.getStorage().doesFileExists(localFile))
					localFile = mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.BACKGROUND, pageNumbers.leftPage);
				mImageFilename += localFile;
			}

			{
				mVectorFilename += mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.VECTOR_FORMAT, pageNumbers.leftPage);
			}

			{
				// Uses the screen-dependent image id, the same id that isSpreadDownloaded checks,
				// so the loading image is one that was already confirmed present.
				mLoadingFilename += mCatalog.getLocalFileLocation(Application.getAppContext(), Screen.getImageID(Application.getAppContext().getResources()), pageNumbers.leftPage);
			}

			if (pageNumbers.rightPage > 0) {
				{
					mImageFilename += "+";
					String localFile = mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.ARCHIVE_LARGE, pageNumbers.rightPage);
					if (!Storage.getStorage().doesFileExists(localFile))
						localFile = mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.BACKGROUND, pageNumbers.rightPage);
					mImageFilename += localFile;
				}

				{
					mVectorFilename += "+";
					mVectorFilename += mCatalog.getLocalFileLocation(Application.getAppContext(), Bitmaps.VECTOR_FORMAT, pageNumbers.rightPage);
				}

				{
					mLoadingFilename += "+";
					mLoadingFilename += mCatalog.getLocalFileLocation(Application.getAppContext(), Screen.getImageID(Application.getAppContext().getResources()), pageNumbers.rightPage);
				}

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_detail_fragment, container, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		mImageView = (PageRecyclingImageView) v.findViewById(R.id.imageView);
		mImageView.setOnPhotoTapListener(getPhotoTapListener());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All loading happens only under a PageActivity; under any other activity mPageFetcher
		// stays null and no image or zones are set up here.
		if (PageActivity.class.isInstance(getActivity())) {
			// Get the PageFetcher from Activity
			mPageFetcher = ((PageActivity) getActivity()).getPageFetcher();

			// Download and show word highlights if searching
			SearchResultSet searchResultSet = ((PageActivity) getActivity()).getSearchResultSet();
			if (searchResultSet != null) {
				// An empty map clears the highlights first, and the download then runs on its own
				// thread and passes its result to onWordBoxDownloadFinished.
				mImageView.showWordHighlights(new HashMap<Integer, List<Word>>());
				new Thread(new DownloadWordBoxes(getActivity(), new WordBoxesNotifier() {

					public void setWords(final HashMap<Integer, List<Word>> aPageWords) {
						onWordBoxDownloadFinished(aPageWords);
					}
				},
						searchResultSet,
						mSpread)).start();
			}

			// Load pages/images
			boolean spreadReady = isSpreadDownloaded();
			// When pages are missing, the progress bar stays visible until the page-downloaded
			// receiver finds the spread complete and calls loadSpread.
			if (spreadReady) {
				loadSpread();
			} else {
				L.d(TAG, "Pages for spread " + mSpread + " are not ready yet. Waiting for broadcast.");
			}

			// Draw zones
			mImageView.showZones(mZones, mCatalog.getWidth(Application.getAppContext()), mCatalog.getHeight(Application.getAppContext()));
		}
	}

	/**
	 * This needs mPageFetcher, so it can only work after onActivityCreated has run under a
	 * PageActivity. File names are rebuilt on each call because a page may have been downloaded
	 * since the last call.
	 */
	protected void loadSpread() {
		mProgressBar.setVisibility(View.GONE);
		initFileNames();
		mPageFetcher.loadImage(mImageFilename, mVectorFilename, getLoadingImage(), mImageView);
		mImageView.setImageSource(mImageFilename, mVectorFilename);
	}

	/**
	 * Spreads that are not of type "page" count as ready at once. For page spreads each page
	 * number above 0 must exist at the screen's image id, so a left-only spread checks just one
	 * page.
	 */
	protected boolean isSpreadDownloaded() {
		boolean spreadReady = true;
		// Only page spreads have page images that must be present
		if ("page".equals(mSpread.type)) {
			final Bitmaps imageID = Screen.getImageID(Application.getAppContext().getResources());

			if (mSpread.pages.leftPage > 0 )
				spreadReady = mCatalog.checkPageExists(getActivity(), mSpread.pages.leftPage, imageID);
			
			// The right page is checked only if the left check passed, so a missing left page
			// skips the second lookup.
			if (mSpread.pages.rightPage > 0 && spreadReady)
				spreadReady = mCatalog.checkPageExists(getActivity(), mSpread.pages.rightPage, imageID);
		}
		return spreadReady;
	}

	protected void onWordBoxDownloadFinished(HashMap<Integer, List<Word>> pageWords) {
		L.v(TAG, "onWordBoxDownloadFinished finished on " + mSpread.toString() + " with " + pageWords.size() + " pages with words");
		mImageView.showWordHighlights(pageWords);
	}

	/**
	 * For each zone, the listener moves the zone's points into view coordinates and tests whether
	 * the tap lies inside the resulting polygon. Among all hits it keeps one zone and hands it to
	 * handleZoneClick.
	 */
	protected PhotoViewAttacher.OnPhotoTapListener getPhotoTapListener() {
		return new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				L.d(TAG, "Photo tap at x=" + x + ", y=" + y);

				L.d(TAG, "Zones size: " + mZones.size());

				Zone chosenZone = null;

				int width = mCatalog.getWidth(Application.getAppContext());

				for (Zone zone : mZones) {
					int pageOffset;
					// On a two-page spread, zones on odd page numbers get offset 1 and belong on
					// the right half; on a single page every zone gets offset 0.
					if (mSpread.getPageCount() > 1) {
						pageOffset = zone.getPage() % 2;
					} else {
						pageOffset = 0;
					}

					List<PointF> path = zone.getPathPoints();
					List<PointF> newPath = new ArrayList<PointF>(path.size());

					for (PointF point : path) {
						// With a catalog page width of 800, a right-page point at x = 120 becomes
						// x = 920, measured from the left edge of the whole spread.
						point.x += (pageOffset > 0 ? width : 0);
						float zoneScale = mImageView.getZoneScale();
						// The zone scale is read from the image view for each point, so the
						// polygon follows the current zoom before the tap is compared with it.
						PointF newPoint = mImageView.sourceToViewCoordForZones(point.x, point.y, zoneScale);
						newPath.add(newPoint);
					}

					// Point detection
					if (isPointInsidePolygon(x, y, newPath)) {
						L.d(TAG, "Clicked zone path " + zone.getPath());
						L.d(TAG, "Clicked zone ref " + zone.getRefID());
						if (getResources().getBoolean(R.bool.show_hit_zone_click)) {
							mImageView.showZone(zone);
						}

						// The zone with the highest z position wins; on equal z positions the
						// later zone in mZones replaces the earlier one, because only a strictly
						// lower value is skipped.
						if (chosenZone != null && zone.getZPosition() < chosenZone.getZPosition()) {
							continue;
						} else {
							chosenZone = zone;
						}
					}
				}

				if (chosenZone != null) {
					handleZoneClick(chosenZone);
				}
			}
		};
	}

	/**
	 * The types are tested in order Enrichment, HitZone, Article, and the first match wins. A zone
	 * of any other type is ignored. A HitZone opens nothing when no article matches its reference.
	 */
	protected void handleZoneClick(Zone zone) {
		if (zone instanceof Enrichment) {
			final String url = ((Enrichment) zone).getUrl();
			TrackingUtilities.getTracker().trackUrl(mCatalog, url, TrackingInterface.Type.HotspotExternal, TrackingInterface.Action.Click);
			WebPageActivity.startExternalBrowser(this.getActivity(), url);
		} else if (zone instanceof HitZone) {
			L.d(TAG, Application.getAppContext().getString(R.string.log_debug_article_found, zone));
			Article articleZone = getArticleZone((HitZone) zone);
			if (articleZone != null) {
				startArticleActivity(articleZone);
			}
		} else if (zone instanceof Article) {
			L.d(TAG, Application.getAppContext().getString(R.string.log_debug_article_found, zone));
			startArticleActivity((Article) zone);
		}

	}

	/**
	 * Overlay articles take priority; otherwise a tablet opens the article list screen for the
	 * catalog and a phone opens the single article screen.
	 */
	private void startArticleActivity(Article article) {
		// Check if we are using Overlay articles
		final boolean usingOverlayArticles = getResources().getBoolean(R.bool.using_overlay_articles);

		if (usingOverlayArticles) {
			ArticleDialogFragment.showArticleDialog(getActivity(), article);
		} else if (getResources().getBoolean(R.bool.is_tablet)) {
			ArticlesActivity.startArticlesActivity(this.getActivity(), mCatalog, article, 0);
		} else {
			ArticleActivity.startArticleActivity(this.getActivity(), article, 0, ActivityUtility.ActivityAction.KEEP_RUNNING, true);
		}
	}

	/**
	 * Finds the article with the zone's reference, falling back to its parent article.
	 * 
	 * @param zone the Zone clicked
	 * @return the Article matching the Zone
	 */
	public Article getArticleZone(HitZone zone) {
		final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
		// The reference id is turned into an escaped SQL string literal before it goes into the
		// where clause. When several articles match, the first one returned is used.
		List<Article> articles = databaseHelper.getArticles(mCatalog, "refid = " + DatabaseUtils.sqlEscapeString(String.valueOf(zone.getRefID())));
		Article articleZone;
		if (!articles.isEmpty()) {
			articleZone = articles.get(0);
		} else {
			articleZone = databaseHelper.getParentArticle(mCatalog, zone.getRefID());
		}
		return articleZone;
	}

	/**
	 * Even-odd ray test: each polygon edge that straddles the tap's y and crosses that horizontal
	 * line left of x flips the result. Edges join consecutive points among the first size - 1
	 * entries, and the edge from entry size - 2 back to entry 0 closes the loop. For the list
	 * (0,0),(10,0),(10,10),(0,10),(0,0) and the tap (5,5), only the left edge crosses at x = 0 <
	 * 5, so one flip returns true.
	 */
	private boolean isPointInsidePolygon(float x, float y, List<PointF> polyCorners) {
		boolean oddNodes = false;
		int polygonPoints = polyCorners.size() - 1;

		for (int i = 0, j = polygonPoints - 1; i < polygonPoints; j = i++) {
			PointF yi = polyCorners.get(i);
			PointF yj = polyCorners.get(j);

			// The straddle test uses < on one end and >= on the other, so a vertex exactly at the
			// tap's y is counted for only one of its two edges.
			if (((yi.y < y) && (yj.y >= y) || (yj.y < y) && (yi.y >= y))
					&& (yi.x + (y - yi.y) / (yj.y - yi.y) * (yj.x - yi.x) < x)) {
				oddNodes = !oddNodes;
			}

		}
		return oddNodes;
	}

	/**
	 * Decodes the small loading image shown while the full spread loads. It returns null when
	 * decoding fails or runs out of memory, and the full image then loads without a placeholder.
	 */
	private Bitmap getLoadingImage() {
		if (mLoadingFilename != null) {
			try {
				Bitmap result = mPageFetcher.processBitmap(mLoadingFilename, null);
				if (result != null)	return result;
			} catch (OutOfMemoryError e) {
				L.w(TAG, "Loading image throws OutOfMemoryError: " + e.getMessage());
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			// Cancels any pending image load for this view and drops its drawable, so nothing
			// keeps the page bitmap after the fragment goes.
			ImageWorker.cancelWork(mImageView);
			mImageView.setImageDrawable(null);
		}
	}

	@Override
	public int getItemId() {
		// Falls back to -1 when no arguments were set.
		return getArguments() != null ? ((Spread) getArguments().getParcelable(EXTRA_SPREAD)).getId() : -1;
	}

	@Override
	public void visible(boolean isVisible) {
		if (isVisible) {
			mImageView.shown();
		} else {
			// When the spread leaves the screen its zoom is reset, so it comes back at scale 1.
			mImageView.setScale(1);
		}

	}

	/**
	 * Return the spread argument as text
	 */
	@Override
	public String toString() {
		return getArguments() != null ? getArguments().getParcelable(EXTRA_SPREAD).toString() : "null";
	}

	/**
	 * This receiver clears the word highlighting
	 */
	public BroadcastReceiver getClearWordHighlightsBroadcastReceiver() {
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				String action = aIntent.getAction();
				if (CLEAR_WORD_HIGHLIGHTS.equals(action)) {
					mImageView.showWordHighlights(null);
				}
			}

		};
	}

	public BroadcastReceiver getPageDownloadedReceiver() {
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only page spreads wait for page files, so other spread types ignore this
				// broadcast.
				if ("page".equals(PageDetailFragment.this.mSpread.type)) {
					final String customer = intent.getStringExtra("customer");
					final int catalogId = intent.getIntExtra("catalog", -1);
					final int pageDownloaded = intent.getIntExtra("page", -1);
					final boolean success = intent.getBooleanExtra("success", false);
					// The catalog extra defaults to -1 and the page extra defaults to -1, so a
					// broadcast missing either extra fails these checks for positive page and
					// catalog numbers.
					if (!PageDetailFragment.this.mCatalog.getCustomer().equals(customer))
						return;
					if (PageDetailFragment.this.mCatalog.getCatalog() != catalogId)
						return;
					// A download of either page triggers a full readiness check, because the other
					// page may still be missing.
					if (PageDetailFragment.this.mSpread.pages.leftPage == pageDownloaded
							|| PageDetailFragment.this.mSpread.pages.rightPage == pageDownloaded) {
						if (success) {
							boolean spreadReady = isSpreadDownloaded();
							if (spreadReady)
								loadSpread();
						} else {
							// Something went wrong, set image view to error icon
							mImageView.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_red)));
							mProgressBar.setVisibility(View.GONE);
						}
					}
				}
			}
		};
	}
}
