/*
 * Shows a gallery of issue covers (Provisional objects) for one customer and folder, and lets the
 * user open, re-download or browse archived issues. onCreate reads the intent or saved state
 * through handleIntent and builds the gallery and section fragments. triggerProvisionalDownload
 * then starts an AvailableDataDownloader thread whose callbacks, filterAndSort and
 * provisionalsReady, fill the shared provisionals list under its own lock and refresh the gallery.
 * Scrolling to either end of the gallery loads further archive issues through reached(). Taps run
 * OpenProvisional on new threads, and HandleClickCallback stores the tapped issue so the
 * re-download and mobile-network dialog answers can act on it later. Static start helpers build
 * intents whose extras handleIntent reads back.
 */
package com.velrotor.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.KioskContentSorter;
import com.velrotor.reader.activityhelper.KioskCustomHandler;
import com.velrotor.reader.billing.utilities.BillingSupportedCallback;
import com.velrotor.reader.billing.utilities.CheckBillingSupported;
import com.velrotor.reader.fragments.ImageGalleryDialogFragment;
import com.velrotor.reader.fragments.ImageGalleryFragment;
import com.velrotor.reader.fragments.ImageListFragment;
import com.velrotor.reader.fragments.ImageViewDialogFragment;
import com.velrotor.reader.fragments.RSSListFragment;
import com.velrotor.reader.fragments.UpdateObserver;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.fragments.dialogs.CheckboxFragmentDialog;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.listener.OnDateChosenListener;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.KioskSelectable;
import com.velrotor.reader.model.RegionFilter;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.parsers.RegionItem;
import com.velrotor.reader.model.content.parsers.StructureParser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.AvailableDataDownloader;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.CacheManager;
import com.velrotor.reader.utilities.DateChooserFactory;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.LoadStructure;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.OpenProvisional;
import com.velrotor.reader.utilities.ReaderExceptionHandler;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.storage.OnlineStorage;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the gallery's container parent (drawables, clicks, end-of-list events), as the
 * receiver of the available-data results, and as the handler of checkbox and alert dialog answers;
 * the fields below are shared by these callback paths.
 */
@SuppressWarnings("FieldCanBeLocal")
public class KioskActivity extends AbstractServerActivity
		implements ImageContainerParent, AvailableDataDownloader.AvailableDataCallBack, CheckboxFragmentDialog.CheckboxDialogCallback, BillingSupportedCallback, AlertDialogFragment.AlertDialog2Activity {
	/**
	 * Set by HandleClickCallback when an OpenProvisional run reports its item. onPositiveClick and
	 * onNegativeClick read it without a null check, so it must be set before either dialog answer
	 * arrives.
	 */
	protected Provisional clickedProvisional = null;

	/**
	 * Class.toString prefixes the name with "class ", so log lines carry that form of the name.
	 */
	private static final String TAG = KioskActivity.class.toString();

	/**
	 * Raw list shared by the UI thread and background callbacks. Every bulk replacement
	 * synchronizes on the list itself. The same instance is handed to the gallery fragment and the
	 * URI handler, and the image task receives an array copy of it.
	 */
	protected final List provisionals = new ArrayList();
	/**
	 * Replaced by a new instance whenever replaceGalleryFragment toggles the layout, so holders of
	 * the old reference must not keep using it.
	 */
	protected ImageGalleryFragment imageGalleryFragment;
	/**
	 * Created only when the layout contains a section container; otherwise stays null, and the
	 * observer setup is skipped.
	 */
	protected ImageViewDialogFragment sectionFragment;

	/**
	 * Only the most recently started loader thread is tracked, so stopAvailableDownloadThread can
	 * interrupt just that one.
	 */
	protected Thread availableDownloadThread;

	/**
	 * Read in onCreate before the gallery is set up, because both scale-factor helpers and
	 * createDrawable branch on it.
	 */
	protected boolean createReflectedBitmaps;
	/**
	 * Checkbox state reported through setChecked; decides whether the mobile-network dialog answer
	 * is saved to preferences.
	 */
	protected boolean remember = false;
	/**
	 * Comes from the intent or saved state, with a boolean resource as the default; it gates
	 * archive loading in reached() and the archive menu items.
	 */
	protected boolean archiveEnable;
	/**
	 * Mirrors the spinner and is saved with the instance state; while true, onItemClick ignores
	 * further taps.
	 */
	protected boolean showingProgress = false;

	protected String title;

	protected KioskCustomHandler kioskCustomHandler;

	/**
	 * This id and galleryItemLayoutId always switch together between the normal and alternative
	 * pair, and both are saved so a recreated activity keeps the chosen layout.
	 */
	protected int galleryLayoutId = R.layout.image_gallery;
	protected int galleryItemLayoutId = R.layout.kiosk_view_item;

	/**
	 * Thumbnail size in pixels, computed once in setupCatalogGalleryFragment and reused for
	 * replacement galleries and the long-press section dialog.
	 */
	protected int height;
	protected int width;
	/**
	 * Together with customer, filters the issue list in weedOutProvisionals; a null or empty value
	 * means no filter on that field.
	 */
	protected String folderId = null;
	protected String customer = null;
	/**
	 * Compared with the tab numbers in disableKioskMenuItem to disable the menu entry for the
	 * kiosk already shown.
	 */
	protected Integer kioskTabNumber = 0;

	/**
	 * Created only when the region slider resource is on; otherwise stays null, which
	 * setActionBarRegion checks for.
	 */
	protected ArrayAdapter<KioskSelectable> mRegionsAdapter;
	/**
	 * -1 means no selection. Set by provisionalsReady, restored from saved state, and cleared by
	 * the "to latest" menu item.
	 */
	protected int selectedPosition = -1;
	/**
	 * Cover pre-download task, started only on a first launch; cancelled and cleared in onDestroy.
	 */
	protected DownloadKioskImagesTask downloader;
	/**
	 * True from loadAvailableData until provisionalsReady, so reached() does not queue a second
	 * archive load while one is running.
	 */
	protected boolean loadingContent = false;
	/**
	 * Dismissed and cleared in onPause when it is visible.
	 */
	protected DialogFragment regionDialogFragment;
	/**
	 * Start date used by getDate when archive start-up is off; the empty default makes
	 * provisionalsReady treat the date as unset.
	 */
	protected String mKioskStartDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom handler and action bar are set up before handleIntent, which calls
		// setActionBarRegion and getActionBar. setContentView also comes first, because
		// handleIntent calls setSpinnerState, which looks up the progress view. handleIntent
		// restores the provisionals, so the gallery fragment is created with them already in
		// place.
		super.onCreate(savedInstanceState);

		setupActionBar();
		setupKioskCustomHandler();
		determineKioskNumber(getIntent(), savedInstanceState);
		setContentView(getKioskLayout());
		handleIntent(getIntent(), savedInstanceState);

		Resources res = getResources();

		this.createReflectedBitmaps = res.getBoolean(R.bool.use_reflections_in_kiosk);

		setupCatalogGalleryFragment(res);
		setupSectionGalleryFragment(res, savedInstanceState);
		setupRssListFragment();
		setupImageListFragment();
		Storage storage = Storage.getStorage(getApplicationContext());

		// Cover images are pre-fetched only on a first launch (the "starting" extra set by
		// getKioskActivityIntent) with writable storage. The task gets an array snapshot of the
		// provisionals restored by handleIntent, so later list changes do not affect it.
		if (storage.isStorageWritable() && getIntent() != null && getIntent().getBooleanExtra("com.velrotor.reader.starting", false)) {
			downloader = new DownloadKioskImagesTask(this);

			// Start lengthy operation in a background thread
			downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, provisionals.toArray());
		} else {
			ReaderExceptionHandler.setExceptionHandler(getApplicationContext());
		}
	}

	/**
	 * Subclass hook. Any layout returned must contain the progress view and the gallery container,
	 * because setSpinnerState and the fragment transactions look them up by id.
	 */
	protected int getKioskLayout() {
		return R.layout.kiosk_view;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent, null);
		setIntent(intent);
		intentHandler.handleUriTarget(this, new HandleClickCallback(this), provisionals);
		kioskCustomHandler.handleNewIntent(this, intent);
	}

	@Override
	public void onStart() {
		// Runs on every start; addGalleryFragment leaves the container alone when the current
		// gallery is already in it.
		super.onStart();
		addGalleryFragment();
	}

	@Override
	public void onPause() {
		// An open region dialog is dismissed on pause so it is not left showing over a paused
		// activity.
		super.onPause();
		if (regionDialogFragment != null && regionDialogFragment.isVisible()) {
			regionDialogFragment.dismiss();
			regionDialogFragment = null;
		}
	}

	@Override
	public void onResume() {
		// Every resume reloads the issue list and rechecks billing on a new thread. The spinner
		// appears at once only when the list is empty or stale.
		super.onResume();
		kioskCustomHandler.onResume(this);
		L.d(TAG, getString(R.string.log_debug_number_provisionals, provisionals.size()));
		new Thread(new CheckBillingSupported(this, this)).start();
		showSpinnerIfDownloading();
		triggerProvisionalDownload();

		// Selection is restored only when the list is current; otherwise the reload started above
		// sets it in provisionalsReady. The call is posted, so it runs after onResume returns.
		if (!provisionalsOutDated() && selectedPosition != -1) {
			getHandler().post((new Runnable() {
				@Override
				public void run() {
					imageGalleryFragment.setSelection(selectedPosition);
				}
			}));
		}

		// Structure loading in the kiosk is switched on by a resource flag and runs on its own
		// thread.
		if (getApplicationContext().getResources().getBoolean(R.bool.structure_load_in_kiosk)) {
			new Thread(new LoadStructure(this)).start();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	@SuppressWarnings("UnusedDeclaration")
	public Integer getKioskTabNumber() {
		return kioskTabNumber;
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the cover task. Any running list loader is also interrupted
		// before the gallery is destroyed.
		super.onDestroy();

		if (downloader != null) {
			downloader.cancel(true);
			downloader = null;
		}

		stopAvailableDownloadThread();
		if (imageGalleryFragment != null) {
			imageGalleryFragment.destroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Issues are stored under numbered keys with no count, e.g. three items give keys
		// provisional0, provisional1 and provisional2. loadProvisionalsFromSavedInstanceState
		// reads until the first missing key. The cast throws if an element is not Serializable.
		super.onSaveInstanceState(outState);

		synchronized (provisionals) {
			for (int i = 0; i < provisionals.size(); i++) {
				outState.putSerializable("com.velrotor.reader.provisional" + i, (Serializable) provisionals.get(i));
			}
		}

		outState.putBoolean("com.velrotor.reader.showing_progress", showingProgress);
		// Saves the fragment's current selection, not the selectedPosition field, so scrolling
		// done since the last load is kept.
		outState.putInt("com.velrotor.reader.selected_position", imageGalleryFragment.getSelectedItemPosition());
		outState.putInt("com.velrotor.reader.layout_value", galleryLayoutId);
		outState.putInt("com.velrotor.reader.item.layout_value", galleryItemLayoutId);

		// Saved under the un-numbered key that setupSectionGalleryFragment reads back after
		// recreation.
		if (sectionFragment != null) {
			outState.putSerializable("com.velrotor.reader.provisional", sectionFragment.getSelection());
		}
	}

	@Override
	protected int getMenuResource() {
		return R.menu.kiosk_menu_reference;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on every menu preparation, so the disabled state follows kioskTabNumber after a new
		// intent changes it.
		disableKioskMenuItem(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		disableKioskMenuItem(menu);
		enableAlternativeKioskLayoutButton(menu);
		setupArchiveMenuItem(menu);
		kioskCustomHandler.onCreateOptionsMenu(this, menu);
		return true;
	}

	private void enableAlternativeKioskLayoutButton(Menu menu) {
		// The alternative-layout button is shown only when its resource flag is on and the menu
		// has the item.
		if (getResources().getBoolean(R.bool.enable_alternative_kiosk_layout)) {
			MenuItem alternativeKioskItem = menu.findItem(R.id.menu_alternative);
			if (alternativeKioskItem != null) {
				alternativeKioskItem.setVisible(true);
				alternativeKioskItem.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem item) {
		// The base class gets the first chance at the item; only when it returns false does the
		// kiosk handle its own ids. Unknown ids go to onContextItemSelected, whose result is
		// returned.
		boolean handled = true;
		if (!super.onMenuItemSelected(featureID, item)) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				ActivityUtility.startMainActivity(this, null);
			} else if (itemId == R.id.menu_archive) {
				showArchiveDateChooserDialog();
			} else if (itemId == R.id.menu_archive_search) {
				SearchActivity.startArchiveSearchActivity(this, customer);
			} else if (itemId == R.id.menu_alternative) {
				// The layout is swapped first, so the icon swap below sees the new
				// galleryLayoutId.
				replaceGalleryFragment();
				swapAlternativeMenuItemIcon(item);
			} else if (itemId == R.id.menu_kiosk_to_latest) {
				// Clears any archive position so the reload does not keep it. If nothing then
				// matches the date exactly, the gallery receives -1.
				selectedPosition = -1;
				triggerProvisionalDownload();
			} else {
				handled = onContextItemSelected(item);
			}
		}
		return handled;
	}

	private void swapAlternativeMenuItemIcon(MenuItem item) {
		// Runs after replaceGalleryFragment has toggled the layout, so the alternative icon is
		// shown while the alternative layout is active, and the normal icon otherwise.
		if (getResources().getBoolean(R.bool.swap_alternative_kiosk_actionbar_icon)) {
			Drawable drawable;
			if (galleryLayoutId == R.layout.image_gallery_alternative) {
				drawable = getResources().getDrawable(R.drawable.alternative_kiosk_actiobar_icon);
			} else {
				drawable = getResources().getDrawable(R.drawable.normal_kiosk_actionbar_icon);
			}
			item.setIcon(drawable);
		}
	}

	@Override
	public void reached(End end, ImageContainer imageContainer) {
		// Scrolling to the start asks for newer issues (FUTURE) and scrolling to the end for older
		// ones (PAST); any other End keeps Bias.EMPTY. The edge container must be a Provisional,
		// because its customer, folder and published date are cast out and sent as the query.
		if (archiveEnable && !loadingContent) {
			Bias bias = Bias.EMPTY;
			if (end == End.START) {
				bias = Bias.FUTURE;
			} else if (end == End.END) {
				bias = Bias.PAST;
			}

			loadAvailableData(((Provisional)imageContainer).getCustomer(), ((Provisional)imageContainer).getFolderId(), ((Provisional)imageContainer).getPublished(), bias);
		}
	}

	@Override
	public Drawable createDrawable(Bitmap bitmap) {
		BitmapDrawable drawable;
		if (createReflectedBitmaps) {
			float reflectionFraction = getResources().getFraction(R.dimen.kiosk_size_of_reflection, 1, 1);

			try {
				drawable = BitmapHelper.createReflectedBitmap(getResources(), bitmap, reflectionFraction);
			}
			finally {

				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
		else {
			drawable = new BitmapDrawable(getResources(), bitmap);
		}

		return drawable;
	}

	@Override
	public void onItemClick(ImageContainer imageContainer) {
		L.d(TAG, getString(R.string.log_debug_setting_progress_bar_visible));

		// The tap is ignored while a spinner shows. Otherwise the spinner goes on before the open
		// starts on a new thread, and the callback records the tapped issue for later dialog
		// answers.
		if (!showingProgress) {
			setSpinnerState(true);
			new Thread(new OpenProvisional(this, new HandleClickCallback(this), imageContainer)).start();
		}
	}

	@Override
	public void onItemClickAlternative(ImageContainer imageContainer) {
		// Skips both the spinner and the showingProgress guard, and passes OpenProvisional's
		// extended arguments.
		new Thread(new OpenProvisional(this, new HandleClickCallback(this), imageContainer, 1, false, null)).start();
	}

	@Override
	public boolean onItemLongClick(ImageContainer imageContainer) {
		boolean handled = false;
		// Returns true only when the section dialog is shown, i.e. the flag is on and the issue
		// has more than one front page; otherwise the press is reported as not consumed.
		if ((getResources().getBoolean(R.bool.support_show_sections_in_kiosk_view)) && ((Provisional)imageContainer).getFrontPages().length > 1) {
			ImageGalleryDialogFragment.showDialog(this, ((Provisional)imageContainer), width, height);
			handled = true;
		}
		return handled;
	}

	@Override
	public void setSpinnerState(final boolean spinnerState) {
		showingProgress = spinnerState;
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.kiosk_progress);
		if (spinnerState) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		ActivityUtility.setProgressBarVisibility(this, showingProgress);
	}

	@Override
	public void provisionalsReady(List<Provisional> provisionals, String date) {
		// An exact published-date match selects that index and stops the scan. Otherwise, with a
		// date set, each later-published entry overwrites the selection, so the last in list order
		// wins. Example: dates compare as [less, greater, greater] with no match, giving index 2.
		// With no match and nothing later, the previous selectedPosition is kept. Comparison is on
		// strings, which follows date order for zero-padded year-month-day text.
		boolean isDateSet = !"".equals(date);
		boolean haveIssueOnDate = false;

		if (provisionals.size() > 0) {
			for (int i = 0; i < provisionals.size(); i++) {
				Provisional provisional = provisionals.get(i);
				//Compares given date and provisional's published date
				int compare = provisional.getPublished().compareTo(date);
				if (compare == 0) {
					selectedPosition = i;
					haveIssueOnDate = true;
					break;
				} else if (isDateSet && (compare > 0)) {
					// Select the last provisional published after the given date
					selectedPosition = i;
				}
			}

			// The shared list is replaced in place under its lock, so the gallery and URI handler
			// keep one list object.
			synchronized (this.provisionals) {
				this.provisionals.clear();
				this.provisionals.addAll(provisionals);
			}

			// The first issue's size is taken as the source size for all thumbnails.
			Provisional provisional = provisionals.get(0);
			imageGalleryFragment.setSourceSize(provisional.getWidth(), provisional.getHeight());
			imageGalleryFragment.addImageContainers(this.provisionals, selectedPosition);
		} else {
			// An empty result gives the gallery an empty list, but the shared list keeps its
			// previous entries.
			imageGalleryFragment.addImageContainers(new ArrayList<ImageContainer>());
		}

		// The warning fires only when a date was asked for and no issue matched it exactly. It is
		// posted with the spinner reset, since both touch views.
		final boolean noIssueOnDate = !haveIssueOnDate && isDateSet;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				setSpinnerState(false);
				if (noIssueOnDate && getResources().getBoolean(R.bool.archive_search_no_issue_on_date_warning)) {
					Toast.makeText(KioskActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(KioskActivity.this, R.string.no_issue_on_date), Toast.LENGTH_LONG).show();
				}
			}
		});
		// Cleared only after the gallery is filled, which allows the next reached() load.
		loadingContent = false;
		intentHandler.handleUriTarget(this, new HandleClickCallback(this), provisionals);
	}

	@Override
	public void filterAndSort(List<Provisional> provisionals) {
		// Filtering runs before sorting, so only kept issues are ordered.
		weedOutProvisionals(provisionals);
		rearrangeProvisionals(provisionals);
	}

	@SuppressWarnings("WeakerAccess")
	public void rearrangeProvisionals(List<Provisional> provisionals) {
		// The comparator class is named by a string resource and created by reflection. A null
		// result leaves the order unchanged; a class that is not a KioskContentSorter makes the
		// cast throw. The reverse step uses the same flag the gallery fragment receives.
		Context context = getApplicationContext();
		Object comparator = ActivityUtility.newInstance(context, context.getString(R.string.kiosk_sorting_comparator));
		if (comparator != null) {
			KioskContentSorter kioskContentSorter = (KioskContentSorter)comparator;
			kioskContentSorter.setContext(context);
			Collections.sort(provisionals, kioskContentSorter);
		}

		if (getResources().getBoolean(R.bool.reverse_kiosk_gallery)) {
			Collections.reverse(provisionals);
		}
	}

	@SuppressWarnings("WeakerAccess")
	public void weedOutProvisionals(List<Provisional> provisionals) {
		// Weed out provisionals without matching customer or folder id
		ArrayList<Provisional> temporaryProvisionalList = new ArrayList<Provisional>();
		boolean ignoreCustomer = customer == null || customer.length() == 0;
		boolean ignoreFolderId = folderId == null || folderId.length() == 0;

		for (Provisional provisional : provisionals) {
			if ((ignoreCustomer || customer.equals(provisional.getCustomer())) && (ignoreFolderId || folderId.equals(provisional.getFolderId()))) {
				temporaryProvisionalList.add(provisional);
			}
		}

		provisionals.clear();
		provisionals.addAll(temporaryProvisionalList);
	}

	private void disableKioskMenuItem(Menu menu) {
		// The generic kiosk item is always disabled. Then the i-th menu id pairs with the i-th tab
		// number, and ids past the end of the number array get 0. Example: ids [a,b,c], numbers
		// [1,2], tab 2 leaves a enabled, disables b, and gives c 0, so c stays enabled.
		MenuItem kioskItem = menu.findItem(R.id.menu_kiosk);
		if (kioskItem != null) {
			kioskItem.setEnabled(false);
		}

		List<Integer> kioskMenus = ResourcesUtilities.getArrayResourceIDs(getApplicationContext(), R.array.kiosk_menu_reference);
		int[] kioskNumber = getResources().getIntArray(R.array.kiosk_menu_tab_bar_number);

		for (int i = 0; i < kioskMenus.size(); i++) {
			int number;

			if (i < kioskNumber.length) {
				number = kioskNumber[i];
			} else {
				number = 0;
			}

			kioskItem = menu.findItem(kioskMenus.get(i));

			if (kioskItem != null) {
				kioskItem.setEnabled(kioskTabNumber != number);
			}
		}
	}

	private void showSpinnerIfDownloading() {
		if (provisionalsOutDated()) {
			setSpinnerState(true);
		}
	}

	/**
	 * Stale when nothing is loaded yet or when Provisional reports the last download time for this
	 * customer and folder as exceeded.
	 */
	private boolean provisionalsOutDated() {
		return provisionals.isEmpty() || Provisional.exceedLastDownloadTime(this, customer, folderId);
	}

	protected void setupArchiveMenuItem(Menu menu) {
		// Nested flags: archive search needs the archive on, and "to latest" also needs both the
		// search flag and its own flag.
		if (archiveEnable) {
			MenuItem archiveItem = menu.findItem(R.id.menu_archive);
			if (archiveItem != null) {
				archiveItem.setVisible(true);
				archiveItem.setEnabled(true);
			}

			if (Application.getAppContext().getResources().getBoolean(R.bool.archive_search_enabled)) {
				MenuItem archiveSearchItem = menu.findItem(R.id.menu_archive_search);
				if (archiveSearchItem != null) {
					archiveSearchItem.setVisible(true);
					archiveSearchItem.setEnabled(true);
				}

				if (getResources().getBoolean(R.bool.archive_search_show_latest_enabled)) {
					MenuItem kioskToLatestItem = menu.findItem(R.id.menu_kiosk_to_latest);
					if (kioskToLatestItem != null) {
						kioskToLatestItem.setVisible(true);
						kioskToLatestItem.setEnabled(true);
					}
				}
			}
		}
	}

	private void setupCatalogGalleryFragment(Resources res) {
		// Height is display height times the fraction, and width is height times the ratio, both
		// truncated. Example: 1920 px at 0.25 gives 480, and a 0.7 ratio gives 336. Titles are
		// hidden when the app has a single catalog.
		float scaleFactor = calculateFrontPagesScaleFactor(res);

		height = (int)(getDisplayMetrics().heightPixels * scaleFactor);
		float ratio = UIHelper.calculateThumbWWRatio(res);
		width = (int)(height * ratio);

		boolean showTitle = !getResources().getBoolean(R.bool.single_catalog);
		boolean reverseGallery = getResources().getBoolean(R.bool.reverse_kiosk_gallery);

		imageGalleryFragment = ImageGalleryFragment.newInstance(provisionals, galleryLayoutId, galleryItemLayoutId, width, height, showTitle, reverseGallery);
	}

	/* Only replace the gallery fragment when it is not already the attached one */
	private void addGalleryFragment() {
		// Replace rather than add, so whatever occupies the container is swapped for this
		// instance.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.gallery_fragment);
		if (fragment != imageGalleryFragment) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.gallery_fragment, imageGalleryFragment, "com.reader.velrotor.gallery_fragment");
			fragmentTransaction.commit();
		}
	}

	private void removeGalleryFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag("com.reader.velrotor.gallery_fragment");
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}

	private void replaceGalleryFragment() {
		// Toggles between the two layout pairs, then destroys the old gallery and removes it in
		// the same transaction that adds the new one under the same tag. Observers were registered
		// on the old instance, so they are re-registered before the reload refills the new
		// gallery.
		boolean showTitle = !getResources().getBoolean(R.bool.single_catalog);
		boolean reverseGallery = getResources().getBoolean(R.bool.reverse_kiosk_gallery);
		if (galleryLayoutId == R.layout.image_gallery) {
			galleryLayoutId = R.layout.image_gallery_alternative;
			galleryItemLayoutId = R.layout.kiosk_view_item_alternative;
		} else {
			galleryLayoutId = R.layout.image_gallery;
			galleryItemLayoutId = R.layout.kiosk_view_item;
		}
		imageGalleryFragment.destroy();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.remove(imageGalleryFragment);
		imageGalleryFragment = ImageGalleryFragment.newInstance(provisionals, galleryLayoutId, galleryItemLayoutId, width, height, showTitle, reverseGallery);

		if (sectionFragment != null) {
			setupUpdateObservers();
		}

		fragmentTransaction.add(R.id.gallery_fragment, imageGalleryFragment, "com.reader.velrotor.gallery_fragment");
		fragmentTransaction.commit();
		triggerProvisionalDownload();
	}

	private float calculateFrontPagesScaleFactor(Resources res) {
		// The reflection mode uses one fraction; otherwise the fraction depends on the current
		// orientation.
		float scaleFactor;
		if (createReflectedBitmaps) {
			scaleFactor = res.getFraction(R.dimen.kiosk_image_fraction, 1, 1);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				scaleFactor = res.getFraction(R.dimen.image_size_when_no_reflection_landscape, 1, 1);
			} else {
				scaleFactor = res.getFraction(R.dimen.image_size_when_no_reflection_portrait, 1, 1);
			}
		}
		return scaleFactor;
	}

	private float calculateSectionPagesScaleFactor(Resources res) {
		// Same scheme as the front-page factor, using the section resources.
		float scaleFactor;
		if (createReflectedBitmaps) {
			scaleFactor = res.getFraction(R.dimen.kiosk_section_image_fraction, 1, 1);
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				scaleFactor = res.getFraction(R.dimen.section_size_when_no_reflection_landscape, 1, 1);
			} else {
				scaleFactor = res.getFraction(R.dimen.section_size_when_no_reflection_portrait, 1, 1);
			}
		}
		return scaleFactor;
	}

	private void setupSectionGalleryFragment(Resources resources, Bundle savedInstanceState) {
		// Only layouts with a section container get the section gallery. The restored selection
		// comes from saved state alone and may be null on a first start.
		View sectionContainer = findViewById(R.id.gallery_fragment_sections);
		if (sectionContainer != null) {
			Provisional provisional = (Provisional)ActivityUtility.get((Intent)null, savedInstanceState, "com.velrotor.reader.provisional");
			float scaleFactor = calculateSectionPagesScaleFactor(resources);
			int imageHeight = (int)(getDisplayMetrics().heightPixels * scaleFactor);
			float ratio = UIHelper.calculateThumbWWRatio(resources);
			int imageWidth = (int)(imageHeight * ratio);

			sectionFragment = ImageViewDialogFragment.newInstance(provisional, imageWidth, imageHeight);
			setupUpdateObservers();
			FragmentTransaction sectionFragmentTransaction = getFragmentManager().beginTransaction();
			sectionFragmentTransaction.replace(R.id.gallery_fragment_sections, sectionFragment, "com.reader.velrotor.gallery_fragment_sections");
			sectionFragmentTransaction.commit();
		}
	}

	private void saveDialogChoice(boolean answer) {
		// Stores the answer and turns the prompt off, so later downloads use the saved choice
		// without asking.
		SharedPreferences preferences = getSharedPreferences("reader_preferences", KioskActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("download_on_mobile_network", answer);
		editor.putBoolean("see_mobile_network_dialog", false);
		editor.commit();
	}

	protected void setupActionBar() {
		// List navigation is set only with the region slider on. Regions load asynchronously, so
		// the adapter starts empty and is filled later.
		ActivityUtility.addIndeterminateProgress(this);
		ActivityUtility.setupActionBar(this, showBackButton(), getActionBarTitle());

		if (getResources().getBoolean(R.bool.use_region_slider)) {
			mRegionsAdapter = getRegionsAdapter();

			ActionBar.OnNavigationListener onNavigationListener = new ActionBar.OnNavigationListener() {
				@Override
				public boolean onNavigationItemSelected(int position, long itemId) {
					return handleNavigationItemSelected(position);
				}
			};

			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				// Set up the dropdown list navigation in the action bar.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

				// Specify a SpinnerAdapter to populate the dropdown list.
				actionBar.setListNavigationCallbacks(mRegionsAdapter, onNavigationListener);
			}
			loadRegions();
		}
	}

	@Override
	public boolean showBackButton() {
		return false;
	}

	/**
	 * Subclass hook for the region row layout or adapter type.
	 */
	protected ArrayAdapter<KioskSelectable> getRegionsAdapter() {
		return new ArrayAdapter<KioskSelectable>(this, R.layout.actionbar_region_item);
	}

	private boolean handleNavigationItemSelected(int position) {
		// Reloads only when the chosen region differs in folder or prefix. The choice is saved
		// through Provisional and the fields are updated before the download reads them. Returns
		// true only in that case.
		KioskSelectable item = mRegionsAdapter.getItem(position);
		if (this != null && item != null) {
			String prefix = item.getPrefix();
			if (!item.getFolderId().equals(folderId) || !prefix.equals(customer)) {
				Provisional.saveCustomerPrefix(prefix);
				setCustomer(prefix);
				setFolderId(item.getFolderId());
				Provisional.saveCustomerFolder(item.getFolderId());
				triggerProvisionalDownload();
				return true;
			}
		}
		return false;
	}

	protected void loadRegions() {
		// Change notifications are off while the background task adds items. onPostExecute, which
		// runs on the UI thread, notifies once and then selects the region that matches the
		// current customer and folder.
		mRegionsAdapter.setNotifyOnChange(false);
		mRegionsAdapter.clear();

		AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					// With the structure slider on, editions come from the parsed structure,
					// passed through a reflective filter only if it is a RegionFilter. Otherwise
					// plain region items are used. An IOException is logged and leaves the adapter
					// empty.
					if (getResources().getBoolean(R.bool.use_structure_slider)) {
						Edition edition = StructureParser.getStructure(KioskActivity.this);
						Object filter = ActivityUtility.newInstance(KioskActivity.this, getString(R.string.region_selector_filter));
						if (filter instanceof RegionFilter){
							RegionFilter regionFilter = (RegionFilter)filter;
							mRegionsAdapter.addAll(regionFilter.filter(edition.getEditions()));
						}
						else {
							mRegionsAdapter.addAll(edition.getEditions());
						}
					} else {
						mRegionsAdapter.addAll(RegionItem.getRegionItems(KioskActivity.this));
					}
				} catch (IOException ex) {

					String url = getString(R.string.url_structure_source, getString(R.string.main_prefix));
					L.d(TAG, getString(R.string.log_io_exception_caught_while_loading_data, url), ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Reset Notify on change
				mRegionsAdapter.notifyDataSetChanged();
				setActionBarRegion(customer, folderId);
			}
		};
		loadTask.execute();
	}

	public String getActionBarTitle() {
		// ActionBar title should only be set manually if we are not using region slider
		// With the region slider, ActionBar title is just an empty string which we want to keep
		return getResources().getBoolean(R.bool.use_region_slider) ? "" : title;
	}

	private void setupRssListFragment() {
		// Configured only when the layout has the RSS list; the delegate holds the activity
		// through a soft reference.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.rss_list_fragment);
		if (fragment != null) {
			RSSListFragment rssListFragment = (RSSListFragment)fragment;

			rssListFragment.setRSSListFragmentDelegate(new RSSListFragmentDelegate(this));
			rssListFragment.setItemLayout(R.layout.kiosk_rss_list_item);
		}
	}

	/**
	 * The soft reference keeps the fragment's delegate from holding the activity strongly; once
	 * cleared, clicks are ignored.
	 */
	private static class RSSListFragmentDelegate implements com.velrotor.reader.fragments.RSSListFragmentDelegate {
		SoftReference<AbstractServerActivity> softReference;

		public RSSListFragmentDelegate(AbstractServerActivity activity) {
			softReference = new SoftReference<AbstractServerActivity>(activity);
		}

		@Override
		public void showDetails(RSSListItem rssListItem) {

			AbstractServerActivity activity = softReference.get();
			if (activity != null) {
				// The full RSS view is used when its flag is on; otherwise the item's URL opens in
				// a web page, and a null URL is only logged.
				if (activity.getResources().getBoolean(R.bool.full_rss_enabled)) {
					FullRSSListActivity.startFullRSSActivity(activity, null, rssListItem);
				}
				else {
					String url = rssListItem.getUrl();
					if (url != null) {
						WebPageActivity.startWebPageActivity(activity, url);
					}
					else {
						L.e(TAG, activity.getString(R.string.log_error_opening_rss_list_item));
					}
				}
			}
		}
	}

	private void setupImageListFragment() {
		// Same pattern as the RSS list, for the image list fragment.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.rss_image_fragment);
		if (fragment != null) {
			ImageListFragment imageListFragment = (ImageListFragment)fragment;

			imageListFragment.setImageRSSListFragmentDelegate(new ImageRSSListFragmentDelegate(this));
			imageListFragment.setItemLayout(R.layout.kiosk_rss_list_item);
		}
	}

	private static class ImageRSSListFragmentDelegate implements com.velrotor.reader.fragments.ImageRSSListFragmentDelegate {
		SoftReference<AbstractServerActivity> softReference;

		public ImageRSSListFragmentDelegate(AbstractServerActivity activity) {
			softReference = new SoftReference<AbstractServerActivity>(activity);
		}

		@Override
		public void showDetails(RSSImageItem rssImageItem) {
			AbstractServerActivity activity = softReference.get();
			// Opens the image list activity only when the activity is still reachable and its flag
			// is on; the tapped item is not passed along.
			if (activity != null && activity.getResources().getBoolean(R.bool.rss_image_enabled)) {
				ImageRSSListActivity.startImageRSSActivity(activity);
			}
		}
	}

	private void setupUpdateObservers() {
		// Gallery updates that carry a Provisional are forwarded to the section fragment through
		// the handler; other objects are ignored. Callers call this only when sectionFragment
		// exists.
		imageGalleryFragment.addUpdateObserver(new UpdateObserver() {
			@Override
			public void update(final Object object) {
				if (object instanceof Provisional) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							sectionFragment.update(((Provisional)object));
						}
					});
				}
			}
		});
	}

	private void showArchiveDateChooserDialog() {
		Resources resources = getResources();
		// The range runs from the first archive date to today, with today preselected. The chosen
		// day is handed to the date form of loadAvailableData.
		Calendar first = DateHelper.createFirstArchiveCalendar(resources);
		Calendar toDayCalendar = Calendar.getInstance();
		boolean forceDateSlider = resources.getBoolean(R.bool.use_date_slider);
		DialogFragment dialogFragment = DateChooserFactory.getDateChooser(forceDateSlider, first, toDayCalendar, toDayCalendar, new OnDateChosenListener() {
			@Override
			public void onDateChosen(int year, int monthOfYear, int dayOfMonth) {
				loadAvailableData(customer, folderId, year, monthOfYear, dayOfMonth);
			}
		});
		dialogFragment.setCancelable(true);
		dialogFragment.show(getFragmentManager(), "ARCHIVE_DATE_CHOOSER");
		TrackingUtilities.getTracker().trackArchive();
	}

	public void triggerProvisionalDownload() {
		// Interrupts any running load before starting one for the current filter. Interruption is
		// cooperative, so the old thread may still run on.
		stopAvailableDownloadThread();
		loadAvailableData(customer, folderId, getDate(), Bias.EMPTY);
	}

	private void loadAvailableData(String customer, String folderId, String date, Bias bias) {
		// Spinner and loadingContent are set before the thread starts, so reached() is blocked for
		// the whole load.
		setSpinnerState(true);
		loadingContent = true;
		availableDownloadThread = new Thread(new AvailableDataDownloader(this, customer, folderId, date, bias));
		availableDownloadThread.start();
	}

	private void stopAvailableDownloadThread() {
		if (availableDownloadThread != null && availableDownloadThread.isAlive()) {
			availableDownloadThread.interrupt();
		}
	}

	@SuppressWarnings("UnusedParameters")
	private void loadAvailableData(String customer, String folderId, int year, int monthOfYear, int dayOfMonth) {
		String monthString = StringHelper.addLeadingZero(monthOfYear);
		String dayString = StringHelper.addLeadingZero(dayOfMonth);
		String date = getString(R.string.mysql_date, year, monthString, dayString);
		loadAvailableData(customer, folderId, date, null);
	}

	private String getDate() {
		// With archive start-up on, uses today's date moved back by the configured number of
		// years, e.g. an offset of 1 gives the same day one year earlier. On a Saturday the
		// calendar first moves one day ahead, and month, day and year are read again. Otherwise
		// the start date from the intent is returned.
		String dateString;
		if (getResources().getBoolean(R.bool.start_up_archive_catalog)) {
			Calendar calender = Calendar.getInstance();
			int subtractYear = getApplicationContext().getResources().getInteger(R.integer.kiosk_start_year_offset);

			String monthString = StringHelper.addLeadingZero(calender.get(Calendar.MONTH)+1); // +1 needed because january is 0...
			String dayString = StringHelper.addLeadingZero(calender.get(Calendar.DAY_OF_MONTH));
			int year = calender.get(Calendar.YEAR) - subtractYear;

			if (calender.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				calender.add(Calendar.DAY_OF_MONTH, 1);
				monthString = StringHelper.addLeadingZero(calender.get(Calendar.MONTH)+1); // +1 needed because january is 0...
				dayString = StringHelper.addLeadingZero(calender.get(Calendar.DAY_OF_MONTH));
				year = calender.get(Calendar.YEAR) - subtractYear;
			}
			dateString = getApplicationContext().getString(R.string.mysql_date, year, monthString, dayString);
		} else {
			dateString = mKioskStartDate;
		}
		return dateString;
	}

	private void handleIntent(Intent intent, Bundle inState) {

		// finish() does not return, so the rest of this method still runs after the library
		// activity starts.
		if (NetworksUtility.noNetworkAvailable(this)) {
			L.d(TAG, getString(R.string.no_network));
			LibraryActivity.startLibraryActivity(this, true);
			finish();
		}
		// Each value is read through ActivityUtility.get from the intent or saved state. Customer
		// and folder fall back to StringHelper values, and the archive flag falls back to its
		// resource.
		customer = ActivityUtility.get(intent, inState, "com.velrotor.reader.customer_prefix", null);
		if (customer == null) {
			customer = StringHelper.getCustomerPrefix();
		}
		folderId = ActivityUtility.get(intent, inState, "com.velrotor.reader.folder_id", null);
		if (folderId == null) {
			folderId = StringHelper.getFolderId(getApplicationContext());
		}
		archiveEnable = ActivityUtility.get(intent, inState, "com.velrotor.is_archive_enable", getResources().getBoolean(R.bool.archive_enabled));
		mKioskStartDate = ActivityUtility.get(intent, inState, "com.velrotor.reader.kiosk_start_date", "");

		setActionBarRegion(customer, folderId);
		determineKioskNumber(intent, inState);

		// An explicit title wins; otherwise a title resource id is read, defaulting to the kiosk
		// title.
		title = ActivityUtility.get(intent, inState, "com.velrotor.reader.action_bar_title", null);
		if (title == null) {
			int titleId = ActivityUtility.get(intent, inState, "com.velrotor.reader.title_id", R.string.action_bar_kiosk);
			title = getString(titleId);
		}

		getActionBar().setTitle(getActionBarTitle());

		showingProgress = ActivityUtility.get(intent, inState, "com.velrotor.reader.showing_progress", false);
		galleryLayoutId = ActivityUtility.get(getIntent(), inState, "com.velrotor.reader.layout_value", R.layout.image_gallery);
		galleryItemLayoutId = ActivityUtility.get(getIntent(), inState, "com.velrotor.reader.item.layout_value", R.layout.kiosk_view_item);
		setSpinnerState(showingProgress);

		selectedPosition = ActivityUtility.get(intent, inState, "com.velrotor.reader.selected_position", -1);
		intentHandler.handleIntent(this, intent);
		// Restored issues are filtered with the customer and folder just read, and the menu is
		// rebuilt to reflect the new tab number and archive flag.
		loadProvisionalsFromSavedInstanceState(intent, inState);
		weedOutProvisionals(provisionals);

		invalidateOptionsMenu();
	}

	private void setActionBarRegion(String customer, String folderId) {
		// Selects the first entry that matches both folder and prefix; with no match, the
		// selection is left as it was. Early calls may find the adapter still empty, so
		// loadRegions calls this again once filled.
		if (mRegionsAdapter != null) {
			for (int i = 0; i < mRegionsAdapter.getCount(); i++) {
				KioskSelectable item = mRegionsAdapter.getItem(i);

				if (item != null && item.getFolderId().equals(folderId) && item.getPrefix().equals(customer)) {
					getActionBar().setSelectedNavigationItem(i);
					return;
				}
			}
		}
	}

	private void determineKioskNumber(Intent intent, Bundle inState) {
		// Tab 0 is the default when no extra or saved value exists.
		kioskTabNumber = ActivityUtility.get(intent, inState, "com.velrotor.reader.kiosk_tab_number", 0);
	}

	private void setupKioskCustomHandler() {
		// The handler class is named by a string resource. Anything that is not a
		// KioskCustomHandler, including null, yields a no-op handler, so the field is never null
		// after onCreate.
		Object customHandler = ActivityUtility.newInstance(getApplicationContext(), getApplicationContext().getString(R.string.kiosk_custom_handler));
		if (customHandler instanceof KioskCustomHandler) {
			kioskCustomHandler = (KioskCustomHandler)customHandler;
		} else {
			kioskCustomHandler = new KioskCustomHandler() {
				@Override
				public void handleNewIntent(KioskActivity kioskActivity, Intent intent) {
					// Do nothing
				}

				@Override
				public void onResume(KioskActivity kioskActivity) {
					// Do nothing
				}

				@Override
				public void onCreateOptionsMenu(KioskActivity kioskActivity, Menu menu) {
					// Do nothing
				}
			};
		}
	}

	@SuppressWarnings("unchecked")
	private void loadProvisionalsFromSavedInstanceState(Intent intent, Bundle inState) {
		List<Provisional> temporaryProvisionalList = new ArrayList<Provisional>();
		int i;
		// Intent keys are read first. Saved state is read only when the intent gave nothing, and
		// then i is still 0. The current list is replaced only when one source produced entries.
		for (i = 0; (intent != null) && (intent.getSerializableExtra("com.velrotor.reader.provisional" + i) != null); i++) {
			temporaryProvisionalList.add((Provisional)intent.getSerializableExtra("com.velrotor.reader.provisional" + i));
		}

		if (temporaryProvisionalList.isEmpty()) {
			for (; (inState != null) && (inState.getSerializable("com.velrotor.reader.provisional" + i) != null); i++) {
				temporaryProvisionalList.add((Provisional)inState.getSerializable("com.velrotor.reader.provisional" + i));
			}
		}

		if (!temporaryProvisionalList.isEmpty()) {
			synchronized (provisionals) {
				provisionals.clear();
				provisionals.addAll(temporaryProvisionalList);
			}
		}
	}

	/**
	 * Static, holding only the application context, so the running task does not keep the
	 * activity.
	 */
	private static class DownloadKioskImagesTask extends AsyncTask<Object, Integer, Long> {
		private final Context context;
		private final Storage storage;
		private final CacheManager cacheManager;
		/**
		 * Turns true after the first write that returns a positive size and stays true; from then
		 * on every item is logged.
		 */
		private volatile Boolean downloadedData = false;
		private final long startTime;
		/**
		 * Until data has been written, progress is logged on every third item: updates 0, 3, 6 and
		 * so on.
		 */
		private static final int BETWEEN_UPDATES = 3;
		private int updates = 0;

		public DownloadKioskImagesTask(AbstractServerActivity activity) {
			this.context = activity.getApplicationContext();

			cacheManager = new CacheManager(context, context.getString(R.string.kiosk_cache_filename));
			startTime = System.currentTimeMillis();

			storage = Storage.getStorage(context);

			String storageString = context.getSharedPreferences("reader_preferences", KioskActivity.MODE_PRIVATE).getString("storage_location", "EXTERNAL");

			// Warns when online storage is in use although the saved preference names another
			// location. The preference's index in the values array picks the label from the
			// parallel locations array, with 0 if not found. Example: values [A,B,C] with
			// preference B gives label index 1.
			if (!storageString.equals("ONLINE")) {
				if (storage instanceof OnlineStorage) {
					String[] values = context.getResources().getStringArray(R.array.storage_locations_values);
					int storageIndex = 0;

					for (int i = 0; i < values.length; i++) {
						if (values[i].equals(storageString)) {
							storageIndex = i;
							break;
						}
					}

					String[] storageLocations = context.getResources().getStringArray(R.array.storage_locations);
					showToast(activity, storageLocations[storageIndex]);
				}
			}
		}

		private void showToast(final AbstractServerActivity activity, final String storageLocation) {
			// Posted through the activity handler because the toast is shown from the
			// constructor's caller context, not from the background thread.
			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, (context.getString(R.string.using_online_storage, storageLocation)), Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}

		@Override
		protected Long doInBackground(Object... catalogIDs) {
			long writtenDataSize = 0;

			// Each Provisional's cover is written to its local file, and positive return values
			// are added to the total. A completed write records the file in the cache even when it
			// returns 0, while an IOException skips the record. Cancellation is checked after each
			// item. The deletion pass runs whether or not the loop was cancelled.
			Bitmaps frontPageID = Screen.getImageID(context.getResources());

			L.d(TAG, context.getString(R.string.log_debug_available_size, catalogIDs.length));
			for (Object object : catalogIDs) {
				if (object instanceof Provisional) {
					Provisional provisional = (Provisional)object;
					String file = provisional.getLocalFrontpage(context, frontPageID);

					try {
						long code = storage.writeFile(URLHelper.getInputStream(provisional.getOnlineFrontPage()), file);

						if (code > 0) {
							writtenDataSize += code;
							downloadedData = true;
						}

						cacheManager.update(file);
					}
					catch (IOException ex) {
						L.e(TAG, context.getString(R.string.log_error_writing_data), ex);
					}

					if (updates % BETWEEN_UPDATES == 0 || downloadedData) {
						L.d(TAG, context.getString(R.string.log_debug_status_for_download, updates));
					}
					updates++;
					if (isCancelled()) {
						break;
					}
				}
			}

			// Delete old files
			List<String> filesForDeletion = cacheManager.getUrlsOlder(startTime);
			L.d(TAG, context.getString(R.string.log_debug_files_for_deletion, filesForDeletion.size()));

			for (String file : filesForDeletion) {
				boolean result = storage.deleteFile(file);

				if (!result) {
					L.w(TAG, context.getString(R.string.log_warn_kiosk_file_not_deleted, file));
				}
				else {
					cacheManager.remove(file);
				}
			}

			cacheManager.store();

			return writtenDataSize;
		}

		@Override
		protected void onPostExecute(Long result) {

			// Print log message with download results
			String message = context.getString(R.string.done_downloading_kioskview,
					context.getResources().getString(R.string.defaultPublicationTerm),
					result / context.getResources().getInteger(R.integer.one_kilo));
			message = ResourcesUtilities.getFirstLetterUpperCase(message);
			L.d(TAG, message);
		}
	}

	@Override
	public void setChecked(int which, boolean checked) {
		remember = checked;
	}

	@Override
	public void onPositiveClick(String tag) {
		super.onPositiveClick(tag);

		// Re-download deletes the local catalog and restarts its download. The mobile-network
		// answer is saved only if remember is checked, then the download starts and the dialog is
		// dismissed.
		if ("ALERT_RE_DOWNLOAD".equals(tag)) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
					CatalogID catalogID = databaseHelper.getCatalog(clickedProvisional.getCustomer(), clickedProvisional.getCatalog());
					CatalogID.deleteCatalog(getApplicationContext(), null, catalogID);
					OpenProvisional.startCatalogDownload(KioskActivity.this, clickedProvisional, 1, true, true);
				}
			});
		}
		else if ("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG".equals(tag)) {
			if (remember) {
				saveDialogChoice(true);
			}
			OpenProvisional.startCatalogDownload(this, clickedProvisional);
			DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
			dialog.dismiss();
		}
	}

	@Override
	public void onNegativeClick(String tag) {
		super.onNegativeClick(tag);
		// Declining a re-download opens the existing copy: PageActivity with the catalog when the
		// new spread flag is on, otherwise a posted spread start. Declining mobile download saves
		// "no" if remembered and hides the spinner onItemClick showed.
		if ("ALERT_RE_DOWNLOAD".equals(tag)) {
			if (getResources().getBoolean(R.bool.use_new_spread)) {
				DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
				CatalogID catalogID = databaseHelper.getCatalog(clickedProvisional.getCustomer(), clickedProvisional.getCatalog());
				catalogID.copyAuthenticateParser(clickedProvisional);
				Intent intent = new Intent(this, PageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("com.velrotor.reader.catalog", catalogID);
				startActivity(intent);
			} else {
				getHandler().post(new SpreadActivity.StartSpreadActivity(this, clickedProvisional, null, 1));
			}
		}
		else if ("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG".equals(tag)) {
			if (remember) {
				saveDialogChoice(false);
			}
			setSpinnerState(false);
			DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
			dialog.dismiss();
		}
	}

	/**
	 * Holds the activity softly, so a finished open cannot keep it alive; if it has been
	 * collected, the click is dropped.
	 */
	private static class HandleClickCallback implements OpenProvisional.OpenProvisionalCallback {
		final SoftReference<KioskActivity> kioskActivitySoftReference;

		public HandleClickCallback(KioskActivity kioskActivity) {
			kioskActivitySoftReference = new SoftReference<KioskActivity>(kioskActivity);
		}

		@Override
		public void setClickedItem(Provisional provisional) {
			KioskActivity kioskActivity = kioskActivitySoftReference.get();
			if (kioskActivity != null) {
				kioskActivity.clickedProvisional = provisional;
			}
		}
	}

	public static Intent getKioskActivityIntent(Activity activity, Intent intent, boolean first) {
		// Reuses the caller's intent with its class redirected, or creates a new one. The
		// "starting" extra controls the cover pre-download in onCreate.
		if (intent != null) {
			intent.setClass(activity, KioskActivity.class);
		} else {
			intent = new Intent(activity, KioskActivity.class);
		}
		intent.putExtra("com.velrotor.reader.starting", first);
		return intent;
	}

	public static void startKioskActivity(Activity activity, Intent intent, boolean first) {
		intent = getKioskActivityIntent(activity, intent, first);
		// CLEAR_TOP with SINGLE_TOP reuses a kiosk already on top, which then receives onNewIntent
		// instead of a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void startKioskActivity(Activity activity, Intent intent, boolean first, int flags) {
		// Passes the empty string resource as both customer and folder, tab 0 and no title.
		String empty = activity.getString(R.string.empty);
		startKioskActivity(activity, intent, first, flags, empty, empty, 0);
	}

	public static void startKioskActivity(Activity activity, Intent intent, boolean first, int flags, String customer, String folderId, int kioskTabNumber) {
		startKioskActivity(activity, intent, first, flags, customer, folderId, (Integer)kioskTabNumber, (String)null);
	}

	public static void startKioskActivity(Activity activity, Intent intent, boolean first, int flags, String customer, String folderId, Integer kioskTabNumber, String kioskTitle) {

		// The flags are added to any already on the intent. A null title makes handleIntent fall
		// back to the title id extra.
		intent = getKioskActivityIntent(activity, intent, first);
		intent.putExtra("com.velrotor.reader.customer_prefix", customer);
		intent.putExtra("com.velrotor.reader.folder_id", folderId);
		intent.putExtra("com.velrotor.reader.kiosk_tab_number", kioskTabNumber);
		intent.putExtra("com.velrotor.reader.action_bar_title", kioskTitle);
		intent.addFlags(flags);
		activity.startActivity(intent);
	}

	/**
	 * Always marks the launch as a first start, so covers are pre-fetched when storage is
	 * writable.
	 */
	public static void start(Activity activity, Intent intent) {
		startKioskActivity(activity, intent, true);
	}

	public static void start(Activity activity, String customer, String folderId, Integer kioskTabNumber, String kioskTitle) {
		// A first start with the same single-top reuse flags as the simple start.
		startKioskActivity(activity, null, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, customer, folderId, kioskTabNumber, kioskTitle);
	}
}
