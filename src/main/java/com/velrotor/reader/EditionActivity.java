/*
 * Shows a grid of kiosk entries (provisionals), merging entries that share a non-empty edition
 * name into one tile per edition. Entries come from saved instance state, else from indexed intent
 * extras, else from a background load that posts its result back to the UI thread. weedOut
 * rebuilds the adapter's list from provisionals, and sortFromConfig reorders it by a resource
 * array. Tapping an edition tile opens the kiosk, after an optional dialog that can store the
 * tile's folder id as the default. Tapping a bare entry starts a download on a new thread.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.billing.utilities.BillingSupportedCallback;
import com.velrotor.reader.billing.utilities.CheckBillingSupported;
import com.velrotor.reader.fragments.ImageContainerAdapter;
import com.velrotor.reader.fragments.dialogs.SaveFolderIDDialogFragment;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.ImageContainerGridView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditionActivity extends AbstractServerActivity implements ImageContainerParent, PostUpdater, HandleDialogInteractions, BillingSupportedCallback {

	/**
	 * Class.toString() prefixes the name with "class ", so log lines carry that prefix.
	 */
	private static final String TAG = EditionActivity.class.toString();

	private ImageContainerGridView editionSelectorView;
	private ImageContainerAdapter adapter;
	/**
	 * Raw entries as restored or loaded; only Provisional objects are ever added, which the casts
	 * in onSaveInstanceState and onItemClick depend on.
	 */
	private final List<ImageContainer> provisionals = new ArrayList<ImageContainer>();
	/**
	 * The same list object handed to the adapter in setupEditionView; weedOut refills it in place
	 * instead of reassigning it.
	 */
	private final List<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
	/**
	 * Stays false until CheckBillingSupported calls setBillingSupported; it is not written to
	 * instance state, and the check runs only when there is no saved state.
	 */
	private boolean billingSupported = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtility.addIndeterminateProgress(this);
		ActivityUtility.setupActionBar(this, false, getString(R.string.edition));
		super.setContentView(R.layout.edition_layout);
		// Must run before setupEditionView so imageContainers is already filled when the adapter
		// is built; it returns the grid position to restore.
		final int selection = handleIntent(savedInstanceState);
		if (savedInstanceState == null) {
			new Thread(new CheckBillingSupported(this, this)).start();
		}
		// On a first launch with a stored default folder id, the kiosk opens straight away.
		if (ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_folder_id") != null && getIntent().getBooleanExtra("com.velrotor.reader.starting", false) && savedInstanceState == null) {
			KioskActivity.startKioskActivity(this, null, true);
		}
		setupEditionView();
		// setSelection is skipped on an empty grid, since the restored position may not exist.
		if (adapter.getCount() > 0) {
			editionSelectorView.setSelection(selection);
		}
		// Neither saved state nor intent supplied entries, so they are fetched off the UI thread;
		// the spinner stays on until loadProvisionals posts its result or its failure path.
		if (provisionals.isEmpty()) {
			setSpinnerState(true);
			(new Thread(new Load(this, "loadProvisionals"))).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		synchronized (provisionals) {
			// Keys are indexed from 0 with no gaps, which the restore loop in handleIntent needs
			// because it stops at the first missing index.
			for (int i = 0; i < provisionals.size(); i++) {
				outState.putSerializable("com.velrotor.reader.provisional" + i, (Provisional) provisionals.get(i));
			}
		}
		outState.putInt("com.velrotor.reader.selected_position", editionSelectorView.getSelectedItemPosition());
		// Kept so a dialog button pressed after recreation still knows which entry was tapped.
		outState.putSerializable("com.velrotor.reader.clicked_provisional", clickedProvisional);
	}

	@Override
	protected int getMenuResource() {
		return R.menu.edition_menu_reference;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuItem editionItem = menu.findItem(R.id.menu_edition);
		if (editionItem != null) {
			editionItem.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureID, final MenuItem item) {
		boolean handled = true;
		// The superclass gets the first chance; only unhandled items reach this switch.
		if (!super.onMenuItemSelected(featureID, item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				ActivityUtility.startMainActivity(this, null);
				break;

			case R.id.menu_kiosk:
				KioskActivity.startKioskActivity(this, null, false);
				break;

			default:
				// Unknown items fall through to context-menu handling, whose result becomes this
				// method's return value.
				handled = onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	@Override
	public void setSpinnerState(final boolean state) {
		ActivityUtility.setProgressBarVisibility(this, state);
	}

	@Override
	public void reached(End end, ImageContainer imageContainer) {
	}

	/**
	 * Set in onItemClick and read by the dialog button handlers and onSaveInstanceState.
	 */
	private Provisional clickedProvisional = null;

	@Override
	public Drawable createDrawable(Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}

	@Override
	public void onItemClick(final ImageContainer imageContainer) {
		// EditionView tiles stand for a whole edition; a bare Provisional tile is an entry with an
		// empty edition name, left unmerged by weedOut.
		if (imageContainer instanceof EditionView) {
			clickedProvisional = ((EditionView) imageContainer).provisional;
			// A boolean resource decides whether the user is first asked to save the folder id as
			// the default.
			if (getResources().getBoolean(R.bool.edition_enable_selection_save)) {
				final DialogFragment fragment = SaveFolderIDDialogFragment.newInstance();
				fragment.show(getFragmentManager(), "SAVE_FOLDER_ID_DIALOG");
			} else {
				startKioskActivity(clickedProvisional);
			}
		} else if (imageContainer instanceof Provisional) {
			clickedProvisional = (Provisional) imageContainer;
			setSpinnerState(true);
			(new Thread(new DownloaderService.StartDownloadService(this, clickedProvisional, billingSupported))).start();
		} else {
			L.e(TAG, getString(R.string.log_error_clicked_view_unrecognized, imageContainer));
		}
	}

	@Override
	public void onItemClickAlternative(final ImageContainer imageContainer) {
		onItemClick(imageContainer);
	}

	@Override
	public boolean onItemLongClick(ImageContainer imageContainer) {
		return false;
	}

	private Thread postUpdateThread = null;

	@Override
	public void postUpdate() {
		// Allows one updatePages thread at a time; a call made while one is still running is
		// dropped.
		if (postUpdateThread == null || !postUpdateThread.isAlive()) {
			postUpdateThread = new Thread(new Load(this, "updatePages"));
			postUpdateThread.start();
		}

	}

	@Override
	public boolean positiveButtonClick(final String tag) {
		// Stores the folder id as the default before leaving; startKioskActivity finishes this
		// activity.
		saveFolderIDAsDefault(clickedProvisional.getFolderId());
		startKioskActivity(clickedProvisional);
		final DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("SAVE_FOLDER_ID_DIALOG");
		dialog.dismiss();
		return false;
	}

	@Override
	public boolean negativeButtonClick(final String tag) {
		startKioskActivity(clickedProvisional);
		final DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("SAVE_FOLDER_ID_DIALOG");
		dialog.dismiss();
		return true;
	}

	@Override
	public void setBillingSupported(boolean billingSupported) {
		this.billingSupported = billingSupported;
	}

	public void updatePages() {
		// canUpdateUI is checked on every pass, so the loop can stop part-way. Only holders whose
		// image has not loaded yet are passed to the adapter.
		for (int i = 0; i < editionSelectorView.getCount() && editionSelectorView.canUpdateUI(); i++) {
			final View view = editionSelectorView.getChildAt(i);
			final ImageContainerAdapter.ImageContainerHolder holder = (ImageContainerAdapter.ImageContainerHolder) view.getTag();
			if (!holder.imageLoaded) {
				adapter.loadImage(holder);
			}
		}
	}

	public void loadProvisionals() {
		try {
			// Runs on a background thread through Load, so blocking I/O here does not stall the
			// UI.
			final List<Provisional> tmpList = Provisional.getProvisionals(getApplicationContext());
			// The lists that the screen and its adapter read change on the UI thread only
			getHandler().post(new Runnable() {
				public void run() {
					provisionals.clear();
					provisionals.addAll(new ArrayList(tmpList));
					weedOut();
					adapter.notifyDataSetChanged();
					setSpinnerState(false);
				}
			});
		} catch (final IOException e) {
			final String kioskSource = StringHelper.getKioskSourceLog(getApplicationContext());
			L.w(TAG, getString(R.string.log_error_opening_url, kioskSource), e);
			getHandler().post(new Runnable() {
				public void run() {
					LibraryActivity.startLibraryActivity(EditionActivity.this, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					setSpinnerState(false);
					finish();
				}
			});
		}
	}

	private void setupEditionView() {
		int pageWidth = getResources().getInteger(R.integer.page_size);
		float ratio = UIHelper.calculateThumbHWRatio(getResources());
		// Height follows the thumbnail ratio, and the cast drops the fraction: a width of 200 at
		// ratio 1.43 gives 286.
		int pageHeight = (int) (pageWidth * ratio);
		editionSelectorView = (ImageContainerGridView) findViewById(R.id.edition_grid);
		adapter = new ImageContainerAdapter(editionSelectorView, this, imageContainers, getDisplayMetrics(), pageWidth, pageHeight);
		adapter.setItemLayoutID(R.layout.edition_layout_item);
		adapter.setImageViewResourceID(R.id.edition_view_item_image);
		adapter.setTextTitleViewID(R.id.edition_title_view);
		editionSelectorView.setAdapter(adapter);
		editionSelectorView.setColumnWidth(pageWidth);
		editionSelectorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped grid position to its adapter item and sends it through the same
				// path as ImageContainerParent clicks.
				EditionActivity.this.onItemClick((ImageContainer) adapter.getItem(position));
			}
		});
	}

	private List<Provisional> getFullProvisionalList() {
		final List<Provisional> kioskData = new ArrayList<Provisional>();
		// Reads extras provisional0, provisional1, and so on, stopping at the first index with no
		// value.
		for (int i = 0; getIntent().getSerializableExtra("com.velrotor.reader.provisional" + i) != null; i++) {
			kioskData.add((Provisional) getIntent().getSerializableExtra("com.velrotor.reader.provisional" + i));
		}
		return kioskData;
	}

	private void startKioskActivity(final Provisional provisional) {
		int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Opens the kiosk for the entry's customer and folder at page 0, then finishes so this
		// screen leaves the back stack.
		KioskActivity.startKioskActivity(this, null, true, flags, provisional.getCustomer(), provisional.getFolderId(), Integer.valueOf(0), null);
		finish();
	}

	private void saveFolderIDAsDefault(final String folderID) {
		ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.default_folder_id", folderID);
	}

	public void weedOut() {
		// Maps each edition name to the EditionView built from its first entry; later entries with
		// the same name add nothing. Example: A (edition "X"), B (""), C ("X") becomes
		// [EditionView(A), B].
		final Map<String, EditionView> editions = new HashMap<String, EditionView>();
		final List<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
		for (final ImageContainer imageContainer : provisionals) {
			Provisional provisional = null;
			if (imageContainer instanceof Provisional) {
				provisional = (Provisional) imageContainer;
			}
			if (provisional == null || "".equals(provisional.getEdition())) {
				imageContainers.add(imageContainer);
			} else {
				if (editions.get(provisional.getEdition()) == null) {
					final EditionView edition = new EditionView(provisional);
					editions.put(provisional.getEdition(), edition);
					imageContainers.add(edition);
				}
			}
		}
		// Sorting works on the local list, then the result is copied into the field list the
		// adapter reads.
		sortFromConfig(editions, imageContainers);
		this.imageContainers.clear();
		this.imageContainers.addAll(imageContainers);
	}

	/**
	 * Sorts the given list imageContainers, according to the order specified by 
	 * the attribute "edition_activity_sorting" in configuration file.
	 * @param editions
	 * @param imageContainers
	 */
	private void sortFromConfig(final Map<String, EditionView> editions, final List<ImageContainer> imageContainers) {
		String[] editionSorting = getResources().getStringArray(R.array.edition_activity_sorting);
		// An array with one entry or none leaves the order unchanged.
		if (editionSorting.length > 1) {
			final List<ImageContainer> sorted = new ArrayList<ImageContainer>(imageContainers.size());
			for (String edition : editionSorting) {
				final EditionView editionView = editions.get(edition);
				if(editionView != null) {
					sorted.add(editionView);
					// Removing each placed tile means the next loop appends only unlisted items,
					// in their original order. Example: sorting ["Y", "X"] applied to [X, B, Y]
					// gives [Y, X, B].
					imageContainers.remove(editionView);
				}
			}
			for (final ImageContainer remaining : imageContainers) {
				sorted.add(remaining);
			}
			imageContainers.clear();
			imageContainers.addAll(sorted);
		}
	}

	private int handleIntent(final Bundle savedInstanceState) {
		// Saved state wins; intent extras are used only if it yielded no entries.
		if (savedInstanceState != null) {
			clickedProvisional = (Provisional) savedInstanceState.getSerializable("com.velrotor.reader.clicked_provisional");
			for (int i = 0; savedInstanceState.getSerializable("com.velrotor.reader.provisional" + i) != null; i++) {
				provisionals.add((ImageContainer) savedInstanceState.getSerializable("com.velrotor.reader.provisional" + i));
			}
		}
		if (provisionals.isEmpty()) {
			provisionals.addAll(getFullProvisionalList());
		}
		weedOut();
		// A fresh start always begins at position 0.
		return savedInstanceState != null ? savedInstanceState.getInt("com.velrotor.reader.selected_position", 0) : 0;
	}

	/**
	 * Tile for a whole edition, backed by the first entry of that edition. Image locations come
	 * from that entry, and the title is the edition name.
	 */
	private static class EditionView implements ImageContainer {

		Provisional provisional;

		public EditionView(Provisional provisional) {
			this.provisional = provisional;
		}

		@Override
		public String getOnlineLocation(final Context context, final Bitmaps bitmaps) {
			return provisional.getOnlineLocation(context, bitmaps);
		}

		@Override
		public String getLocalLocation(final Context context, final Bitmaps bitmaps) {
			return provisional.getLocalLocation(context, bitmaps);
		}

		@Override
		public String getTitle(final Context context) {
			return provisional.getEdition();
		}
	}

	private static class Load implements Runnable {

		/**
		 * A soft reference does not keep the activity alive; if it has been collected, run does
		 * nothing.
		 */
		private final SoftReference<EditionActivity> editionActivitySoftReference;
		private final String methodName;

		public Load(EditionActivity editionActivity, String methodName) {
			this.editionActivitySoftReference = new SoftReference<EditionActivity>(editionActivity);
			this.methodName = methodName;
		}

		@Override
		public void run() {
			final EditionActivity editionActivity = editionActivitySoftReference.get();
			if (editionActivity != null) {
				try {
					// getMethod finds only public methods, and a null parameter array means no
					// parameters, so only public no-argument methods such as loadProvisionals and
					// updatePages can be named.
					final Method method = EditionActivity.class.getMethod(methodName, (Class[]) null);
					method.invoke(editionActivity);
				} catch (final NoSuchMethodException e) {
					L.e(TAG, editionActivity.getString(R.string.log_warn_no_such_method, EditionActivity.class, methodName));
				} catch (final IllegalArgumentException e) {
					L.e(TAG, editionActivity.getString(R.string.log_debug_illegal_argument_exception, e.getLocalizedMessage()));
				} catch (final IllegalAccessException e) {
					L.e(TAG, editionActivity.getString(R.string.log_debug_illegal_access_exception, e.getLocalizedMessage()));
				} catch (final InvocationTargetException e) {
					L.e(TAG, editionActivity.getString(R.string.log_debug_invocation_target_exception, e.getLocalizedMessage()));
				} catch (final Exception e) {
					L.w(TAG, editionActivity.getString(R.string.log_error_unexpected_exception), e);
				}
			}
		}
	}

	/**
	 * A caller-supplied intent is retargeted and reused with its extras intact; otherwise a new
	 * one is built.
	 */
	public static Intent getEditionActivityIntent(final Activity activity, final Intent intent, final boolean firstStart) {
		final Intent eiditionActivityIntent;
		if (intent != null) {
			intent.setClass(activity, EditionActivity.class);
			eiditionActivityIntent = intent;
		} else {
			eiditionActivityIntent = new Intent(activity, EditionActivity.class);
		}
		eiditionActivityIntent.putExtra("com.velrotor.reader.starting", firstStart);
		return eiditionActivityIntent;
	}

	public static void start(final Activity activity, final Intent intent, final boolean firstStart) {
		final Intent eiditionActivityIntent = getEditionActivityIntent(activity, intent, firstStart);
		// SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes the activities above
		// it.
		eiditionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(eiditionActivityIntent);
	}

	public static void start(final Activity activity, final Intent intent) {
		// Callers that omit the flag are treated as a first start, which can trigger the
		// default-folder kiosk jump in onCreate.
		start(activity, intent, true);
	}

}
