/*
 * Binds a list of catalogs to library cards, choosing per item between a plain front-page card and
 * one of two cover-image cards, and runs a multi-select deleting mode. onBindViewHolder fills each
 * holder, starts background tasks for the page-one thumbnail and the download status, and sets
 * click and long-click listeners whose behaviour depends on mDeletingMode. The selection is kept
 * as adapter positions in mItemPositionsToDelete, which handleToDeleteOverlay reads on every bind,
 * so that list must be changed before notifyItemChanged is called. Deletion, opening content and
 * library state changes go through LibraryCallBackInterface, so setCallbackListener has to run
 * before any click, long click or deleteSelectedCatalogs.
 */
package com.velrotor.reader.ui.librarycontent;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LibraryItemAdapter extends RecyclerView.Adapter<LibraryViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any value
     * other than the two cover types falls through to the front-page layout.
     */
    private final static int FRONT_PAGE_TYPE = 1;
    private final static int COVER_IMAGE_OVERLAY_TYPE = 2;
    private final static int COVER_IMAGE_TOP_BOTTOM_TYPE = 3;
    private static final String TAG = "LibraryItemAdapter";

    private final AuthenticateManager mAuthenticateManager;
    /**
     * The caller's own list is stored, not copied, and deleteSelectedCatalogs removes entries from
     * it directly.
     */
    protected final List<Catalog> mListOfCatalogs;
    /**
     * Keyed by the Catalog database ID; a null or empty map makes every item a front-page card.
     */
    protected final HashMap<Long, TopStoryCoverData> mListOfTopStories;
    protected Storage mStorage;
    protected LibraryCallBackInterface mCallBack;
    /**
     * Adapter positions, not IDs, of the items selected for deletion; it is replaced with a new
     * list rather than cleared in deleteSelectedCatalogs and resetAllViewItemsToNormalState.
     */
    protected ArrayList<Integer> mItemPositionsToDelete = new ArrayList<>();


    public LibraryItemAdapter(List<Catalog> listOfCatalogs,  HashMap<Long, TopStoryCoverData> listOfTopStories, ArrayList<Integer> itemPositionsToDelete, AuthenticateManager authenticateManager) {
        mListOfCatalogs = listOfCatalogs;
        mListOfTopStories = listOfTopStories;
        mStorage = Storage.getInstance();
        this.mItemPositionsToDelete = itemPositionsToDelete;
        // Deleting mode is restored when the caller passes back a non-empty selection, such as the
        // list from getListOfPositionsToRestoreDeletingState.
        mDeletingMode = itemPositionsToDelete.size() > 0;
        mAuthenticateManager = authenticateManager;
        // Stable IDs come from getItemId, so the IDs must stay the same for a catalog when the
        // list changes.
        setHasStableIds(true);
    }

    /**
     * Implemented by the host screen; the adapter calls it to report an empty selection, request
     * deletion, open a spread or article, and switch the library state.
     */
    public interface LibraryCallBackInterface{
        void onNoItemsSelectedToDelete();
        void deleteListOfSelectedCatalogs(ArrayList<Catalog> listOfCatalogs);

        void openSpreadWithTransition(Catalog catalog, ImageView imageView);

        void openArticle(Catalog catalog, String mRefID);

        void setStateOfLibrary(LibraryActivity.StateOfLibrary state);
    }

    public static class LibraryFrontPageViewHolder extends LibraryViewHolder {
        AspectImageView mFrontPageImageView;

        public LibraryFrontPageViewHolder(View view) {
            super(view);
            mFrontPageImageView = (AspectImageView) view.findViewById(R.id.library_item_frontpage);
        }
    }

    private void setPauseResumeDownloadOnClick(LibraryViewHolder holder, Catalog catalog) {
        // The listener captures this holder and catalog; rebinding the holder replaces it with one
        // for the new catalog.
        holder.mToggleDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, mAuthenticateManager);
            }
        });
    }

    private void setupDownloadProgress(LibraryViewHolder holder, int downloadedPages, int totalPages) {
        // Max is set before progress because ProgressBar clamps progress to the current max, so 30
        // of 40 pages would be cut down if an older, smaller max were still set.
        holder.mDownloadProgressBar.setMax(totalPages);
        holder.mDownloadProgressBar.setProgress(downloadedPages);
    }

    private void setupDownloadVisibile(LibraryViewHolder holder, boolean visible){
        holder.mProgressBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class LibraryCoverImageViewHolder extends LibraryViewHolder{
        public final AspectImageView mCoverImage;
        public final TextView mHeadline;
        public final ImageView mImage;

        public LibraryCoverImageViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.image);
            mHeadline = view.findViewById(R.id.headline);
            mCoverImage = view.findViewById(R.id.front_page_image);
        }
    }

    /**
     * Removes the selected catalogs from the list, notifies each removal, hands the removed
     * Catalog objects to the host and then clears the selection.
     */
    public void deleteSelectedCatalogs() {
        ArrayList<Catalog> toDelete = new ArrayList<>();

        // Sorted ascending so the loop below can walk from the highest position down.
        Collections.sort(mItemPositionsToDelete);

        // Removing from the end keeps lower indices valid: for selection {2, 5}, removing 5 first
        // leaves item 2 at index 2, whereas removing 2 first would shift the old item 5 to index
        // 4.
        for(int i = mItemPositionsToDelete.size() - 1; i >= 0; i--){
            int index = mItemPositionsToDelete.get(i);
            toDelete.add(mListOfCatalogs.remove(index));
            notifyItemRemoved(index);
        }

        // toDelete holds the catalogs in descending position order.
        mCallBack.deleteListOfSelectedCatalogs(toDelete);

        mItemPositionsToDelete = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return mListOfCatalogs.size();
    }

    @Override
    public long getItemId(final int position) {
        // Combines the customer string's hash and the catalog number so a catalog keeps its ID
        // when items move; customer hash 100 and catalog 7 give 100 + 31 * 7 = 317, computed in
        // int and then widened to long.
        final Catalog catalog = mListOfCatalogs.get(position);
        String customer = catalog.getCustomer();
        return customer.hashCode() + 31 * catalog.getCatalog();
    }

    @Override
    public int getItemViewType(int position) {
        if (mListOfTopStories == null || mListOfTopStories.size() == 0) {
            // no cover images
            return FRONT_PAGE_TYPE;
        }
        Catalog catalog = mListOfCatalogs.get(position);
        // Catalogs without an entry in the map fall back to the front-page card.
        TopStoryCoverData topStoryCoverData = mListOfTopStories.get(catalog.getDatabaseID());
        if (topStoryCoverData == null) {
            return FRONT_PAGE_TYPE;
        }

        Image cover = topStoryCoverData.getImage();
        // Covers taller than 1.2 times their width use the overlay layout: a 1000x1300 image gives
        // 1300 > 1200, so overlay, while a 1000x1100 image gets the top-bottom layout.
        float threshold = 1.2f;
        if (cover.getHeight() > cover.getWidth() * threshold) {
            return COVER_IMAGE_OVERLAY_TYPE;
        } else {
            return COVER_IMAGE_TOP_BOTTOM_TYPE;

        }
    }

    /**
     * Returns the live selection list, not a copy, so the caller can pass it to a new adapter's
     * constructor to restore deleting mode.
     */
    public ArrayList<Integer> getListOfPositionsToRestoreDeletingState() {
        return mItemPositionsToDelete;
    }

    protected void handleToDeleteOverlay(LibraryViewHolder holder){
        // Looks the holder up by its current adapter position, so the overlay follows
        // mItemPositionsToDelete even after the holder was recycled to another item.
        if(mItemPositionsToDelete.contains(holder.getAdapterPosition())){
            // Selected items get a translucent grey foreground and a visible check mark; making
            // the ViewStub visible inflates it the first time.
            holder.mOverlayForDeleting.setForeground(new ColorDrawable(Application.getVR().getColor(R.color.light_grey_transparent)));
            holder.mCheckMarkImageView.setVisibility(View.VISIBLE);

        } else {
            holder.mOverlayForDeleting.setForeground(null);
            holder.mCheckMarkImageView.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the placeholder at once, then resolves the page-one thumbnail path off the main thread
     * and loads it with Glide.
     */
    void loadFrontPageImage(LibraryFrontPageViewHolder holder, final Catalog catalog) {
        // The aspect ratio is set from the catalog before any image arrives, so the card keeps its
        // final size while the placeholder shows.
        holder.mFrontPageImageView.setAspectRatio(catalog.getWidth(), catalog.getHeight());
        holder.mFrontPageImageView.setImageResource(R.drawable.card_front_page_placeholder);
        // Stored on the holder so onViewRecycled can cancel it.
        holder.mImageLoadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled()) {
                    String filename = catalog.getThumbnailForPage(1);
                    // The file path is formatted through the file_absolute_path string resource
                    // before being handed to Glide.
                    return Application.getVR().getString(R.string.file_absolute_path, mStorage.getFile(filename).getAbsolutePath());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String mImagePathUrl) {
                // The holder may have been rebound to another catalog while the task ran;
                // comparing holder.mCatalog with this catalog's number drops such stale results.
                if (!isCancelled() && holder.mCatalog == catalog.getCatalog()) {
                    Glide.with(Application.getAppContext())
                            .load(mImagePathUrl)
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(holder.mFrontPageImageView);
                }
            }
        };
        // Runs on the shared thread pool, so thumbnail lookups for many cards proceed in parallel.
        holder.mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The view type decides both the inflated layout and the holder class; onBindViewHolder
        // later branches on that class.
        if (viewType == COVER_IMAGE_OVERLAY_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_overlay_cardview, parent, false);
            return new LibraryCoverImageViewHolder(view);
        } else if (viewType == COVER_IMAGE_TOP_BOTTOM_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_top_bottom_cardview, parent, false);
            return new LibraryCoverImageViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_front_page_cardview, parent, false);
            return new LibraryFrontPageViewHolder(view);

        }
    }

    /**
     * Toggles the holder's position in the selection and redraws its overlay; when the last item
     * is deselected, the host is told and the cards are reset to normal.
     */
    void markSelectedItemForDeleting(LibraryViewHolder holder) {
        if(!mItemPositionsToDelete.contains(holder.getAdapterPosition())){
            mItemPositionsToDelete.add(holder.getAdapterPosition());
        } else {
            // Integer.valueOf forces List.remove(Object), which removes the position value;
            // remove(int) would remove by index instead.
            mItemPositionsToDelete.remove(Integer.valueOf(holder.getAdapterPosition()));
        }
        handleToDeleteOverlay(holder); // change colour or gone depending on selection

        if(mItemPositionsToDelete.size() == 0) {
            mCallBack.onNoItemsSelectedToDelete();
            resetAllViewItemsToNormalState();
        }

    }

    @Override
    public void onViewRecycled(LibraryViewHolder holder) {
        AsyncTask<Void, Void, String> imageLoadTask = holder.mImageLoadTask;
        if (imageLoadTask != null) {
            // cancel(false) does not interrupt a running doInBackground; the isCancelled checks
            // inside the tasks stop their results from being applied to the recycled holder.
            if (imageLoadTask.getStatus() != AsyncTask.Status.FINISHED && !imageLoadTask.isCancelled()) {
                imageLoadTask.cancel(false);
            }
        }
        AsyncTask<Void, Void, Integer> downloadStatusLoadTask = holder.mDownloadStatusLoadTask;
        if (downloadStatusLoadTask != null) {
            if (downloadStatusLoadTask.getStatus() != AsyncTask.Status.FINISHED && !downloadStatusLoadTask.isCancelled()) {
                downloadStatusLoadTask.cancel(false);
            }
        }
    }

    /**
     * Flips the catalog's auto-delete lock in memory at once, writes it to the database on a pool
     * thread, and updates the icon only when the write reports success.
     */
    void preventAutoDeleteOnClick(final LibraryViewHolder holder, final Catalog catalog) {
        holder.mAutoDeletePrevention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                catalog.setAutoDeletePrevention(!catalog.getAutoDeletePrevention());
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return DatabaseHelper.getDatabaseHelper().updateCatalogPreventAutoDeleteState(catalog);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            setPreventAutoDeleteIcon(holder, catalog);
                            if (catalog.getAutoDeletePrevention()) {
                                // The toast appears only when the item has just been locked, not
                                // when it is unlocked.
                                Toast.makeText(v.getContext(), R.string.autoDeletePrevented, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public void resetAllViewItemsToNormalState() {
        // The field is replaced before notifying, so each rebind sees an empty selection in
        // handleToDeleteOverlay and clears its overlay; the old list supplies the positions to
        // redraw.
        ArrayList<Integer> positionsToReset = mItemPositionsToDelete;
        mItemPositionsToDelete = new ArrayList<>();
        for (Integer item: positionsToReset) {
            notifyItemChanged(item);
        }
    }

    public void selectAllItems() {
        for (int i = 0; i < mListOfCatalogs.size(); i++) {
            // Skips positions already selected and catalogs whose auto-delete lock is set, so
            // locked items are never bulk-selected; each newly added position is redrawn to show
            // its overlay.
            if (!mItemPositionsToDelete.contains(i) && !mListOfCatalogs.get(i).getAutoDeletePrevention()) {
                mItemPositionsToDelete.add(i);
                notifyItemChanged(i);
            }
        }
    }

    public void setCallbackListener(LibraryCallBackInterface callback) {
        mCallBack = callback;
    }

    /**
     * True while taps select items instead of opening them; every click listener set in
     * onBindViewHolder reads it at click time.
     */
    private boolean mDeletingMode;

    public void setDeletingMode(boolean aTrue) {
        mDeletingMode = aTrue;
        // Leaving deleting mode also drops the selection and redraws the affected cards; entering
        // it here does not notify the host, unlike toggleDeletingModeActive.
        if(!mDeletingMode){
            resetAllViewItemsToNormalState();
        }
    }

    void setPreventAutoDeleteIcon(LibraryViewHolder holder, Catalog catalog) {
        // The locked or open padlock icon is tinted with the accent colour after being set.
        holder.mAutoDeletePrevention.setImageResource(catalog.getAutoDeletePrevention() ? R.drawable.ic_lock_white_24dp : R.drawable.ic_lock_open_white_24dp);
        UIHelper.paintDrawableWithAccentColor(holder.mAutoDeletePrevention.getDrawable());
    }

    /**
     * Reads the catalog's download record; for a record not yet successful, counts undownloaded
     * pages on a background task and, if any remain, shows progress and the pause or resume icon.
     */
    public  void setupDownloadButtons(final LibraryViewHolder holder, final Catalog catalog){
        DownloadManager downloadManager = new DownloadManager();
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(catalog.getCustomer(), catalog.getCatalog());


        // No record means no progress bar: the container stays hidden as set at the start of
        // onBindViewHolder.
        if(downloadInfo != null) {
            // Captured now, so setupDownloadButton later picks pause for a running download and
            // resume otherwise.
            holder.mIsDownloading = downloadInfo.mStatus == DownloadInfo.STATUS_RUNNING;

            if(downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) { // if status is success, then don't check status.

                holder.mDownloadStatusLoadTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Counting undownloaded pages is done off the main thread.
                        return catalog.getUndownloadedPages().size();
                    }

                    @Override
                    protected void onPostExecute(Integer numberOfUndownloaded) {
                        if (!isCancelled()) {
                            if (holder.mCatalog == catalog.getCatalog()) {
                                if (numberOfUndownloaded > 0) {
                                    // Downloaded pages are derived as total minus missing: 40
                                    // pages with 10 missing shows 30 of 40.
                                    setupDownloadProgress(holder, catalog.getPages() - numberOfUndownloaded, catalog.getPages());
                                    setupDownloadVisibile(holder, true);
                                    holder.setupDownloadButton();
                                }
                            }
                        }
                    }
                };
                // SERIAL_EXECUTOR runs these status tasks one after another rather than in
                // parallel.
                holder.mDownloadStatusLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            }
        }

        // The pause/resume listener is attached even when no download record exists.
        setPauseResumeDownloadOnClick(holder, catalog);
    }

    void setupOnLongClickListener(final LibraryViewHolder holder) {
        holder.mFrontPageFeedbackOverlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the overlay only starts deleting mode and selects this item;
                // once in deleting mode it does nothing, so it cannot deselect.
                if(!mDeletingMode){
                    toggleDeletingModeActive(false);
                    markSelectedItemForDeleting(holder);
                }
                return true;
            }
        });
    }

    public void toggleDeletingModeActive(boolean lockMode) {
        // Deleting mode is always set; lockMode only chooses which library state the host is told.
        mDeletingMode = true;
        mCallBack.setStateOfLibrary(lockMode ? LibraryActivity.StateOfLibrary.LOCKED_DELETING :
                LibraryActivity.StateOfLibrary.DELETING);
    }

    @Override
    public void onBindViewHolder(final LibraryViewHolder holder, int position) {
        final Catalog catalog = mListOfCatalogs.get(position);

        // Customer and catalog number are stored on the holder first, because the async tasks
        // started below compare against them to detect rebinding.
        holder.mCustomer = catalog.getCustomer();
        holder.mCatalog = catalog.getCatalog();

        // Hidden on every bind so a recycled holder does not show the previous catalog's progress;
        // setupDownloadButtons shows it again when needed.
        setupDownloadVisibile(holder, false);
        setupDownloadButtons(holder, catalog);

        final String autoDeleteDisable = "0";
        String autoDeletePref = ReaderPreferenceUtilities.getPreferencesString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));
        // The lock button is shown unless the auto_delete preference equals "0"; a missing
        // preference falls back to the default string resource.
        if (!autoDeleteDisable.equals(autoDeletePref)) {
            holder.mAutoDeletePrevention.setVisibility(View.VISIBLE);
            setPreventAutoDeleteIcon(holder, catalog);
        } else {
            holder.mAutoDeletePrevention.setVisibility(View.GONE);
        }

        // Only holders with a read progress bar show reading progress: bookmark page 12 of 40
        // shows 12/40, and a bookmark of 0 or less shows none.
        if (holder.mReadProgressBar != null) {
            holder.mReadProgressBar.setMax(catalog.getPages());
            int progress = catalog.getBookmark(Catalog.Bookmark.Page);
            if (progress > 0) {
                holder.mReadProgressBar.setProgress(progress);
            } else {
                holder.mReadProgressBar.setProgress(0);
            }
        }

        holder.mTitle.setText(catalog.getNameOfCatalog());
        holder.mDate.setText(DateHelper.convertYYYYMMDD2Format(catalog.getPublished(), Application.getVR().getString(R.string.library_date)));
        // Listeners are set on every bind so they capture the current holder and catalog rather
        // than those of an earlier binding.
        setupOnLongClickListener(holder);
        preventAutoDeleteOnClick(holder, catalog);

        // Redraws the selection overlay from the current selection for this position.
        handleToDeleteOverlay(holder);

        if (holder instanceof LibraryFrontPageViewHolder) {
            final LibraryFrontPageViewHolder itemHolder = (LibraryFrontPageViewHolder) holder;
            loadFrontPageImage(itemHolder, catalog);

            holder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside deleting mode a tap opens the spread, passing the front-page image
                    // for the transition; inside it toggles selection.
                    if (!mDeletingMode) {
                        mCallBack.openSpreadWithTransition(catalog, itemHolder.mFrontPageImageView);
                    } else {
                        markSelectedItemForDeleting(itemHolder);
                    }
                }
            });
        } else if (holder instanceof LibraryCoverImageViewHolder) {
            final LibraryCoverImageViewHolder coverImageHolder = (LibraryCoverImageViewHolder) holder;

            LibraryCoverImageCardHelper helper = new LibraryCoverImageCardHelper(catalog);
            // Looked up again from the shared map; the click handler below checks for null before
            // opening an article.
            final TopStoryCoverData topStory = mListOfTopStories.get(catalog.getDatabaseID());

            helper.setupCoverImageCardView(topStory, coverImageHolder);

            holder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDeletingMode) {
                        if (topStory != null) {
                            mCallBack.openArticle(catalog, topStory.getRefId());
                        }
                    } else {
                        markSelectedItemForDeleting(holder);
                    }
                }
            });
            // Skipped when the inflated layout has no cover image view; when present, a long press
            // on it starts deleting mode if needed and then toggles selection, so unlike the
            // overlay's long press it can also deselect.
            if (coverImageHolder.mCoverImage != null) {
                coverImageHolder.mCoverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mDeletingMode) {
                            mCallBack.openSpreadWithTransition(catalog, coverImageHolder.mCoverImage);
                        } else {
                            markSelectedItemForDeleting(holder);
                        }
                    }
                });
                coverImageHolder.mCoverImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(!mDeletingMode){
                            toggleDeletingModeActive(false);
                        }
                        markSelectedItemForDeleting(holder);
                        return true;
                    }
                });
            }
        }
    }
}
