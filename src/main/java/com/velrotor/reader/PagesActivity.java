/*
 * Shows one section of a catalog as a grid of two-page cells, with arrow buttons and horizontal
 * flings that move to the previous or next section, and taps that open a spread. onCreate reads
 * the catalog, section index, page and saved scroll position from the intent or saved state, sizes
 * the grid, then loads the section list on a background thread and posts adapter setup back
 * through getHandler(). Touch and scroll listeners keep fingerUp and mScrollState current. When
 * the finger lifts or a fling ends, they queue message 1 on scrollHandler. postUpdate walks the
 * visible cells on a worker thread and posts image loads to the UI thread, and canLoadBitmaps
 * reports the same touch and fling state.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.model.network.ScrollHandler;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.adapters.PagesAdapter;
import com.velrotor.reader.view.images.PagesHolder;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

public class PagesActivity extends AbstractReaderActivity implements PostUpdater {

	private static final String TAG = PagesActivity.class.toString();
	private int pageSpacing;
	private int pageWidth;
	private int librarySpacing;
	private int columnWidth;
	/**
	 * Last state reported by PagesScrollManager. It is compared against the new state on every
	 * change, so it must hold the previous value until the end of onScrollStateChanged.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * True while no touch is in progress. GestureTouchListener sets it on every event to whether
	 * that event is ACTION_UP or ACTION_CANCEL.
	 */
	private boolean fingerUp = true;
	private CatalogID catalogID = null;
	/**
	 * Index into sections. getSectionToShow may replace it when an explicit page was requested.
	 */
	private int sectionNumber = 0;
	/**
	 * Absolute page number used to pick the section and the grid row to select. 1 is the default
	 * when nothing else is given.
	 */
	private int page = 1;
	/**
	 * Saved grid position to restore; -1 means there is none.
	 */
	private int scrollTo = -1;
	private Storage storage;
	private Section section = null;

	private GridView gv;
	private ImageView previous;
	private ImageView next;
	/**
	 * Copy of the most recent touch event, used to tell which half of a tapped cell was hit. The
	 * previous copy is recycled before it is replaced.
	 */
	private MotionEvent lastMotionEvent;
	private PagesAdapter pagesAdapter;
	private ScrollHandler scrollHandler;
	private List<Section> sections;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtility.addIndeterminateProgress(this);
		ActivityUtility.setupActionBar(this, showBackButton(), getString(R.string.empty));

		setContentView(R.layout.pages_view);

		getWindowManager().getDefaultDisplay().getMetrics(getDisplayMetrics());

		catalogID = (CatalogID) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.catalog");

		if (catalogID == null) {
			L.d(TAG, getString(R.string.log_error_catalog_not_found));
			finish();
		}

		storage = Storage.getStorage(getApplicationContext());

		handleIntent(getIntent(), savedInstanceState);

		pageWidth = getResources().getInteger(R.integer.page_size);
		pageSpacing = getResources().getInteger(R.integer.pages_spacing);
		librarySpacing = getResources().getInteger(R.integer.library_spacing);

		// Shrinks pages when two pages and a gap do not fit the screen. For example, width 300 and
		// spacing 20 give 620, which exceeds a 600 px screen, so the width becomes 198 and the
		// column 416.
		if (((2 * pageWidth) + pageSpacing) > getDisplayMetrics().widthPixels) {
			pageWidth = (int) (pageWidth * 0.66f);
		}

		columnWidth = (2 * pageWidth) + pageSpacing;

		prepareUserInterface();

		ActivityUtility.setProgressBarVisibility(this, true);

		scrollHandler = new ScrollHandler(this);

		// The section list is read from the database off the UI thread. Views are only touched in
		// the Runnable posted back to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DatabaseHelper dh = DatabaseHelper.getDatabaseHelper(getApplicationContext());

				sections = dh.getSections(catalogID);
				// May change sectionNumber, so it must run before setupUserInterface reads that
				// value.
				section = getSectionToShow();

				if (section != null) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							setupUserInterface();

							pagesAdapter = new PagesAdapter(PagesActivity.this, section);

							gv.setAdapter(pagesAdapter);

							ActivityUtility.setProgressBarVisibility(PagesActivity.this, false);
						}
					});
				} else {
					L.w(TAG, "Section is null, available sections " + sections.size());
				}
			}
		}).start();
	}

	@Override
	protected int getMenuResource() {
		return R.menu.pages_menu_reference;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The R.id.menu_pages entry is both disabled and hidden on this screen.
		final MenuItem pagesItem = menu.findItem(R.id.menu_pages);
		if (pagesItem != null) {
			pagesItem.setEnabled(false);
			pagesItem.setVisible(false);
		}

		return true;
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable("com.velrotor.reader.catalog", catalogID);
		outState.putInt("com.velrotor.reader.section", sectionNumber);
		outState.putInt("com.velrotor.reader.page", page);
		outState.putSerializable("com.velrotor.reader.section_object", section);

		// Stores the grid's selected position if there is one. Otherwise it stores the previously
		// restored scrollTo, so the place survives a second recreation.
		if (gv.getSelectedItemPosition() != GridView.INVALID_POSITION) {
			final int scroll = gv.getSelectedItemPosition();
			outState.putInt("com.velrotor.reader.scroll", scroll);
		} else if (scrollTo != -1) {
			outState.putInt("com.velrotor.reader.scroll", scrollTo);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Resets to idle so that a fling interrupted by the pause does not keep canLoadBitmaps
		// returning false afterwards.
		mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	@Override
	public void postUpdate() {
		new Thread(new HandlePageUpdate(this)).start();
	}

	@Override
	public final int getCurrentPageNumber() {
		return section.getFirst();
	}

	@Override
	public final CatalogID getCatalogID() {
		return catalogID;
	}

	@Override
	ArchiveSearchResultSet getResultSet() {
		// This screen has no search result set.
		return null;
	}

	public int getPageSpacing() {
		return pageSpacing;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getLibrarySpacing() {
		return librarySpacing;
	}

	public String getLocalFilename(final int pageNumber) {
		return catalogID.getLocalFileLocation(getApplicationContext(), Screen.getImageID(getResources()), pageNumber);
	}

	public boolean canLoadBitmaps() {
		// Bitmaps may load only when the grid is not flinging and no finger is on the screen.
		return (getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING) && isFingerUp();
	}

	public InputStream loadBitmap(final int pageNumber) {
		return storage.loadFile(getLocalFilename(pageNumber), getResources().getBoolean(R.bool.debug));
	}

	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * Title precedence: a non-empty pages_activity_title, then the section name if both
	 * show_section_name and catalog_have_sections are set, otherwise blank.
	 */
	private void setupUserInterface() {
		final String sectionActivityTitle = section.getName();
		final String pageActivityTitle = getResources().getString(R.string.pages_activity_title);
		if (pageActivityTitle.length() > 0) {
			getActionBar().setTitle(pageActivityTitle);
		} else if (getResources().getBoolean(R.bool.show_section_name) && (getResources().getBoolean(R.bool.catalog_have_sections))) {
			getActionBar().setTitle(sectionActivityTitle);
		} else {
			getActionBar().setTitle("");
		}
		// The previous and next arrows are hidden at the first and last section.
		if (sectionNumber == 0) {
			previous.setVisibility(View.INVISIBLE);
		} else {
			previous.setVisibility(View.VISIBLE);
		}
		if (sectionNumber == sections.size() - 1) {
			next.setVisibility(View.INVISIBLE);
		} else {
			next.setVisibility(View.VISIBLE);
		}
		setupGridViewGestureListener(gv);
		// Runs after setupGridViewGestureListener, so a restored scroll position overrides the
		// page-based selection made there.
		if (scrollTo != -1) {
			gv.setSelection(scrollTo);
		}
	}

	private void prepareUserInterface() {
		gv = (GridView) findViewById(R.id.pages_layout);
		gv.setColumnWidth(columnWidth);
		gv.setHorizontalSpacing(librarySpacing);
		gv.setVerticalSpacing(librarySpacing);

		// Set the ItemClickListener
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				startPageActivity(view, position);
			}
		});

		// Optional use of the long click listener
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Returns true whether or not the flag is set, so the long press is always
				// consumed.
				if (getResources().getBoolean(R.bool.activite_long_click_in_pages_activity)) {
					startPageActivity(view, position);
				}
				return true;
			}
		});

		previous = (ImageView) findViewById(R.id.pages_previous);
		previous.setOnClickListener(new OnPreviousClickListener());
		next = (ImageView) findViewById(R.id.pages_next);
		next.setOnClickListener(new OnNextClickListener());
	}

	private void handleIntent(final Intent intent, final Bundle savedInstanceState) {

		// Each value comes from the intent or saved state, with the field's current value as the
		// fallback. The static starter sends only the catalog and page, so section may be null
		// here.
		sectionNumber = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.section", sectionNumber);
		page = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.page", page);
		scrollTo = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.scroll", scrollTo);
		section = (Section) ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.section_object");
	}

	/**
	 * Replaces this activity with a new instance for the given section index. No page extra is
	 * sent, so page stays 1 and the section is taken by index. Transitions are overridden after
	 * finish to pick the slide direction.
	 */
	private void startPagesActivity(final int startingWithPage, final boolean animateLeftToRight) {

		final Intent tmpIntent = new Intent(this, PagesActivity.class);
		tmpIntent.putExtra("com.velrotor.reader.catalog", catalogID);
		tmpIntent.putExtra("com.velrotor.reader.section", startingWithPage);
		tmpIntent.putExtra("com.velrotor.reader.section_object", sections.get(startingWithPage));
		startActivity(tmpIntent);
		finish();
		if (animateLeftToRight) {
			overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
		} else {
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
		}
	}

	/**
	 * Each cell holds two pages. A tap right of the cell's middle gives offset position*2,
	 * otherwise position*2-1. For a cell at left 0 with width 400 at position 3, x=250 gives 6 and
	 * x=100 gives 5. Position 0 left half gives -1, which is later clamped to 0.
	 */
	private void startPageActivity(final View v, final int position) {
		final int pageWidth = (v.getRight() - v.getLeft()) / 2;
		if ((lastMotionEvent != null) && ((v.getLeft() + pageWidth) < lastMotionEvent.getX())) {
			startPageActivity(position * 2);
		} else {
			startPageActivity((position * 2) - 1);
		}
	}

	private boolean isFingerUp() {
		return fingerUp;
	}

	/**
	 * Clamps the offset to 0..last-first, then makes it absolute. With first 10, last 25 and
	 * offset 18, the clamp gives 15 and the page is 25.
	 */
	private void startPageActivity(final int startingWithPage) {
		int newPageNumber = startingWithPage;
		if (newPageNumber < 0) {
			newPageNumber = 0;
		}
		final int pagesInSection = section.getLast() - section.getFirst();
		if (newPageNumber > pagesInSection) {
			newPageNumber = pagesInSection;
		}
		newPageNumber = newPageNumber + section.getFirst();

		// use_new_spread chooses between PageActivity with a spread extra and SpreadActivity with
		// a page number. Both clear the top of the back stack.
		if (getResources().getBoolean(R.bool.use_new_spread)) {
			final Intent tmpIntent = new Intent(this, PageActivity.class);
			tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tmpIntent.putExtra("com.velrotor.reader.catalog", getCatalogID());
			tmpIntent.putExtra("extra_spread", getSpreadForPage(newPageNumber));
			startActivity(tmpIntent);
			finish();
		} else {
			SpreadActivity.startSpreadViewActivity(this, catalogID, newPageNumber, ActivityUtility.ActivityAction.FINISH, (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}

	private void setupGridViewGestureListener(final GridView gridView) {
		// The gesture listener captures sectionNumber and the sections list as they are now. They
		// are not updated if the fields change later.
		gridView.setSelection(calculateSelectedPage());
		final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new OnPagesGestureListener(this, sections, sectionNumber));

		gridView.setOnTouchListener(new GestureTouchListener(gestureDetector));
		gridView.setOnScrollListener(new PagesScrollManager());
	}

	public String getURL(final int suffixNumber) {
		// Uses the section's own CatalogID rather than the catalogID field.
		final CatalogID catalogID = section.getCatalogID();
		return catalogID.getOnlineFileLocation(getApplicationContext(), Screen.getImageID(getResources()), suffixNumber);
	}

	/**
	 * Searches only when a specific page was requested and sectionNumber is still 0, and takes the
	 * first section whose range contains the page. With sections 1-10 and 11-20 and page 14,
	 * sectionNumber becomes 1. If none matches, section 0 is shown.
	 */
	private Section getSectionToShow() {
		if ((page != 1) && (sectionNumber == 0)) {
			for (int i = 0; i < sections.size(); i++) {
				final Section section = sections.get(i);
				if ((section.getFirst() <= page) && (section.getLast() >= page)) {
					sectionNumber = i;
					break;
				}
			}
		}
		return sections.get(sectionNumber);
	}

	/**
	 * Row i holds pages first+2i and first+2i+1. With first 11 and page 14, i=1 matches because 13
	 * and 14 fall in row 1. Pages not found select row 0.
	 */
	private int calculateSelectedPage() {
		int selectedPage = 0;
		final int sectionFirst = section.getFirst();
		for (int i = 0; sectionFirst + i < section.getLast(); i++) {
			if ((page == sectionFirst + 2 * i) || (page == sectionFirst + 2 * i + 1)) {
				selectedPage = i;
				break;
			}
		}
		return selectedPage;
	}

	private void postUpdatePages() {
		// Pending message 1 is removed before sending, so repeated finger lifts collapse into one
		// queued update.
		final Message msg = scrollHandler.obtainMessage(1, this);
		scrollHandler.removeMessages(1);
		scrollHandler.sendMessage(msg);
	}

	/**
	 * Throws when catalogID is null and raises pages below 1 to 1. Flags are added only when
	 * positive. afterStart is applied to the caller after the launch.
	 */
	public static void startPagesActivity(final Activity activity, final CatalogID catalogID, final int startingWithPage, final int flags, final ActivityUtility.ActivityAction afterStart) {
		if (catalogID == null) {
			throw new IllegalArgumentException(activity.getString(R.string.log_error_catalog_is_null));
		}

		final Intent tmpIntent = new Intent(activity, PagesActivity.class);
		tmpIntent.putExtra("com.velrotor.reader.catalog", catalogID);

		final int startShowingFromPage;
		if (startingWithPage < 1) {
			startShowingFromPage = 1;
		} else {
			startShowingFromPage = startingWithPage;
		}

		tmpIntent.putExtra("com.velrotor.reader.page", startShowingFromPage);

		if (flags > 0) {
			tmpIntent.addFlags(flags);
		}

		activity.startActivity(tmpIntent);

		ActivityUtility.ActivityAction.fulfill(activity, afterStart);
	}

	private class GestureTouchListener implements View.OnTouchListener {

		private final GestureDetector gestureDetector;

		public GestureTouchListener(final GestureDetector gestureDetector) {
			this.gestureDetector = gestureDetector;
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// A copy is obtained because the framework may reuse the event object after this call.
			final int eventAction = event.getAction();
			if (lastMotionEvent != null) {
				lastMotionEvent.recycle();
			}
			lastMotionEvent = MotionEvent.obtain(event);
			fingerUp = eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL;
			// While flinging, no update is posted here; PagesScrollManager posts one when the
			// fling ends.
			if (fingerUp && (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
				postUpdatePages();
			}
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Holds the activity through a SoftReference so the detector does not keep it strongly
	 * reachable. If it has been cleared, flings are ignored.
	 */
	private static class OnPagesGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final int sectionNumber;
		private final List<Section> sections;
		private final SoftReference<PagesActivity> pages;

		public OnPagesGestureListener(final PagesActivity pagesActivity, final List<Section> sections, final int sectionNumber) {
			this.sectionNumber = sectionNumber;
			this.sections = sections;
			this.pages = new SoftReference<PagesActivity>(pagesActivity);
		}


		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			final PagesActivity pagesActivity = pages.get();
			if (pagesActivity != null) {
				GestureHelper.Swipe swipeDirection = GestureHelper.calculateSwipe(pagesActivity.getApplicationContext(), e1, e2, velocityX, pagesActivity.getDisplayMetrics().widthPixels);

				int sectionToShow;
				// A left swipe goes to the next section and a right swipe to the previous one. Any
				// other result leaves the fling unhandled.
				switch (swipeDirection) {
					case LEFT:
						sectionToShow = sectionNumber + 1;
						break;

					case RIGHT:
						sectionToShow = sectionNumber - 1;
						break;

					default:
						return false;
				}

				// Targets outside the section list are ignored. Going back uses the left-to-right
				// animation.
				if ((sectionToShow >= 0) && sectionToShow < sections.size()) {
					boolean animateLeftToRight = sectionToShow < sectionNumber;
					pagesActivity.startPagesActivity(sectionToShow, animateLeftToRight);
				}
			}
			// Always returns false, so the fling is never reported as consumed.
			return false;
		}
	}

	private class OnPreviousClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			startPagesActivity(sectionNumber - 1, true);
		}
	}

	private class OnNextClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			startPagesActivity(sectionNumber + 1, false);
		}
	}

	private class PagesScrollManager implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			// When a fling ends, an update is queued immediately if the finger is up, otherwise
			// after delay_medium. When a fling starts, any pending update is cancelled.
			if ((mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
				// post update last
				final Message msg = scrollHandler.obtainMessage(1, PagesActivity.this);
				scrollHandler.removeMessages(1);
				scrollHandler.sendMessageDelayed(msg, (fingerUp ? 0 : getResources().getInteger(R.integer.delay_medium)));
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				scrollHandler.removeMessages(1);
			}
			mScrollState = scrollState;
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		}
	}

	/**
	 * Runs on its own thread from postUpdate. It reads the grid's children and posts view changes
	 * back to the UI handler.
	 */
	private static class HandlePageUpdate implements Runnable {

		private final SoftReference<PagesActivity> pagesActivitySoftReference;

		public HandlePageUpdate(final PagesActivity pagesActivity) {
			pagesActivitySoftReference = new SoftReference<PagesActivity>(pagesActivity);
		}

		@Override
		public void run() {
			final PagesActivity pagesActivity = pagesActivitySoftReference.get();

			if (pagesActivity != null) {

				final GridView gv = pagesActivity.gv;

				// For each visible cell without a drawn image, it posts a load and then sleeps
				// thread_sleep_normal to space the loads out. A null child seen while a finger is
				// down ends the pass early.
				for (int i = 0, count = gv.getChildCount(); i < count; i++) {
					final View view = gv.getChildAt(i);
					if (view != null) {
						final PagesHolder holder = (PagesHolder) view.getTag();
						if (!holder.imageDrawn && pagesActivity.isFingerUp()) {

							pagesActivity.getHandler().post(new Runnable() {

								@Override
								public void run() {
									// imageDrawn takes the load result, so a cell whose load
									// returns false is tried again on the next pass.
									holder.imageDrawn = pagesActivity.pagesAdapter.loadImages(holder);
									pagesActivity.pagesAdapter.notifyDataSetChanged();
								}
							});

							final Resources resources = pagesActivity.getResources();
							final int imageLoadSleep = resources.getInteger(R.integer.thread_sleep_normal);
							boolean debug = resources.getBoolean(R.bool.debug);
							ThreadUtilities.sleep(TAG, debug, imageLoadSleep);
						}
					} else if (!pagesActivity.isFingerUp()) {
						return;
					}
				}
			}
		}
	}
}
