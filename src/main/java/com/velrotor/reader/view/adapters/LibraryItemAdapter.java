/*
 * Feeds the library grid one cell per catalog, plus one trailing row of padding cells, and fills
 * each cell with a title or date label, an optional edition label and a cover bitmap. Covers come
 * from a soft-reference cache keyed by list position. getView resets the recycled cell's
 * LibraryHolder, applies delete-selection state, builds the text from resource flags, then hands
 * the holder to loadImage. loadImage draws a cached cover only when the activity is not flinging.
 * Because the cache is keyed by position, deleteCatalog shifts cached entries down after removing
 * an item.
 */
package com.velrotor.reader.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotor.reader.LibraryActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.view.images.LibraryHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LibraryItemAdapter extends BaseAdapter {
	private static final String TAG = LibraryItemAdapter.class.toString();
	public static final int LIBRARY_ITEM = 0;
	private static final int EMPTY_ITEM = 1;
    private static final int TYPES = 2;

    private final LibraryActivity libraryActivity;
	private final List<CatalogID> catalogIDs;
	private List<Integer> itemsForDelete;
	private final LayoutInflater inflater;
	private final int shelfHeight;

	/**
	 * Entries are held softly, so a lookup can yield null either because nothing was stored for
	 * that position or because the bitmap was reclaimed under memory pressure.
	 */
	private final SparseArray<SoftReference<Bitmap>> cachedBitmaps = new SparseArray<SoftReference<Bitmap>>();

	public LibraryItemAdapter(LibraryActivity libraryActivity, List<CatalogID> catalogIDs) {
		this.libraryActivity = libraryActivity;
		this.catalogIDs = catalogIDs;
		inflater = (LayoutInflater) libraryActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shelfHeight = libraryActivity.getResources().getInteger(R.integer.library_shelf_height);
	}
	
	public int getViewTypeCount () {
		return TYPES;
	}
	
	public int getItemViewType (int position) {
    	// Positions past the catalog list are padding cells and report -1, which AdapterView
    	// treats as ITEM_VIEW_TYPE_IGNORE, so those views are not handed back for recycling.
    	return (position < catalogIDs.size() ? LIBRARY_ITEM : -1);
    }
	
	public boolean isEnabled (int position) {
		return position < catalogIDs.size();
	}
	
	public boolean areAllItemsEnabled () {
		return false;
	}

    @Override
	public int getCount() {
    	// Adds one extra row of padding cells after the catalogs. For example, 7 catalogs in 3
    	// columns give 10 cells, with positions 7 to 9 as padding; an empty list gives 0 so a
    	// padding row never appears on its own.
    	return catalogIDs.isEmpty() ? 0 : catalogIDs.size() + libraryActivity.getNumberOfColumns();
	}

    @Override
	public Object getItem(int position) {
    	return (position >= 0 && position < catalogIDs.size()) ? catalogIDs.get(position) : null;
	}

    @Override
	public long getItemId(int position) {
		// Padding cells get their position negated as id, e.g. position 9 gives -9, which keeps
		// them distinct from each other.
		return (position >= 0 && position < catalogIDs.size()) ? catalogIDs.get(position).getDatabaseID() : (position * -1);
	}

    @Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		View view = convertView;
	    CatalogID catalogID = null;
	    final Resources resources = libraryActivity.getResources();

	    // catalogID stays null for padding positions, and later code only reads it on the
	    // LIBRARY_ITEM paths.
	    if (getItemViewType(position) == LIBRARY_ITEM) {
	    	catalogID = catalogIDs.get(position);
	    }

        if (view == null) {
	    	view = createView(parent, catalogID, getItemViewType(position));
	    }

		// A recycled view still carries the holder from the position it showed before, so
		// catalogID and position are overwritten before anything reads them.
		LibraryHolder holder = (LibraryHolder) view.getTag();

    	// set catalogID and position for this holder
    	holder.catalogID = catalogID;
    	holder.position = position;

    	// state of this view before loading image
    	resetView(holder);

	    // set state of deleting
	    if (itemsForDelete != null && itemsForDelete.contains(position)) {
	    	setSelectedForDeleting(view, true);
    	}
	    
	    // remove the callback of the previous drawable
	    if (holder.imageView.getDrawable() != null) {
            holder.imageView.getDrawable().setCallback(null);
            holder.imageView.setImageBitmap(null);
        }
	    
	    if (getItemViewType(position) == LIBRARY_ITEM) {
    		String title;
        	// A resource flag chooses between the catalog title and the publish date formatted
        	// with the library_date pattern and custom_locale string.
        	if (resources.getBoolean(R.bool.library_item_use_title)) {
        		title = holder.catalogID.getTitle();
        	} else {
        		title = DateHelper.convertYYYYMMDD2Format(holder.catalogID.getPublished(), resources.getString(R.string.library_date), resources.getString(R.string.custom_locale));
                if (resources.getBoolean(R.bool.multiple_editions)) {
                    title = prefixTitleWithEditionTitle(holder, title);
                }
        	}
	    	
	    	String name = "";
	    	if (resources.getBoolean(R.bool.library_item_use_edition_name)) {
	    		name = holder.catalogID.getEdition();
	    	}
	    	// editionView is not found in every layout variant; when the edition flag is off or
	    	// the edition is empty, it shows the title with its first letter upper-cased instead.
	    	if (holder.editionView != null) {
	    		if (name.length() > 0) {
	    			holder.editionView.setText(name);
	    		} else {
	    			// no edition name, fall back to the title
	    			String titleName = holder.catalogID.getTitle(); 
	    			holder.editionView.setText(StringHelper.upperCaseFirstLetter(titleName));
	    		}
	    	}
			holder.textView.setText(StringHelper.upperCaseFirstLetter(title));
	        // The text is set before the image, so labels appear even when no cover can be drawn
	        // yet.
	        loadImage(holder);
	    } else if (getItemViewType(position) == EMPTY_ITEM) {
	    	setImageViewBackgroundColor(holder, resources.getColor(android.R.color.transparent));
	    	holder.imageDrawn = true;
	    }
		
		return view;
	}

    /**
     * Finds the catalog's folder id in edition_folder_ids and, on the first match, puts the entry
     * at the same index of edition_titles in front with a space; e.g. edition title "Sport" and
     * label "X" give "Sport X". Only indexes present in both arrays are checked, and with no match
     * the label comes back unchanged.
     */
    private String prefixTitleWithEditionTitle(LibraryHolder holder, String title) {
        String workingTitle = title;
        Resources resources = libraryActivity.getResources();
        String[] editionTitles = resources.getStringArray(R.array.edition_titles);
        String[] editionFolderIDs = resources.getStringArray(R.array.edition_folder_ids);
        for (int i = 0; i < editionTitles.length && i < editionFolderIDs.length; i++) {
            if (holder.catalogID.getFolderId().equals(editionFolderIDs[i])) {
                workingTitle = String.format("%s %s", editionTitles[i], title);
                break;
            }
        }
        return workingTitle;
    }

    public void deleteCatalog(final int position) {
		if (position < catalogIDs.size()) {
			catalogIDs.remove(position);
		}

		notifyDataSetChanged();

		// fix the cache, moving all the images one position down
		Bitmap b;
		// getCount is read after the removal, so the bound already reflects the shorter list plus
		// padding. Each cache entry moves to the key one lower, e.g. deleting 2 moves 3 to 2 and 4
		// to 3, which overwrites the deleted position's entry.
		for (int i = position + 1; i < getCount(); i++) {
			b = getCachedBitmap(i);
			deleteCache(i);
			putCachedBitmap(i - 1, b);
		}
	}
	
	public void deleteAllCatalogs() {
		// With the list empty, getCount becomes 0, so the padding row disappears too.
		catalogIDs.clear();
		notifyDataSetChanged();
	}

	public Bitmap getCachedBitmap(final int position) {
		SoftReference<Bitmap> cachedBitmapRef = cachedBitmaps.get(position);
		return cachedBitmapRef == null ? null : cachedBitmapRef.get();
	}

	public void deleteCache(final int position) {
		cachedBitmaps.remove(position);
	}

	/**
	 * A null bitmap is still wrapped and stored; getCachedBitmap then reads it back as null.
	 */
	public void putCachedBitmap(final int position, Bitmap bitmap) {
        if (cachedBitmaps.get(position) != null) {
            cachedBitmaps.remove(position);
        }
        cachedBitmaps.put(position, new SoftReference<Bitmap>(bitmap));
	}

    /**
     * Expects the view's tag to be a LibraryHolder with a deleteSelector, which only LIBRARY_ITEM
     * cells get in createView.
     */
    public void setSelectedForDeleting(final View view, final boolean isSelected) {
		LibraryHolder holder = (LibraryHolder) view.getTag();
		if (isSelected) {
			holder.deleteSelector.setVisibility(View.VISIBLE);
		} else {
			holder.deleteSelector.setVisibility(View.GONE);
		}
	}

	private void resetView(final LibraryHolder holder) {
    	// 0 is LIBRARY_ITEM; padding holders have no progress or selector views, so they are
    	// skipped here.
    	if (getItemViewType(holder.position) == 0) {
	    	holder.blackedOutDrawn = false;
	    	holder.imageDrawn = false;
	    	holder.isDownloaderRunning = false;
	    	holder.indeterminate.setVisibility(View.GONE);
	    	holder.progressBar.setVisibility(View.GONE);
	    	holder.progress.setVisibility(View.GONE);
	    	holder.progressInBytes = 0;
	    	holder.deleteSelector.setVisibility(getItemState(holder.position));
	    	// The size is recomputed because a recycled view may have shown a catalog with a
	    	// different aspect ratio.
	    	setupImageViewSize(holder.catalogID, holder.imageView);
	    	holder.relativeLayout.setBackgroundColor(libraryActivity.getResources().getColor(android.R.color.transparent));
    	}
	}

    private int getItemState(final int position) {
		return getItemsForDelete().contains(position) ? View.VISIBLE : View.GONE;
	}

    private List<Integer> getItemsForDelete() {
		// A null list counts as empty, so nothing shows as selected until setItemsForDelete
		// supplies one.
		return itemsForDelete == null ? new ArrayList<Integer>() : itemsForDelete;
	}

    public void setItemsForDelete(final List<Integer> items) {
    	// The list is kept by reference, so a caller's later changes show up on the next bind.
    	itemsForDelete = items;
    }
	
    /**
     * Only draws from the cache and never decodes or fetches here. During a fling nothing is
     * drawn. Otherwise the finger must be up or a cache entry must exist, and an entry whose
     * bitmap was reclaimed falls through to the placeholder.
     */
    private void loadImage(final LibraryHolder holder) {
    	if (getItemViewType(holder.position) == EMPTY_ITEM) {
    		holder.imageDrawn = true;
        } else if (libraryActivity.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                && (libraryActivity.isFingerUp() || cachedBitmaps.get(holder.position) != null)) {
			// not flinging, and either a short movement or an image we've seen before
			Bitmap bitmap = getCachedBitmap(holder.position);
            if (bitmap != null) {
	            holder.imageView.setImageBitmap(bitmap);
	            holder.imageDrawn = true;
            }
		}
    	if (!holder.imageDrawn) {
    		// Shows the missing_image color as a placeholder; imageDrawn stays false so the cell
    		// still reads as lacking its cover.
    		int emptyColor = libraryActivity.getResources().getColor(R.color.missing_image);
    		setImageViewBackgroundColor(holder, emptyColor);
    		holder.imageDrawn = false;
    	}
    }

    private void setImageViewBackgroundColor(LibraryHolder holder, int emptyColor) {
        holder.imageView.setBackgroundColor(emptyColor);
    }

    private View createView(ViewGroup parent, CatalogID catalogID, int type) {
        // Inflating against the parent without attaching lets the list's layout params be created
        // for the root.
        View view = inflater.inflate(R.layout.library_view_item, parent, false);
        view.setMinimumHeight(shelfHeight);

        LibraryHolder holder = new LibraryHolder();
		view.setTag(holder);
		holder.imageView = (ImageView) view.findViewById(R.id.library_view_item_image);

		// Only catalog cells look up the text, progress and selector views; padding cells get just
		// imageView.
		if (type == LIBRARY_ITEM) {
			holder.editionView = (TextView) view.findViewById(R.id.library_view_item_edition);
			holder.textView = (TextView) view.findViewById(R.id.library_view_item_date);
			holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.library_view_item_layout);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
			holder.indeterminate = (ProgressBar) view.findViewById(R.id.download_progress_indeterminate);
	        holder.progress = (TextView) view.findViewById(R.id.download_progress_text);
	        holder.deleteSelector = (ImageView) view.findViewById(R.id.deleting_selector);
	
	        setupImageViewSize(catalogID, holder.imageView);

            // The cast relies on library_view_item_layout carrying AbsListView.LayoutParams from
            // the list parent.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.relativeLayout.getLayoutParams();
            params.height = shelfHeight;
	        // Cells are 10% wider than a page, e.g. page width 200 gives 220.
	        params.width = (int) (libraryActivity.getPageWidth() * 1.1);
            holder.relativeLayout.setLayoutParams(params);
		}

    	return view;
    }

    private void setupImageViewSize(final CatalogID catalogID, ImageView imageView) {
        Context context = libraryActivity.getApplicationContext();
        int width = libraryActivity.getPageWidth();
        // Scales the catalog's height by the ratio of page width to catalog width; e.g. page width
        // 200 and catalog 400 by 600 give 300. Setting min and max to the same values fixes the
        // size.
        int height = (int) (((float) width / (float) catalogID.getWidth(context)) * (float) catalogID.getHeight(context));

        imageView.setMaxWidth(width);
        imageView.setMinimumWidth(width);
        imageView.setMinimumHeight(height);
        imageView.setMaxHeight(height);
    }

}
