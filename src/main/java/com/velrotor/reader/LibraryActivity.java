/*
 * Shows the downloaded catalogs in a grid, with thumbnails, download progress, a context menu per
 * cell and an edit mode for deleting several catalogs at once. onCreate reads the full-content
 * catalogs from the database on a worker thread and attaches the adapter on the UI thread.
 * Thumbnails are drawn by PostUpdateThread, which is started through delayed ScrollHandler
 * messages once touches and flings settle. BackgroundStateUpdateTask polls the download client for
 * each visible cell. ConnectToClient binds the client from onStart, onPause unbinds it, and worker
 * threads return their results to the UI through getHandler().
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.RemoveCatalogDownloadNotification;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.CatalogDownloaderClient;
import com.velrotor.reader.model.network.Client;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.model.network.ScrollHandler;
import com.velrotor.reader.thread.RunnableWithTerminate;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.ReaderExceptionHandler;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.network.DownloadUtilities;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.adapters.LibraryItemAdapter;
import com.velrotor.reader.view.images.BitmapHelper;
import com.velrotor.reader.view.images.LibraryHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * LibraryActivity is a library list of all downloaded magazines in the
 * Velrotor Library.
 */
public class LibraryActivity extends AbstractServerActivity implements PostUpdater {
	public static final String TAG = LibraryActivity.class.toString();
	
	/**
	 * Message code for a deferred thumbnail refresh; any pending message with this code is removed
	 * before a new one is queued, so at most one waits at a time.
	 */
	private static final int MESSAGE_UPDATE_PAGES = 1;
	private static final String ORDER_BY_PUBLISHED_DESC = "published DESC";
	/**
	 * SQL condition that keeps only catalogs whose partial-content state is Full; onCreate passes
	 * it to getCatalogs so the grid shows complete downloads, newest published first.
	 */
	private static final String SELECT_FULL_CONTENT = 
			"partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";

	/**
	 * Page size from resources, used as the grid column width, as the target size for scaled
	 * thumbnails and as the divisor in the older column calculation.
	 */
	private int pageSize;
	private Bitmaps thumbnailID;
	private LibraryItemAdapter libraryItemAdapter = null;

	/**
	 * Filled by the loader thread in onCreate and then handed to the adapter, which is built from
	 * this same list.
	 */
	private final List<CatalogID> catalogIDs = new ArrayList<CatalogID>();
	/**
	 * Set by ConnectToClient once a connection succeeds and null until then, so every user checks
	 * for null before calling it.
	 */
	private CatalogDownloaderClient client = null;

	/**
	 * Last scroll state reported by LibraryScrollManager; thumbnail loading backs off while it is
	 * a fling.
	 */
	private int mScrollState;
	private boolean fingerUp = true;
	/**
	 * Makes the storage-write error toast in getFrontPage appear only once for each activity
	 * instance, however many thumbnail downloads fail.
	 */
	private boolean hasShownStorageError = false;
	private AsyncTask<Void, LibraryHolder, Void> backgroundStateUpdateTask;

	private ScrollHandler scrollHandler;
	private Thread postUpdateThread = null;
	private GridView gv;
	private Storage storage;
	private int numColumns;
	/**
	 * Cell highlighted by the open context menu; it is cleared when the menu closes or when
	 * another cell is long-pressed.
	 */
	private View markedView;
	/**
	 * Mirrors the progress spinner; while it is true, deleteClickedCatalogs ignores requests, so a
	 * second delete cannot start during a load or an earlier delete.
	 */
	private boolean lockInterface = false;

	private MenuItem searchItem;
	private MenuItem editItem;
	private MenuItem deleteAllItem;
	private MenuItem cancelItem;
	private boolean isEditingState = false;
	/**
	 * Adapter positions chosen for deletion. Edit-mode taps, the context delete entry and
	 * delete-all fill it, and it is cleared after a delete or a cancel.
	 */
	private List<Integer> itemsForDelete = new ArrayList<Integer>();
    private String actionbarTitle;
	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(final Bundle savedInstanceState) {
        // The spinner starts on, which also sets lockInterface, and the adapter is attached only
        // after the database read completes on its own thread.
        super.onCreate(savedInstanceState);
        ActivityUtility.addIndeterminateProgress(this);
        actionbarTitle = getResources().getString(R.string.library);
        ActivityUtility.setupActionBar(this, false, getActionBarTitle());
		setContentView(R.layout.library_view);
		
		ActivityUtility.setProgressBarVisibility(this,true);
		
		thumbnailID = Screen.getImageID(getResources());
		pageSize = getResources().getInteger(R.integer.page_size);
		
		gv = (GridView) findViewById(R.id.library_grid);
        gv.setColumnWidth(pageSize);
		gv.setOnItemClickListener(new OnCatalogItemClickListener());
		gv.setOnTouchListener(new FingerTracker());
		gv.setOnScrollListener(new LibraryScrollManager());
		registerForContextMenu(gv);
		
		// Computed once here; getNumberOfColumns recomputes only when the stored value is -1.
		numColumns = calculateNumberOfColumns();
		storage = Storage.getStorage(getApplicationContext());

		// The flag is written by getLibraryActivityIntent and read once here, then set back to
		// false, so the no-network toast appears only on the launch that asked for it.
		SharedPreferences sharedPreferences = getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
		boolean showNoNetworkMessage = sharedPreferences.getBoolean("show_no_network_key",false);
		if(showNoNetworkMessage) {
			ReaderExceptionHandler.setExceptionHandler(getApplicationContext());
			showNoNetworkToast();
			SharedPreferences.Editor editor =  sharedPreferences.edit();
			editor.putBoolean("show_no_network_key", false);
			editor.commit();
		}
		// fetch content of magazines for library
        new Thread(new Runnable() {
            @Override
			public void run() {
                // The database read runs off the UI thread; ItemsReady is posted afterwards, so
                // the grid never sees an adapter whose list is still being filled.
                catalogIDs.clear();
                DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                catalogIDs.addAll(helper.getCatalogs(null, ORDER_BY_PUBLISHED_DESC, SELECT_FULL_CONTENT));
                libraryItemAdapter = new LibraryItemAdapter(LibraryActivity.this, catalogIDs);
                getHandler().post(new ItemsReady());
            }
        }).start();
    }

	/**
	 * Hands the current deletion selection back to the adapter and invalidates it so the cells are
	 * rebuilt with the selection marks after the configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		libraryItemAdapter.setItemsForDelete(itemsForDelete);
        libraryItemAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh progress-polling task is created on every resume because onPause cancels the
		// previous one and clears its reference; it runs on the thread pool so it cannot block
		// other AsyncTasks.
		backgroundStateUpdateTask = new BackgroundStateUpdateTask();
		backgroundStateUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The scroll handler is created before anything can queue page-update messages.
		// ConnectToClient either connects a new client or rebinds the one kept from an earlier
		// start.
		scrollHandler = new ScrollHandler(this);
		ConnectToClient connectToClient = new ConnectToClient(this);
		new Thread(connectToClient).start();
		// Registered under a key together with its terminate() method, which ends the connect loop
		// by clearing doRun.
		addRunnableToTerminateOnPause("CONNECT_TO_CLIENT",connectToClient);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// Unbinds the client and cancels the progress task. The client field keeps its value, so
		// the next onStart rebinds it rather than connecting again.
		stopRunningThreads();
	}
	
	@Override
	protected int getMenuResource() {
		return R.menu.library_menu_reference;
	}	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		super.onCreateOptionsMenu(menu);
		
		// The library entry is disabled while in the library.
		MenuItem menuItemLibrary = menu.findItem(R.id.menu_library);
		if (menuItemLibrary != null) {
			menuItemLibrary.setEnabled(false);
		}
				
		MenuItem searchItem = menu.findItem(R.id.menu_search_articles);
		boolean hasXML = getResources().getBoolean(R.bool.catalog_has_xml);
		
		if( hasXML ){
			if (searchItem != null) {
				
					searchItem.setEnabled(true);
					searchItem.setVisible(true);
				
			}
		}
		// With XML search content, the action view is wired to this activity's searchable
		// configuration, and the platform's query text field is found by its resource id so its
		// text colour can be set.
		if (hasXML && searchItem != null) {
			if (searchItem.getActionView() instanceof SearchView) {
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				SearchView searchView = (SearchView) searchItem.getActionView();
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				
				//Set color input text
				int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		        TextView textView = (TextView) searchView.findViewById(id);
		        textView.setTextColor(getResources().getColor(R.color.library_searchtext_color));				 
			}
		}
		
		// These items are kept in fields so the edit-mode methods can later change their titles,
		// icons and visibility.
		editItem = menu.findItem(R.id.menu_edit);
		if (editItem != null) {
			editItem.setEnabled(true);
			editItem.setVisible(true);
		}
		
		// Cancel and delete-all get direct click listeners, but onMenuItemSelected also handles
		// the same ids.
		cancelItem = menu.findItem(R.id.menu_cancel);
		if(cancelItem != null){
			cancelItem.setOnMenuItemClickListener(getCancelClickListener());
		}
		
		deleteAllItem = menu.findItem(R.id.menu_delete_all);
		if(deleteAllItem != null){
			deleteAllItem.setOnMenuItemClickListener(getDeleteAllClickListener());
		}
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem item) {
		boolean returnValue = true;
		// The first chain handles navigation. The second chain handles edit mode, and any id it
		// does not match falls through to onContextItemSelected, which returns the superclass
		// result for ids it does not know.
		if (! super.onMenuItemSelected(featureID, item)) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				ActivityUtility.startMainActivity(this, null);
			} else if (itemId == R.id.menu_kiosk) {
				checkForNetworkAndStartKiosk();
			} else if (itemId == R.id.menu_search_articles) {
				startSearch(item);
			}
			
			if( itemId == R.id.menu_edit ){
				startEditing(item);
			}else if(itemId == R.id.menu_cancel){
				cancelItemsEditing();
			}else if(itemId == R.id.menu_delete_all){
				pickAllCatalogsToDelete();
				showConfirmationDialog(R.string.confirm_delete_all_catalogs);
			}else {
				returnValue = onContextItemSelected(item);
			}
		}
		
		return returnValue;
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The long-pressed cell gets the selection colour after the previous highlight is cleared,
		// so only one cell is marked at a time.
		inflater.inflate(R.menu.library_context_menu, menu);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = adapterInfo.position;

		clearSelectedView(markedView);
		markedView = adapterInfo.targetView;
		setViewClicked(markedView);

		MenuItem continueItem = menu.findItem(R.id.context_continue);
		MenuItem pauseItem = menu.findItem(R.id.context_pause);
		// Pause or continue is shown depending on the download state of the catalog at this
		// position; see showHideMenuItems.
		showHideMenuItems(pauseItem, continueItem, position);
	}
	
	private void showConfirmationDialog(int confirmationText) {
		final AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed without choosing, so itemsForDelete is always either
		// consumed by a delete or cleared by cancel.
		deleteBuilder.setMessage(ResourcesUtilities.getStringWithDefaultPublicationsTerm(this, confirmationText))
		.setCancelable(false)
		.setPositiveButton(ResourcesUtilities.getStringWithDefaultPublicationsTerm(this, R.string.confirm_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Sorts the selection and starts the delete on a worker thread, then leaves edit
				// mode at once while the delete is still running.
				deleteSelectedCatalogs();
						
				setReadingState();
				dialog.cancel();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Declining clears the whole selection, including any single position added from
				// the context menu.
				dialog.cancel();
				cancelItemsEditing();
				setReadingState();
			}
		});
		
		AlertDialog alertDialog = deleteBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();
		// Continuing a download checks the client and may wait for it, so it runs on its own
		// thread.
		if(itemId == R.id.context_continue){
			if(libraryItemAdapter != null) {
				CatalogID catalogID = (CatalogID) libraryItemAdapter.getItem(info.position);
				new Thread(new ContinueDownload(this,catalogID)).start();
			}
		} else if(itemId == R.id.context_delete){
			// A single context-menu delete goes through the same list and confirmation as edit
			// mode.
			itemsForDelete.add(info.position);
			showConfirmationDialog(R.string.confirm_delete_selected_catalogs);
		}else if(itemId == R.id.context_pause){
			pauseClickedCatalog(info.position);
		}else if(itemId == R.id.context_show){
			startSpreadActivity(info.position);
		} else if(itemId == R.id.context_cancel){
			closeContextMenu();
		} else{
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		// Removes the highlight that onCreateContextMenu put on the pressed cell.
		clearSelectedView(markedView);
		super.onContextMenuClosed(menu);
	}
	
	
	public void startEditing(MenuItem item){
		// The first press enters edit mode; a later press with a non-empty selection asks to
		// confirm deleting it, and with an empty selection it does nothing.
		if(isEditingState){
			if(!itemsForDelete.isEmpty()){
				showConfirmationDialog(R.string.confirm_delete_selected_catalogs);
			}
		} else {			
			isEditingState = true;
			
			if(getResources().getBoolean(R.bool.library_show_icon_on_delete_all)){				
				item.setIcon(R.drawable.red_library_background);
			}
						
			item.setTitle(R.string.delete_catalog);
			actionbarTitle = ResourcesUtilities.getStringWithDefaultPublicationsTerm(this, R.string.select_catalogs_to_delete);
			ActivityUtility.setupActionBar(this, showBackButton(), getActionBarTitle());
			configureEditingButtons(isEditingState);
		}
	}

	
	/**
	 * Cancel and delete-all are shown only in edit mode and search only outside it, so a single
	 * flag switches both groups.
	 */
	private void configureEditingButtons(boolean enable){
		if( cancelItem != null){
			cancelItem.setEnabled(enable);
			cancelItem.setVisible(enable);
		}
				
		if( deleteAllItem != null){
			deleteAllItem.setEnabled(enable);
			deleteAllItem.setVisible(enable);
		}
				
		if( searchItem != null){
			searchItem.setEnabled(!enable);
			searchItem.setVisible(!enable);
		}
	}
	
	public MenuItem.OnMenuItemClickListener getCancelClickListener(){
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {				
				return cancelItemsEditing();
			}
		};	
	}
	
	/**
	 * Clears the selection and rebuilds the cells so no cell keeps its selected look, then returns
	 * to reading mode; it returns true to report the click as handled.
	 */
	private boolean cancelItemsEditing() {
		itemsForDelete.clear();
		libraryItemAdapter.notifyDataSetInvalidated();
		
		setReadingState();
		
		return true;
	}
	
	public MenuItem.OnMenuItemClickListener getDeleteAllClickListener(){
		return new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {			
				// Selects every enabled position before asking, so confirming deletes them all.
				pickAllCatalogsToDelete();
				showConfirmationDialog(R.string.confirm_delete_all_catalogs);
				return true;
			}
		};
	}
        
    public String getActionBarTitle() {
        return actionbarTitle;
    }

	/**
	 * Undoes startEditing: resets the edit item title, icon and action bar title and hides the
	 * editing buttons.
	 */
	private void setReadingState() {
		isEditingState = false;
		
		if(editItem != null){
			editItem.setTitle(R.string.edit_catalog);
			Drawable icon = null;
			// With the text-only option set, the icon stays null, which removes any icon left from
			// edit mode.
			if(!getResources().getBoolean(R.bool.edit_item_in_library_only_use_text)){
				icon = getResources().getDrawable(R.drawable.edit_item_in_library_icon);
			}
			editItem.setIcon(icon);
		}
		
		actionbarTitle = getResources().getString(R.string.library);
		ActivityUtility.setupActionBar(this, showBackButton(), getActionBarTitle());
			
		configureEditingButtons(isEditingState); // we're reusing the editingState to be switched;
	}



	private void deleteSelectedCatalogs() {
		// Sorts positions from highest to lowest, for example 2, 7, 4 becomes 7, 4, 2; the same
		// list later drives the position-by-position removal in
		// NotifyViewAboutDeletedingAllCatalogs.
		Collections.sort(itemsForDelete);
		Collections.reverse(itemsForDelete);
		
		deleteClickedCatalogs();
		
	}



	private void pickAllCatalogsToDelete() {
		itemsForDelete.clear();
		// Only positions that the adapter reports as enabled are selected.
		for(int i = 0; i <= libraryItemAdapter.getCount(); i++){
			if (libraryItemAdapter.isEnabled(i)) {
				itemsForDelete.add(i);
			}
		}
			
		libraryItemAdapter.setItemsForDelete(itemsForDelete);
		libraryItemAdapter.notifyDataSetInvalidated();
	}


	/**
	 * Besides the progress bar, this sets lockInterface, so the spinner state also controls
	 * whether deletes are accepted.
	 */
	@Override
	public void setSpinnerState(final boolean spin) {
		ActivityUtility.setProgressBarVisibility(this, spin);
		lockInterface = spin;
	}

	@Override
	public void startSearch(MenuItem item) {
		// Opens the platform search UI with no initial query and no app data, using the searchable
		// configuration wired in onCreateOptionsMenu.
		startSearch(null, false, null, false);		
	}

	public int getPageWidth() {
		return pageSize;
	}
	
	public int getScrollState() {
		return mScrollState;
	}
	
	public boolean isFingerUp() {
		return fingerUp;
	}

	public Bitmap getFrontPage(final CatalogID catalogID) {
		// Returns null when the thumbnail file is not yet stored. In that case a download to that
		// file starts in the background, and the next update pass finds the file and decodes it.
		final Context context = getApplicationContext();
		final Bitmap image;
		final String file = catalogID.getLocalFileLocation(context, thumbnailID, 1);
		if (!storage.doesFileExists(file)) {
			// start new task
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = catalogID.getOnlineFileLocation(context, thumbnailID, 1);
					// A null stream means the file could not be written or loaded; otherwise the
					// stream is opened only to save the file and is closed at once.
					InputStream is = storage.writeFileAndLoad(url,file, false);
					try {
						if (is != null) {
							is.close();
						} else {
							// hasShownStorageError is shared by all download threads, so repeated
							// failures raise the toast once.
							if (!hasShownStorageError) {
								getHandler().post(new UIHelper.DisplayToast(LibraryActivity.this, 
										getString(R.string.error_writing_data_to_storage), Toast.LENGTH_LONG));
								hasShownStorageError = true;
							}
						}
					} catch (IOException e) {
						L.w(TAG, LibraryActivity.this.getApplicationContext().getString(R.string.log_warn_closing_stream));
					}
				}
			}).start();
			// The caller gets no image for now and must be ready for null.
			image = null;
		} else {
			boolean debug = context.getResources().getBoolean(R.bool.debug);
			InputStream in = storage.writeFileAndLoad(file,debug,catalogID,thumbnailID,1);
			// The image is decoded at pageSize using RGB_565, which uses two bytes per pixel
			// instead of four.
			image = BitmapHelper.loadScaledBitmap(in, context, pageSize, Bitmap.Config.RGB_565, true, 0).get();
			if (image == null) {
				// If the file failed to load it is deleted,
				// so it gets downloaded again the next time around.
				storage.deleteFile(file);
			}
		}
		return image;
	}

	public int getNumberOfColumns() {
		// -1 means no column count is stored, and the count is then worked out again from the grid
		// or the screen width.
		return numColumns == -1 ? calculateNumberOfColumns() : numColumns;
	}
	
	private void showNoNetworkToast() {
		Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
	}
	
	
	private void checkForNetworkAndStartKiosk() {
		if( ! NetworksUtility.isNetworkAvailable() ){
			L.d(TAG,getString(R.string.no_network));
			showNoNetworkToast();
		} else{
			// If the kiosk is already in the task stack, these flags bring that instance forward
			// and finish the activities above it, instead of starting a new one.
			KioskActivity.startKioskActivity(this, null, false, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		}
	}
	
	private void stopRunningThreads() {
		// The client field is kept so onStart can rebind it; only the task and thread references
		// are dropped.
		if (client != null) {
			client.doUnbindService();
		}
		if (backgroundStateUpdateTask != null && !backgroundStateUpdateTask.isCancelled()) {
			backgroundStateUpdateTask.cancel(true);
		}
		// Release references
		backgroundStateUpdateTask = null;
		postUpdateThread = null;
	}

	
	private int calculateNumberOfColumns() {
		int columns;
		// From Honeycomb on, the grid reports its own count; on older versions it is the screen
		// width, less the offset on both sides, divided by pageSize.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			columns = gv.getNumColumns();
		} else{
			int offset = getResources().getInteger(R.integer.library_offset);
			
			// For example, width 800, offset 20 and pageSize 150 give (800 - 40) / 150 = 5
			// columns; the cast applies before the division, so the result is integer division.
			float oversizedScreenWidths = ( getDisplayMetrics().widthPixels - (offset * 2) );
			columns = (int) oversizedScreenWidths / pageSize;
		}
		return columns;
	}
	
	private void deleteClickedCatalogs() {
		// Ignored while the spinner is up. Otherwise the spinner stays on until
		// NotifyViewAboutDeletedingAllCatalogs turns it off after the deletes.
		if ( ! lockInterface ) {
			setSpinnerState(true);
			Thread cancel = new Thread(new Runnable() {
				public void run() {
					List<CatalogID> catalogIDs = new ArrayList<CatalogID>();
					// Positions become CatalogIDs before any delete, and only enabled cells are
					// taken.
					Iterator<Integer> iterator = itemsForDelete.iterator();
					while (iterator.hasNext()) {
						int position = iterator.next();
						if (libraryItemAdapter.isEnabled(position)) {
							catalogIDs.add((CatalogID) libraryItemAdapter.getItem(position));
						}
					}

					// The download notifications for these catalogs are removed on a separate
					// thread while the deletes go on.
					new Thread(new RemoveCatalogDownloadNotification(
							LibraryActivity.this, catalogIDs)).start();

					Iterator<CatalogID> catalogIterator = catalogIDs.iterator();
					while (catalogIterator.hasNext()) {
						final CatalogID catalogID = catalogIterator.next();
						// A failed delete is only logged, posted to the UI thread, and the loop
						// goes on with the rest.
						if (!CatalogID.deleteCatalog(getApplicationContext(),
								client, catalogID)) {
							getHandler().post(new Runnable() {
								public void run() {
									L.d(TAG,
											getApplicationContext()
													.getString(
															R.string.error_deleting_catalog,
															catalogID
																	.getTitle()));
								}
							});
						}
					}

					// The adapter is updated on the UI thread only after every delete has been
					// attempted.
					getHandler().post(
							new NotifyViewAboutDeletedingAllCatalogs(
									LibraryActivity.this));
				}
			});
			cancel.start();
		}
	}


	private class OnCatalogItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
			// In edit mode a tap toggles selection; otherwise it opens the catalog.
			if(isEditingState){
				pickCatalogForDeleting(view, position);
			} else{
				startSpreadActivity(position);
			}
		}

		/**
		 * The position is an Integer, so remove(position) removes that value from the list and not
		 * the element at that index.
		 */
		private void pickCatalogForDeleting(View view, Integer position) {
			if(itemsForDelete.contains(position)){
				itemsForDelete.remove(position);
				libraryItemAdapter.setItemsForDelete(itemsForDelete);
				libraryItemAdapter.setSelectedForDeleting(view, false);
			} else {
				itemsForDelete.add(position);
				libraryItemAdapter.setItemsForDelete(itemsForDelete);
				libraryItemAdapter.setSelectedForDeleting(view, true);
			}
		}
		
	}

	private void startSpreadActivity(final int position) {
		// The tapped item is looked up again in the database by customer and catalog, so the
		// reader gets the stored record, not the adapter's copy.
		CatalogID clickedCatalogID =  (CatalogID) libraryItemAdapter.getItem(position);
		if (clickedCatalogID != null) {
			DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
			CatalogID catalogID = databaseHelper.getCatalog(clickedCatalogID.getCustomer(), clickedCatalogID.getCatalog());
			
			// Background work is stopped before the reader opens.
			stopRunningThreads();
			
			// A resource flag chooses the newer PageActivity or the older SpreadActivity; both get
			// the database copy of the catalog.
			if (getResources().getBoolean(R.bool.use_new_spread)) {
				Intent intent = new Intent(this, PageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("com.velrotor.reader.catalog", catalogID);
				startActivity(intent);
			} else {
				L.d(TAG, getString(R.string.log_debug_starting_spread,clickedCatalogID.getPayload(),position,catalogID.getPayload()));
				SpreadActivity.startSpreadViewActivity(this, catalogID, -1, ActivityUtility.ActivityAction.KEEP_RUNNING);
			}
		}
	}

	private void pauseClickedCatalog(int position) {
		final CatalogID catalogID = (CatalogID) libraryItemAdapter.getItem(position);
		// The download is cancelled on a worker thread, and the toast is then posted to the UI
		// thread.
		Thread cancel = new Thread(new Runnable() {
			public void run() {
				L.d(TAG, getString(R.string.log_debug_pause_download,catalogID));
				client.cancelDownloadCatalogIDTask(catalogID);
				getHandler().post(new ShowCancelToast());
			}
		});
		cancel.start();
	}

	private class ShowCancelToast implements Runnable{
		@Override
		public void run() {		
			Toast.makeText(getApplicationContext(), R.string.pause_download, Toast.LENGTH_SHORT).show();
		}
	}

	private void clearSelectedView(View view) {
		if(view!=null) {
			// Each grid cell carries its LibraryHolder as its view tag; clearing makes the cell
			// background transparent again.
			LibraryHolder holder = (LibraryHolder) view.getTag();
			holder.relativeLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}
	
	private void setViewClicked(View view) {
		LibraryHolder holder = (LibraryHolder) view.getTag();
		holder.relativeLayout.setBackgroundColor(getResources().getColor(R.color.selected));
	}
	
	private class ItemsReady implements Runnable {
		@Override
		public void run() {
			// Runs on the UI thread after the loader thread, attaching the filled adapter and
			// turning the spinner off, which also unlocks deletes.
			gv.setAdapter(libraryItemAdapter);
			setSpinnerState(false);
		}		
	}
	
	/**
	 * OnTouchListener that keeps track of the scroll/fling state:
	 * (a) finger up/down (b) scroll state stop/fling
	 */
    private class FingerTracker implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
    		int action = event.getAction();
			// Any event other than up or cancel counts as the finger still down, which pauses
			// thumbnail loading.
			fingerUp = (action == MotionEvent.ACTION_UP ||
					action == MotionEvent.ACTION_CANCEL);
			if (fingerUp && mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				postUpdateLibraryPages();

			// Returning false lets the grid handle the touch as well, so scrolling and clicks keep
			// working.
			return false;
		}
	}
	private void postUpdateLibraryPages() {
		// Sends the activity as the message object, drops any queued message with the same code
		// and waits a medium delay, so a burst of calls ends in one refresh.
		Message message = scrollHandler.obtainMessage(MESSAGE_UPDATE_PAGES, this);
		scrollHandler.removeMessages(MESSAGE_UPDATE_PAGES);
		scrollHandler.sendMessageDelayed(message, getResources().getInteger(R.integer.delay_medium));
	}
	
	private class LibraryScrollManager implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A refresh is scheduled when a fling stops, and queued refreshes are dropped when a
			// fling starts.
			if (mScrollState == SCROLL_STATE_FLING && scrollState != SCROLL_STATE_FLING) {
				// only allow view update when not flinging
				Message message = scrollHandler.obtainMessage(MESSAGE_UPDATE_PAGES, LibraryActivity.this);
				scrollHandler.removeMessages(MESSAGE_UPDATE_PAGES);
				scrollHandler.sendMessageDelayed(message, getResources().getInteger(R.integer.delay_medium));
			} else if (scrollState == SCROLL_STATE_FLING) {
				// first remove any queued handler messages
				scrollHandler.removeMessages(MESSAGE_UPDATE_PAGES);
			}
			
			// Stored after the comparison, so the check above sees the state from before this
			// change.
			mScrollState = scrollState;
		}
	}
	
	@Override
	public void postUpdate() {
		// Only one update thread runs at a time; calls made while it is alive are ignored.
		if(postUpdateThread == null || !postUpdateThread.isAlive()) {
			PostUpdateThread runnable = new PostUpdateThread(this);
			postUpdateThread = new Thread(runnable);
			postUpdateThread.start();
			addRunnableToTerminateOnPause("POST_UPDATE_THREAD",runnable);
		}
	}

	private static class PostUpdateThread implements RunnableWithTerminate {
		
		/**
		 * Volatile because terminate() is called from another thread while run() reads it in its
		 * loop.
		 */
		private volatile boolean doRun = true;
		private final SoftReference<LibraryActivity> libraryItemAdapterSoftReference;

		public PostUpdateThread(LibraryActivity libraryAdapter) {
			this.libraryItemAdapterSoftReference = new SoftReference<LibraryActivity>(libraryAdapter);
		}

		@Override
		public void run() {
			// Holds the activity through a soft reference, and does nothing if the activity has
			// already been reclaimed.
			LibraryActivity libraryActivity = libraryItemAdapterSoftReference.get();
			if(libraryActivity != null) {
				final Context context = libraryActivity.getApplicationContext();
				final GridView gv = libraryActivity.gv;
				final LibraryItemAdapter libraryItemAdapter = libraryActivity.libraryItemAdapter;
				final Handler handler = libraryActivity.getHandler();
				// Stops when terminated or at the item count; child views that are not present
				// come back null and are skipped.
				int count = gv.getCount();
				for (int i = 0; doRun && i < count; i++) {
					// If the user touches or flings during the pass, a new delayed refresh is
					// queued and this pass ends.
					if (!libraryActivity.isFingerUp() || libraryActivity.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						libraryActivity.postUpdateLibraryPages();
						break;
					}

					View view =gv.getChildAt(i);
					if(view == null || view.getTag() == null){
						continue;
					}
					final LibraryHolder holder = (LibraryHolder) view.getTag();
					// Only view type 0 is given a thumbnail.
					if (libraryItemAdapter.getItemViewType(holder.position) != 0) {
						continue;
					}
					
					Bitmap bitmap = libraryItemAdapter.getCachedBitmap(holder.position);
					// A catalog whose progress is below its total size gets a blacked-out
					// thumbnail, which is not cached so it can be redrawn once the download
					// completes.
					final boolean blackedOutDrawn = holder.progressInBytes < holder.catalogID.getBytes();
					if (bitmap == null) {
						// getFrontPage may return null while it downloads the file, and a later
						// pass then fills the image.
						bitmap = libraryActivity.getFrontPage(holder.catalogID);
						if (bitmap == null) {
							L.e(TAG, context.getString(R.string.log_error_frontpage_is_null));
						} else if (blackedOutDrawn) {
							// The blacked-out version is made from this bitmap and is left out of
							// the cache.
							BitmapHelper.createBlackedOutBitmap(bitmap);
						} else {
							libraryItemAdapter.putCachedBitmap(holder.position, bitmap);
						}
					}
					final Bitmap page = bitmap;
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								holder.imageView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
								holder.imageView.setImageBitmap(page);
								holder.blackedOutDrawn = blackedOutDrawn;
								holder.imageView.invalidate();
								holder.imageDrawn = true;
							}
						});
						
						// Sleeps after each image drawn, so each pass is spread out rather than
						// decoded all at once.
						boolean debug = context.getResources().getBoolean(R.bool.debug);
						int sleep = context.getResources().getInteger(R.integer.thread_sleep_shot);
						ThreadUtilities.sleep(TAG,debug,sleep);
					}
				}
			}
		}

		@Override
		public void terminate() {
			doRun = false;
		}
	}
	
	/**
	 * Background task to update the visibility of download status - display
	 * progress bar views.
	 */
	private class BackgroundStateUpdateTask extends AsyncTask<Void, LibraryHolder, Void> {
		
		@Override
		protected Void doInBackground(final Void... params) {
			// The loop checks isCancelled only after a full pass, so a pass that has started
			// always finishes.
			int threadSleep = getResources().getInteger(R.integer.thread_sleep_very_long);
			while (true) {
				// Only the grid's current child views are polled.
				int count = gv.getChildCount();
				for(int i = 0; i < count; i++) {
					View view = gv.getChildAt(i);
					calculateViewProgress(view);
				}
				postUpdateLibraryPages();
				// A thumbnail refresh is queued after each pass so the images match the new
				// progress.
				if (isCancelled()) {
					break;
				} else {
					ThreadUtilities.sleep(TAG,getResources().getBoolean(R.bool.debug),threadSleep);
				}
			}
			return null;
		}

		/**
		 * Updates views on the UI thread.
		 */
		@Override
		public void onProgressUpdate(LibraryHolder... holders) {
			// Runs on the UI thread, once for each holder published by calculateViewProgress.
			updateProgress(holders[0]);
		}

		private void calculateViewProgress(View view) {
			if(view == null || view.getTag() == null) {
				return;
			}
			LibraryHolder holder = (LibraryHolder) view.getTag();
			if(libraryItemAdapter.getItemViewType(holder.position) != 0) {
				return;
			}
			final CatalogID catalogID = holder.catalogID;
			// Progress comes from the share of downloaded files. For example, 1,000 bytes over 10
			// pages with 2 files per page and 5 files downloaded gives (int)(1000 / 20) * 5 = 250.
			int numberOfFiles = catalogID.getNumberOfDownloadedFiles();
			int numberOfFilesPerPage = catalogID.getNumberOfFilesPerPage(getApplicationContext());
			// When every expected file is present, progress is the full size, so the view counts
			// as complete.
			if( ( catalogID.getPages()*numberOfFilesPerPage ) != numberOfFiles ){
				holder.progressInBytes = (int) ((float) catalogID.getBytes() / 
					(catalogID.getPages()*numberOfFilesPerPage))*numberOfFiles;
			} else{
				holder.progressInBytes = catalogID.getBytes();
			}
			// For an unfinished catalog with an active task on a connected client, the client's
			// live progress replaces the file-based estimate, and the busy indicator is shown.
			if (
					holder.progressInBytes < catalogID.getBytes()
					&&
					client != null 
					&& 
					client.isConnected() 
					&& 
					client.isDownloaderTaskRunning(catalogID) 
					) 
				{
				holder.progressInBytes = client.getDownloaderTaskProgress(catalogID);
				holder.isDownloaderRunning = true;
			} else {
				holder.isDownloaderRunning = false;
			}
			
			publishProgress(holder);
		}
	}

	private void updateProgress(final LibraryHolder holder) {
		final CatalogID catalogID = holder.catalogID;
		// The busy indicator shows only while the client reports an active download task.
		if (holder.isDownloaderRunning) {
			holder.indeterminate.setVisibility(View.VISIBLE);
		} else {
			holder.indeterminate.setVisibility(View.GONE);
		}
		
		// While unfinished, a cached normal image is dropped so the next pass draws it blacked
		// out, and the bar and text show progress.
		if (holder.progressInBytes < catalogID.getBytes()) {
			if (!holder.blackedOutDrawn) {
				libraryItemAdapter.deleteCache(holder.position);
			}
			// For example, with a megabyte resource of 1,000,000, 2,500,000 bytes of 10,000,000
			// shows 2.5 of 10.0.
			int numberOfBytesInMegaByte = getResources().getInteger(R.integer.bytes_in_megabyte);
			final float currentMB = (float) holder.progressInBytes / numberOfBytesInMegaByte;
			final float totalMB = (float) catalogID.getBytes() / numberOfBytesInMegaByte;

			getHandler().post(new Runnable() {
				@Override
				public void run() {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setMax(catalogID.getBytes());
					holder.progressBar.setProgress(holder.progressInBytes);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setText(getString(R.string.downloading_catalog_progress_lib, currentMB, totalMB));
				}
			});
		} else if (holder.blackedOutDrawn) {
			// blackoutdrawn = true and finished downloading: clean up
			libraryItemAdapter.deleteCache(holder.position);
			getHandler().post(new Runnable() { 
				@Override
				public void run() {
					holder.progressBar.setVisibility(View.GONE);
					holder.progress.setVisibility(View.GONE);
				}
			});
		}
	}

	private void showHideMenuItems(MenuItem pauseItem, MenuItem continueItem, int position) {
		CatalogID catalogID = (CatalogID) libraryItemAdapter.getItem(position);
		// An active task shows pause only; missing pages with no active task show continue only;
		// otherwise neither is shown.
		if(client != null && client.isConnected() && client.isDownloaderTaskRunning(catalogID)) {
			continueItem.setVisible(false);
			pauseItem.setVisible(true);
		} else if (!catalogID.checkPagesExists()) {
			pauseItem.setVisible(false);
			continueItem.setVisible(true);
		} else{
			pauseItem.setVisible(false);
			continueItem.setVisible(false);
		}
	}

	private static final class ContinueDownload implements Runnable {
		private final SoftReference<LibraryActivity> libraryActivitySoftReference;
		private final CatalogID catalogID;

		private ContinueDownload(LibraryActivity libraryActivity,CatalogID catalogID) {
			this.libraryActivitySoftReference = new SoftReference<LibraryActivity>(libraryActivity);
			this.catalogID = catalogID;
		}
		
		@Override
		public void run() {
			// Skipped if the activity has been reclaimed.
			LibraryActivity activity = libraryActivitySoftReference.get();
			if (activity != null) {
				int duration = activity.getResources().getInteger(R.integer.long_wait_time);
				int numberOfActiveDownloads = activity.getResources().getInteger(R.integer.number_of_active_downloads);
				Client client = Client.connectToClient(duration);
				// Waits for the client to connect; if the running downloads already reach the
				// limit, for example 3 of 3, only a toast is shown. Without a client the download
				// still starts.
				if (client != null && (client.getRunningTasks() >= numberOfActiveDownloads)) {
					String maxDownloadsMessage = activity.getString(R.string.max_downloads_already_running, numberOfActiveDownloads);
					activity.getHandler().post(new UIHelper.DisplayToast(activity, maxDownloadsMessage, Toast.LENGTH_LONG));
				} else {
					try {
						// IO errors are only logged, while runtime errors also show a generic
						// error toast.
						DownloadUtilities.startDownloadService(catalogID);
					} catch (IOException e) {
						L.w(TAG, activity.getString(R.string.log_error_downloading_content), e);
					} catch (RuntimeException ex) {
						L.e(TAG, ex.getMessage(), ex);
						String errorMessage = activity.getString(R.string.error);
						activity.getHandler().post(new UIHelper.DisplayToast(activity, errorMessage, Toast.LENGTH_LONG));
					}
				}
			}
		}
	}

	public static Intent getLibraryActivityIntent(Activity activity, boolean showNoNetworkToast ) {
		// Writes the no-network flag before returning the intent, so the flag takes effect whether
		// or not this intent is used to start the activity.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
		Intent libraryActivityIntent = new Intent(activity,LibraryActivity.class);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("show_no_network_key", showNoNetworkToast);
		editor.commit();
		return libraryActivityIntent;
	}

	public static void startLibraryActivity(Activity activity, boolean showNoNetworkToast,int flags) {
		Intent libraryActivityIntent = getLibraryActivityIntent(activity, showNoNetworkToast);
		// -1 means no extra flags.
		if (flags != -1) {
			libraryActivityIntent.addFlags(flags);
		}
		activity.startActivity(libraryActivityIntent);
	}

	public static void startLibraryActivity(Activity activity, boolean showNoNetworkToast ) {
		Intent libraryActivityIntent = getLibraryActivityIntent(activity,showNoNetworkToast);
		activity.startActivity(libraryActivityIntent);
	}

	public static void start(Activity activity, Intent intent) {
		// Uses the caller's intent as given, retargeted to this class, and leaves the no-network
		// flag unchanged.
		intent.setClass(activity, LibraryActivity.class);
		activity.startActivity(intent);
	}


	private static class NotifyViewAboutDeletedCatalog implements Runnable {
		private final SoftReference<LibraryActivity> activityReference;
		private final int position;

		public NotifyViewAboutDeletedCatalog(LibraryActivity activity, int position) {
			activityReference = new SoftReference<LibraryActivity>(activity);
			this.position = position;
		}
		
		@Override
		public void run() {
			LibraryActivity activity = activityReference.get();
			if (activity != null) {
				activity.libraryItemAdapter.deleteCatalog(position);
				activity.gv.invalidateViews();
				activity.setSpinnerState(false);
			}
		}
	}
	
	private class NotifyViewAboutDeletedingAllCatalogs implements Runnable {
		private final SoftReference<LibraryActivity> activityReference;

		public NotifyViewAboutDeletedingAllCatalogs(LibraryActivity activity) {
			activityReference = new SoftReference<LibraryActivity>(activity);
		}
		
		@Override
		public void run() {
			LibraryActivity activity = activityReference.get();
			if (activity != null) {
				// Removes the selected positions from the adapter in list order, which is highest
				// first when the list was sorted by deleteSelectedCatalogs, then clears the
				// selection.
				Iterator<Integer> iterator = itemsForDelete.iterator();
				while(iterator.hasNext()){
					int position = iterator.next();
					activity.libraryItemAdapter.deleteCatalog(position);
				}
				// Clears the outer activity's selection list, not one held by the referenced
				// activity.
				itemsForDelete.clear();
				activity.gv.invalidateViews();
				activity.setSpinnerState(false);
			}
		}
	}
			
	private static class ConnectToClient implements Runnable, RunnableWithTerminate{
		private volatile boolean doRun = true;
		private final SoftReference<LibraryActivity> activitySoftReference;
		
		public ConnectToClient(LibraryActivity libraryActivity){
			this.activitySoftReference = new SoftReference<LibraryActivity>(libraryActivity);
		}

		@Override
		public void run() {
			// Repeats until connected, rebound, terminated or the activity is reclaimed.
			while(doRun){
				LibraryActivity libraryActivity = activitySoftReference.get();
				if(libraryActivity != null){
					if(libraryActivity.client == null){
						Context context = libraryActivity.getApplicationContext();
						Client client = Client.getClientToConnect();
						int threadSleep = context.getResources().getInteger(R.integer.thread_sleep_long);
						// Each try polls the new client at most 10 times, sleeping between checks.
						for(int i = 0;i < 10 && doRun && ! client.isConnected();i++){
							ThreadUtilities.sleep(TAG, threadSleep);
						}
						if(client.isConnected()){
							libraryActivity.client = client;
							doRun = false;
						} else {
							// A client that does not connect is unbound, and the loop then tries
							// again with a new one.
							client.doUnbindService();
						}
					} else {
						// A client kept from an earlier start is only rebound, since onPause
						// unbound it but kept the field.
						libraryActivity.client.doBindService();
						doRun = false;
					}
				} else {
					doRun = false;
				}
			}
		}

		@Override
		public void terminate() {
			doRun = false;
		}
		
	}
}
