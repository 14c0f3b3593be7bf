package com.velrotor.reader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.RSSImageActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * List fragment showing a listView of RSS image items
 */
public class ImageRSSListFragment extends ImageListFragment {

    private static final String TAG = ImageRSSListFragment.class.toString();
    private String selectedCategory = "";
    private View selectedCategoryView;
    private int selectedPosition = 0;
    private boolean doNotIgnoreErrorDownloadingContent;
    private ImageRSSListFragmentCallBack callBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.image_rss_list_fragment, container, false);
        // The resource flag is inverted. When this ends up true, a failed load finishes the host
        // activity instead of only showing a toast.
        doNotIgnoreErrorDownloadingContent = !getResources().getBoolean(R.bool.full_rss_ignore_error_downloading_content);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null) {
            selectedPosition = savedInstanceState.getInt("com.velrotor.reader.selected_position",0);
            selectedCategory = ActivityUtility.get(null,savedInstanceState, "com.velrotor.reader.selected_category", "");
        }
        // The host activity must implement ImageRSSListFragmentCallBack, or creation fails here
        // with a ClassCastException.
        if (!(getActivity() instanceof ImageRSSListFragmentCallBack)) {
            throw new  ClassCastException(getActivity().getString(R.string.log_error_rss_list_fragment_callback));
        }
        callBack = (ImageRSSListFragmentCallBack) getActivity();
        @SuppressWarnings("unused")
        View detailsFrame = getActivity().findViewById(R.id.image_rss_list_fragment);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.velrotor.reader.selected_position",selectedPosition);
        outState.putString("com.velrotor.reader.selected_category",selectedCategory);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the filtered items list, not allItems.
        RSSImageActivity.start(getActivity(), null, items.get(position));
    }

    /**
     * Creates the thread that loads the RSS items
     */
    @Override
    protected void createLoadRssThread() {
        //The runnable holds the fragment through a SoftReference
        loadRssThread = new Thread(new LoadFullRSSListItems(this));
    }

    /**
     * When a category button is clicked, the button is marked as selected, the items are
     * cleared and added again for the category, and the adapter is told the data has changed
     */
    public void onCategoryButtonClick(View v) {
        // The button's content description is the category key. It must equal
        // RSSImageItem.getCategory() exactly for the filter to match.
        selectedCategory = v.getContentDescription().toString();
        if (selectedCategoryView != null) {
            selectedCategoryView.setSelected(false);
            selectedCategoryView.setEnabled(true);
            ((Button) selectedCategoryView).setTextColor(getResources().getColor(R.color.full_rss_category_font));
        }
        v.setSelected(true);
        v.setEnabled(false);
        // The list is cleared and refilled under the same lock that updatedItems uses, so the two
        // rebuilds cannot interleave.
        synchronized (items) {
            items.clear();
            updateListItems(allItems, items, selectedCategory);
        }
        selectedCategoryView = v;
        ((Button)selectedCategoryView).setTextColor(getResources().getColor(R.color.full_rss_category_font_selected));
        adapter.notifyDataSetChanged();
    }

    //Start loading all the items from the storage
    private void loadItems() {
        // This stays true unless the storage, delete and preference steps all complete, so an
        // IOException from them is treated as a download error.
        boolean errorDownloadingContent = true;
        Activity context = getActivity();
        // This runs on the loader thread, and the fragment may be detached by then. In that case
        // nothing is loaded.
        if (context == null) {
            L.e(TAG, "Context is null");
        } else {
            try {
                Storage storage = Storage.getStorage(context);
                // deleteLimitedContentFromDisc reads the "last downloaded" flag before it is set
                // to true below, so it sees the result of the previous load.
                final List<RSSImageItem> loadedRSSImageItems = RSSImageItem.getRSSItems(context);

                //Check if the content was not loaded from disc and delete the directory for storing the content again
                deleteLimitedContentFromDisc(context, storage) ;

                //Remember that the full RSS was loaded successfully
                ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.rss.full_rss_last_downloaded_state", true);
                errorDownloadingContent = false;

                // The list swap and the adapter notification both run on the handler's thread, so
                // the adapter is never told about a change mid-rebuild.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Set up new items and put it into items
                        updatedItems(loadedRSSImageItems);
                        updateAdapter();
                    }
                });

            } catch (IOException e) {
                closeActivityIfErrorDownloading(errorDownloadingContent, context);
            }
        }
    }

    /**
     * Update the items and the allItems list
     */
    private void updatedItems(List<RSSImageItem> loadedFullRSS) {
        //Create list to display items in the adapter
        synchronized (items) {
            // allItems is replaced wholesale. The visible items list is then rebuilt from it for
            // the current category.
            allItems.clear();
            allItems.addAll(loadedFullRSS);
            items.clear();
            updateListItems(allItems, items, selectedCategory);
        }
    }

    /**
     * Check if the content was not loaded from disc and delete the directory for storing
     * the content again
     *
     * @param context the activity
     * @param storage information on where we store the content from full rss on disc
     */
    private void deleteLimitedContentFromDisc(final Activity context, Storage storage) {

        // The "html" content under the "rss" location is removed only when the preference says the
        // previous full load did not complete.
        if(!ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.rss.full_rss_last_downloaded_state")) {
            //The full path of where the data is stored
            File fullRssFileName = storage.getFilename("rss");
            storage.deleteDirectory(fullRssFileName, "html");
        }
    }

    private void updateAdapter() {
        adapter.notifyDataSetChanged();
        setSpinnerState(false);
    }

    /**
     * The toast is always shown. The activity is finished only when the resource flag allows it
     * and the error came from the download.
     */
    private void closeActivityIfErrorDownloading(final boolean errorDownloadingContent, final Activity context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.error_loading_full_rss, Toast.LENGTH_LONG).show();
                if(doNotIgnoreErrorDownloadingContent && errorDownloadingContent) {
                    context.finish();
                }
            }
        });
    }

    /**
     * Appends to items without clearing it, so callers clear it first. categoryList keeps the
     * first item of each run of equal consecutive categories. For example, categories A,A,B,A give
     * three entries: the 1st, 3rd and 4th items.
     */
    private void updateListItems(List<RSSImageItem> allItems, List<RSSImageItem> items, String selectedTag) {
        List<RSSImageItem> categoryList = new ArrayList<RSSImageItem>();
        String currentCategory = "";
        for (RSSImageItem fullRSS : allItems) {
            if (categoryList.size() == 0) {
                categoryList.add(fullRSS);
                currentCategory = fullRSS.getCategory();
                continue;
            }
            if (!fullRSS.getCategory().equals(currentCategory)) {
                categoryList.add(fullRSS);
                currentCategory = fullRSS.getCategory();
            }
        }

        if (!"".equals(selectedTag)) { //Means that the selected tag is not ""
            // With several entries, only those matching the tag are kept. If none match, all
            // entries are used instead of an empty list.
            if (categoryList.size() > 1) { // multiple category names
                boolean addAllitems = true;
                for (RSSImageItem fullRSS : categoryList) {
                    if (selectedTag.equals(fullRSS.getCategory())) {
                        items.add(fullRSS);
                        addAllitems = false;
                    }
                }
                if (addAllitems) { //Means the tag is not in the list, so add all items to the list
                    items.addAll(categoryList);
                }
            } else {
                /**
                 * if the category list only contain one tag name >> provide the same list
                 */
                items.addAll(categoryList);
            }
        } else {
            // An empty tag means no filter.
            items.addAll(categoryList);
        }
    }

    /**
     * The runnable holds the fragment only softly, so a pending thread does not keep it alive. If
     * it has been collected, run does nothing.
     */
    public static class LoadFullRSSListItems implements Runnable {
        private final SoftReference<ImageRSSListFragment> fragmentSoftReference;

        public LoadFullRSSListItems(ImageRSSListFragment fragment) {
            fragmentSoftReference = new SoftReference<ImageRSSListFragment>(fragment);
        }

        @Override
        public void run() {
            ImageRSSListFragment fragment = fragmentSoftReference.get();
            if (fragment != null) {
                fragment.loadItems();
            }
        }
    }


}
