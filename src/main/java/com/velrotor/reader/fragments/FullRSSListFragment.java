/*
 * Loads full RSS items on a background thread, shows them in a list filtered by category, and
 * opens the chosen item either in a content pane beside the list or in a separate activity.
 * `loadItems` parses the feed and posts the result to `handler`. That runnable refills `allItems`,
 * filters it into `items` (the list behind `adapter`), and then restores the selection. After
 * posting, the same background call downloads each item's source into `Storage`.
 * `selectedCategory` and `selectedPosition` persist across recreation through the instance-state
 * bundle. `context` is assigned in `onActivityCreated`, so loading must not start before that.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.velrotor.reader.FullRSSContentActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FullRSSListFragment extends RSSListFragment {
    private static final String TAG = FullRSSListFragment.class.toString();
    /**
     * The category control currently marked as selected, either the default button, a clicked
     * button, or the spinner row view; it is re-enabled when another category is chosen.
     */
    private View selectedCategoryView;
    private boolean mDualPane = false;
    /**
     * An empty string means no category filter, so `updateListItems` copies every item.
     */
    private String selectedCategory = "";
    /**
     * Index into the filtered `items` list, not `allItems`; it can exceed the list size, which
     * `showDetails` checks.
     */
    private int selectedPosition = 0;
    private Context context;
    /**
     * Set in `onCreateView` as the negation of the ignore-errors resource flag; when true, a
     * failed download finishes the activity.
     */
    private boolean doNotIgnoreErrorDownloadingContent;
    /**
     * Lets the spinner listener swallow its first `onItemSelected` call, so attaching the listener
     * does not refilter the list.
     */
    private boolean spinnerInitialized;
    /**
     * Consumed once by `onItemsLoaded` and then cleared, so it affects only the first completed
     * load.
     */
    private RSSListItem initialItemSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.full_rss_list_fragment, container, false);

        // Category buttons appear only when the resource flag is on and the layout contains the
        // button container.
        if (getResources().getBoolean(R.bool.full_rss_category_button_enabled)) {
            View categoryButtons = view.findViewById(R.id.list_category_buttons);
            if (categoryButtons != null) {
                selectedCategoryView = view.findViewById(R.id.default_category_button);
                if (selectedCategoryView != null) {
                    selectedCategoryView.setEnabled(false);
                    selectedCategoryView.setSelected(true);
                    // The button's content description is the category key, matching how
                    // `onCategoryButtonClick` and `updateListItems` compare categories.
                    selectedCategory = selectedCategoryView.getContentDescription().toString();
                }
                categoryButtons.setVisibility(View.VISIBLE);
            }
        }

        doNotIgnoreErrorDownloadingContent = !getResources().getBoolean(R.bool.full_rss_ignore_error_downloading_content);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDualPane) {
            // In dual-pane mode, the list view highlights the selected item.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            // In single-pane mode, we don't visually mark the list view highlight
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * Dual-pane mode requires the activity layout to contain the content pane and for that pane to
     * be visible.
     */
    private boolean hasContentPane() {
        View contentPaneLayout = getActivity().findViewById(R.id.full_rss_content_pane);
        return contentPaneLayout != null && contentPaneLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Determine if we're going to display the list and content panes together or if we're going to replace the list pane with the content
        // pane.
        mDualPane = hasContentPane();

        // If this is a reload, select the selected list item.
        if (savedInstanceState != null) {
            // These keys match those written in `onSaveInstanceState`; missing values fall back to
            // position 0 and no category.
            selectedPosition = savedInstanceState.getInt("com.velrotor.reader.selected_position", 0);
            selectedCategory = ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.selected_category", "");
        }

        if (mDualPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // The application context is kept for use on the loading thread and for toasts posted
        // later.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.velrotor.reader.selected_position", selectedPosition);
        outState.putString("com.velrotor.reader.selected_category", selectedCategory);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        showDetails(position);
    }

    @Override
    protected void createLoadRssThread() {
        // The runnable holds the fragment only through a soft reference, so `run` does nothing if
        // the fragment has been reclaimed.
        loadRssThread = new Thread(new LoadFullRSSListItems(this));
    }

    public void onCategoryButtonClick(View view) {
        selectedCategory = view.getContentDescription().toString();
        // The previous control is reset only when it is a `Button`; a spinner row view stored by
        // the spinner listener is left untouched.
        if (selectedCategoryView instanceof Button) {
            selectedCategoryView.setSelected(false);
            selectedCategoryView.setEnabled(true);
            if (selectedCategoryView instanceof Button) {
                ((Button) selectedCategoryView).setTextColor(getResources().getColor(R.color.full_rss_category_font));
            }
        }
        view.setSelected(true);
        view.setEnabled(false);

        // `items` is rebuilt under its own lock, the same lock used by `updatedItems` and the
        // spinner listener.
        synchronized (items) {
            items.clear();
            updateListItems(allItems, items, selectedCategory);
        }
        selectedCategoryView = view;
        if (selectedCategoryView instanceof Button) {
            ((Button) selectedCategoryView).setTextColor(getResources().getColor(R.color.full_rss_category_font_selected));
        }

        adapter.notifyDataSetChanged();
        if (mDualPane) {
            // After a filter change in dual-pane mode, the first item of the new filtered list is
            // shown.
            showDetails(0);
        }
    }

    /**
     * Returns false and shows nothing when the index is past the end of the adapter, for example
     * when the list is empty; `selectedPosition` is updated either way.
     */
    protected boolean showDetails(int index) {
        boolean ret = false;
        selectedPosition = index;

        if (adapter.getCount() > selectedPosition) {
            FullRSS item = (FullRSS) adapter.getItem(index);
            if (mDualPane) {
                // Highlight the selected item in the list.
                getListView().setItemChecked(index, true);

                FullRSSContentFragment fullRSSContentFragment = (FullRSSContentFragment) getFragmentManager().findFragmentById(R.id.full_rss_content_pane);
                // A new content fragment is created only when the pane is empty or shows a
                // different item, so reselecting the shown item does nothing.
                if (fullRSSContentFragment == null || !item.equals(fullRSSContentFragment.getShownItem())) {
                    // Check what fragment is shown, replace if needed.
                    fullRSSContentFragment = FullRSSContentFragment.newInstance(item, url, selectedCategory);

                    // Execute a transaction, replacing any existing fragment
                    // with this one inside the frame.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();        
                    ft.replace(R.id.full_rss_content_pane, fullRSSContentFragment);
                    ft.commit();
                }
            } else {
                // Orientation is passed along so the content activity knows whether it was started
                // in landscape.
                boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                FullRSSContentActivity.startFullRSSContentActivity(getActivity(), adapter.getItem(index), url, isLandscape, selectedCategory);
            }
            ret = true;
        }

        return ret;
    }

    public static class LoadFullRSSListItems implements Runnable {
        private final SoftReference<FullRSSListFragment> fragmentSoftReference;

        public LoadFullRSSListItems(FullRSSListFragment fragment) {
            fragmentSoftReference = new SoftReference<FullRSSListFragment>(fragment);
        }

        @Override
        public void run() {
            FullRSSListFragment fragment = fragmentSoftReference.get();
            if (fragment != null) {
                fragment.loadItems();
            }
        }
    }

    /**
     * Runs on the loading thread; it reads `context` and `url`, and every UI change is posted to
     * `handler`.
     */
    private void loadItems() {
        FullRSSParser parser;
        Activity activity = getActivity();

        if (activity == null) {
            L.e(TAG, context.getString(R.string.log_context_is_null));
        } else {
            // This flag stays true only if parsing fails; an `IOException` thrown while saving
            // files arrives here as false, so the activity shows the error toast but is not
            // finished.
            boolean errorDownloadingContent = true;
            try {
                Storage storage = Storage.getStorage(context);
                parser = FullRSS.getFullRSSItems(context, url);
                final List<FullRSS> loadedFullRSS = parser.getFullRSSItems();

                // Remember whether the downloaded content is limited.
                if (parser.isLimited()) {
                    // A false state marks limited content. In the other branch,
                    // `deleteLimitedContentFromDisc` reads the old flag before it is overwritten
                    // with true, so this order matters.
                    ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.rss.full_rss_last_downloaded_state", false);
                } else {
                    // Remove previously stored limited content before saving the full content.
                    deleteLimitedContentFromDisc(context, storage);
                    ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.rss.full_rss_last_downloaded_state", true);
                }

                errorDownloadingContent = false;
                // The list is updated on the handler's thread before file saving starts, so items
                // appear while their files are still downloading.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatedItems(loadedFullRSS);
                        onItemsLoaded();
                        if (parser.isLimited()) {
                            Toast.makeText(context, R.string.limited_rss_content, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                saveRSSItemsToStorage(context, parser, storage);
            } catch (IOException e) {
                L.e(TAG, "IOException: " + e.getMessage(), e);
                closeActivityIfErrorDownloading(errorDownloadingContent, activity);
            }
        }
    }

    /**
     * Replaces the full list with the loaded items and reapplies the current category filter to
     * `items`.
     */
    private void updatedItems(List<FullRSS> loadedFullRSS) {
        // Find items which matches the current selected category.
        synchronized (items) {
            allItems.clear();
            allItems.addAll(loadedFullRSS);
            items.clear();
            updateListItems(allItems, items, selectedCategory);
        }
    }

    protected void createCategoryButtons() {
        // A `LinkedHashSet` keeps categories in first-seen order and drops duplicates; the
        // optional "all" entry is added first, so it appears at the top of the spinner.
        Set<String> categories = new LinkedHashSet<String>();

        if (getResources().getBoolean(R.bool.full_rss_category_should_include_all_as_category)) {
            categories.add(context.getString(R.string.category_spinner_first_item));
        }

        for (RSSListItem allItem : allItems) {
            categories.add(allItem.getCategory());
        }

        Spinner spinner = (Spinner) getActivity().findViewById(R.id.rss_category_spinner);
        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_spinner_item, categories.toArray());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(arrayAdapter);

        // The spinner is preselected only when a category is already chosen, for example one
        // restored from saved state.
        if (selectedCategory != null && selectedCategory.length() > 0) {
            spinner.setSelection(arrayAdapter.getPosition(selectedCategory));
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3) {
                // The first call happens when the listener is attached, so it is ignored.
                if (!spinnerInitialized) {
                    spinnerInitialized = true;
                } else {
                    // The selected spinner text becomes the category key that `updateListItems`
                    // compares against each item's category.
                    selectedCategory = adapterView.getSelectedItem().toString();
                    synchronized (items) {
                        items.clear();
                        updateListItems(allItems, items, selectedCategory);
                    }

                    selectedCategoryView = view;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void deleteLimitedContentFromDisc(Context context, Storage storage) {
        // Stored HTML is removed only when the previous download was marked as limited.
        if (!ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.rss.full_rss_last_downloaded_state")) {
            File path = storage.getFilename("rss");
            storage.deleteDirectory(path, "html");
        }
    }

    /**
     * Runs on the handler's thread after `updatedItems`, so `items` already reflects the new data
     * and the current filter.
     */
    private void onItemsLoaded() {
        if (getActivity() != null && getResources().getBoolean(R.bool.dynamic_rss_category_buttons)) {
            createCategoryButtons();
        }
        adapter.notifyDataSetChanged();
        setSpinnerState(false);

        // An explicitly requested item takes precedence over the saved position and is shown even
        // in single-pane mode, where showing it starts the content activity.
        if (initialItemSelection != null) {
            selectedPosition = getRSSListItemPosition(initialItemSelection);
            showDetails(selectedPosition);
            initialItemSelection = null;
        } else if (mDualPane) {
            showDetails(selectedPosition);
        }

        // The list scrolls to and checks the final position whether or not details were shown.
        getListView().smoothScrollToPosition(selectedPosition);
        getListView().setItemChecked(selectedPosition, true);
    }

    public void setInitialItem(RSSListItem item) {
        initialItemSelection = item;
    }

    public void updateItemSelection(RSSListItem item) {
        // Make sure the same item is always selected when list is reloaded.
        selectedPosition = getRSSListItemPosition(item);
        // Make sure everything is highlighted properly.
        getListView().smoothScrollToPosition(selectedPosition);
        getListView().setItemChecked(selectedPosition, true);
        if (mDualPane) {
            // Only show the details when the content pane is visible.
            showDetails(selectedPosition);
        }
    }

    /**
     * The error toast is always shown; the activity finishes only when errors are not ignored and
     * the failure happened before the content was parsed.
     */
    private void closeActivityIfErrorDownloading(final boolean errorDownloadingContent, final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.error_loading_full_rss, Toast.LENGTH_LONG).show();
                if (doNotIgnoreErrorDownloadingContent && errorDownloadingContent) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Any `IOException` here propagates to the catch block in `loadItems`.
     */
    private void saveRSSItemsToStorage(Context context, FullRSSParser parser, Storage storage) throws IOException {
        L.d(TAG, context.getString(R.string.log_start_saving_rss_content));
        List<FullRSS> items = parser.getFullRSSItems();
        for (FullRSS item : items) {
            String localURL = item.getLocalName(context);
            // Files that already exist are skipped, so a reload downloads only items not yet
            // stored.
            if (!storage.doesFileExists(localURL)) {
                InputStream in = URLHelper.getInputStream(item.getSource());
                storage.writeFile(in, localURL);
            }
        }
        L.d(TAG, context.getString(R.string.log_done_saving_rss_content));
    }

    /**
     * Utility method for updating list items on category change
     */
    private void updateListItems(List<RSSListItem> allItems, List<RSSListItem> items, String category) {

        // Example: with categories [A, B, A] in `allItems`, category "A" adds items 0 and 2;
        // category "C" matches nothing, so all three are added; an empty category also adds all
        // three.
        if (!"".equals(category)) {
            // we have a category filter
            boolean addAllItems = true;
            for (RSSListItem fullRSS : allItems) {
                if (category.equals(fullRSS.getCategory())) {
                    items.add(fullRSS);
                    addAllItems = false;
                }
            }
            if (addAllItems) {
                // no items matching the selected category
                items.addAll(allItems);
            }
        } else {
            items.addAll(allItems);
        }
    }

    /**
     * Finds the position of the RSSListItem in the "items" List
     * @param rssListItem the item to look up
     * @return its position, or the current selected position if it is not found
     */
    protected int getRSSListItemPosition(RSSListItem rssListItem) {

        // The current selection is the fallback result for a null item or an item with no match.
        int pos = selectedPosition;
        if (rssListItem == null) {
            // Keep the current selection when no item is given.
            return pos;
        }

        // Linear search by `equals` in the filtered list; the first match wins.
        for (int i = 0; i < items.size(); i++) {
            RSSListItem item = items.get(i);
            if (item.equals(rssListItem)) {
                pos = i;
                return pos;
            }
        }
        // Return the selectedposition if we couldn't find the rssListItem.
        return pos;
    }
}
