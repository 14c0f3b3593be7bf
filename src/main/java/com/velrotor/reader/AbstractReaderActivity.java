package com.velrotor.reader;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;

import com.velrotor.reader.fragments.helper.ArticleHelpers;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ReaderExceptionHandler;
import com.velrotor.reader.utilities.SpreadHelper;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *<p> This is the base activity for activities that share the reader menu.
 */
public abstract class AbstractReaderActivity extends AbstractServerActivity {

    private static final String TAG = AbstractReaderActivity.class.toString();

    /**
     * This determines what should happen if the activity is closed.
     */
    protected ActivityUtility.ActivityAction closeState = ActivityUtility.ActivityAction.FINISH;

    /**
     * This is used to determine if we are in landscape.
     */
    protected boolean inLandscape = false;

    protected boolean hasArticles = false;

    protected boolean hasSections = false;
    protected boolean hasTemplatePackage = false;

    protected List<Section> sections;

    // Keep track of fragments that have been attached
    private final List<WeakReference<Fragment>> fragmentList = new ArrayList<>();

    /**
     * Returns only fragments that are still reachable. Entries whose fragment was collected are
     * skipped, but they are never removed from fragmentList.
     */
    @Override
    protected List<Fragment> getFragments() {
                ArrayList<Fragment> fragments = new ArrayList<>();
                for ( WeakReference<Fragment> f : fragmentList) {
                    Fragment fragment = f.get();
                    if (fragment != null)
                        fragments.add(fragment);
                }
                return fragments;
    }

    /**
     * Start a spread view activity for the current catalog.
     *
     * @param item the menu item that requested the operation (can be null if called in another way).
     */
    public final void startSpreadActivity(MenuItem item) {
        // Check to see, if the application is set up to use the new spread setting
        if (getResources().getBoolean(R.bool.use_new_spread)) {
            // Create the intent and add the settings
            Intent spreadIntent = new Intent(this, PageActivity.class);
            spreadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            spreadIntent.putExtra("com.velrotor.reader.catalog", getCatalogID());
            spreadIntent.putExtra("extra_spread", getSpreadForPage(getCurrentPageNumber()));
            // Start the activity
            startActivity(spreadIntent);
        } else {
            SpreadActivity.startSpreadViewActivity(
                    this,
                    getCatalogID(),
                    getCurrentPageNumber(),
                    closeState,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * Creates a Spread object given a page
     *
     * @param page - the page to create the Spread object from
     * @return Spread - the Spread object containing page information
     */
    public static Spread getSpreadForPage(int page) {
        // A single-page spread: leftPage holds the page and rightPage -1 marks that there is no
        // right page.
        Spread spread = new Spread();
        spread.type = "page";
        spread.pages.leftPage = page;
        spread.pages.rightPage = -1;
        return spread;
    }

    /**
     * Start a dynamic activity for the current catalog.
     *
     * @param item the menu item that requested the operation (can be null if called in another way).
     */
    public final void startDynamicActivity(MenuItem item) {
        // Fallback spread index when there are no sections: the page number halved, so page 7
        // gives spread 3.
        int landscapeSpread = getCurrentPageNumber() / 2;
        if(sections != null && sections.size() > 0) {
            // Find the current spread for getting correct template
            SpreadHelper spreadHelper = new SpreadHelper(sections, null);
            // Forcing landscape makes the index count two-page spreads in any orientation, which
            // matches the fallback above.
            spreadHelper.setForceLandscape(true);
            landscapeSpread = spreadHelper.getSpreadForPage(getCurrentPageNumber());
        }
        Intent dynamicIntent = new Intent(this, DynamicActivity.class);
        dynamicIntent.putExtra("extra_customer", getCatalogID().getCustomer());
        dynamicIntent.putExtra("extra_catalog_id", getCatalogID().getCatalog());
        dynamicIntent.putExtra("extra_spread", landscapeSpread);
        dynamicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dynamicIntent);
        // closeState is applied only after the dynamic activity has been started, so the current
        // activity is not finished before the next one is launched.
        ActivityUtility.ActivityAction.fulfill(this, closeState);
    }


    /**
     * Start the activity which displays all the pages of the current catalog.
     *
     * @param item the menu item that requested the operation (can be null if called in another way).
     */
    public final void startPagesActivity(MenuItem item) {
        PagesActivity.startPagesActivity(this, getCatalogID(), getCurrentPageNumber(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, closeState);
    }

    /**
     * Starts the section view.
     *
     * @param item the menu item that requested the operation (can be null if called in another way).
     */
    public final void startSectionActivity(MenuItem item) {
        SectionActivity.startSectionActivity(this, getCatalogID(), getCurrentPageNumber(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, closeState);
    }

    /**
     * Starts the articles list for the current page. No closeState is passed, unlike the other
     * starters.
     */
    public final void startArticlesActivity(MenuItem item) {
        ArticlesActivity.startArticlesActivity(this, getCatalogID(), getCurrentPageNumber(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    abstract CatalogID getCatalogID();

    abstract int getCurrentPageNumber();

    abstract SearchResultSet getResultSet();

    @Override
    public void startSearch(MenuItem item) {
        // Opens the system search box through onSearchRequested, which attaches the catalog data.
        onSearchRequested();// The search icon is pressed.
    }

    /**
     * Start the activity which displays the archive search.
     *
     * @param item the menu item that requested the operation (can be null if called in another way).
     */
    public final void startArchiveSearchActivity(MenuItem item) {
        SearchActivity.startArchiveSearchActivity(this, getResultSet(), getCatalogID(), hasArticles);
    }

    /*
    Fallback for menu items without a specific action; only logs a warning.
     */
    public void onMenuItemClick(MenuItem item) {
        L.w(TAG, "Menu item selected without proper action");
    }

    /**
     * Hide busy icon, can be overridden.
     *
     * @param isBusy is busy icon visible.
     */
    @Override
    public void setSpinnerState(boolean isBusy) {
        // Do nothing here.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.running = true;
        // Set up exception handling.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ReaderExceptionHandler))
            ReaderExceptionHandler.setExceptionHandler(getApplicationContext());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Weak references keep this list from holding detached fragments in memory.
        fragmentList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onPause() {
        super.onPause();
        this.running = false;
    }

    /**
     * Set true in onCreate and false in onPause. While false, the background load skips the menu
     * refresh.
     */
    private volatile boolean running = true;

    @Override
    protected boolean isPageVisit() {
        return true;
    }

    /**
     * Hides the sections item if there are no sections and sets up the search view.
     *
     * @param menu Default parameter for overridden method.
     * @return Default return for signature.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem sectionsItem = menu.findItem(R.id.menu_sections);
        // hasSections is false until the background load in onAttachedToWindow finishes. Items
        // hidden here are re-evaluated in onPrepareOptionsMenu after invalidateOptionsMenu.
        if (sectionsItem != null && hasSections == false) {
            setMenuItemsVisibility(sectionsItem, false);
        }
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search_articles);
        if (canSetupSearchManager(searchMenuItem)) {
            setupSearchView(searchMenuItem);
        }
        return true;
    }

    /**
     * Controls the visibility of the buttons depending on if the catalog has articles or archives etc.
     *
     * @param menu Default argument for the signature.
     * @return Default return for signature.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem articleMenuItem = menu.findItem(R.id.menu_articles);
        MenuItem sectionMenuItem = menu.findItem(R.id.menu_sections);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search_articles);
        MenuItem archiveSearchMenuItem = menu.findItem(R.id.menu_archive_search);
        boolean archiveSearchEnabled = Application.getAppContext().getResources().getBoolean(R.bool.archive_search_enabled);

        // This is set if the database knows about articles.
        setMenuItemsVisibility(articleMenuItem, hasArticles);

        // This is set if the database knows about sections
        setMenuItemsVisibility(sectionMenuItem, hasSections);
        // If there are articles the search button is available.
        if (hasArticles) {
            // At most one of the two search items is visible. Article search wins when articles
            // exist. Archive search needs both the item and the archive_search_enabled flag.
            setMenuItemsVisibility(searchMenuItem, true);
            setMenuItemsVisibility(archiveSearchMenuItem, false);
        } else if (archiveSearchMenuItem != null && archiveSearchEnabled) {
            // If there are no articles the archive search is shown if an item is found.
            setMenuItemsVisibility(searchMenuItem, false);
            setMenuItemsVisibility(archiveSearchMenuItem, true);
        } else {
            // Neither are possible
            setMenuItemsVisibility(searchMenuItem, false);
            setMenuItemsVisibility(archiveSearchMenuItem, false);
        }

        // Dynamic catalog needs a template package and also have articles.
        MenuItem dynamicMenuItem = menu.findItem(R.id.menu_dynamic);
        // Both flags come from the background load, so the item stays hidden until that load
        // finishes.
        setMenuItemsVisibility(dynamicMenuItem, hasTemplatePackage && hasArticles);

        return true;
    }

    /**
     * Menu options selected
     *
     * @param featureId the panel of which the menu belongs.
     * @param item      the item selected.
     * @return if the selection was handled.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.menu_articles) {
            // A static flag, cleared so the articles screen is opened in its normal mode.
            ArticleHelpers.fullScreenMode = false;
            startArticlesActivity(item);
            handled = true;
        } else if (id == R.id.menu_pages) {
            startPagesActivity(item);
            handled = true;
        } else if (id == R.id.menu_search_articles) {
            startSearch(item); // Open the search box.
            handled = true;
        } else if (id == R.id.menu_sections) {
            startSectionActivity(item);
            handled = true;
        } else if (id == R.id.menu_archive_search) {
            startArchiveSearchActivity(item);
            handled = true;
        } else if (id == R.id.menu_spread) {
            startSpreadActivity(item);
            handled = true;
        } else if (id == R.id.menu_dynamic) {
            startDynamicActivity(item);
            handled = true;
         } else {
            // We did not find an item to handle. Let the super handle it instead.
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    /**
     * This activates and populates the search manager.
     *
     * @return The default return to satisfy the signature.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        appData.putSerializable("com.velrotor.reader.catalog", getCatalogID());
        appData.putSerializable("com.velrotor.reader.has_article", hasArticles);
        // appData travels with the search request so the searchable activity gets the catalog and
        // the articles flag. No initial query is given and global search is off.
        startSearch(null, false, appData, false);
        return true;
    }

    /**
     * Loads article, section and template package information in the background and refreshes the menu when it is available.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

        // The flags and sections are written on the background thread and read later on the UI
        // thread, in the menu callbacks and onPostExecute.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... arg) {

                DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(getApplicationContext());
                boolean hasData = false;
                CatalogID catalogID = getCatalogID();
                if (catalogID != null) {
                    hasArticles = helper.hasArticles(catalogID, null);
                    sections = helper.getSections(catalogID);
                    // A single section counts as no sections, the same as none or null.
                    hasSections = sections != null && sections.size() > 1;
                    hasTemplatePackage = helper.getTemplatePackage(catalogID.getCustomer(), catalogID.getFolderId()) != null;
                }

                // Also applies when catalogID is null and sections is left from an earlier load.
                if (sections != null && sections.size() < 2) { // If only one section - treat as no section
                    hasSections = false;
                }

                // Inform the calling thread if data has been loaded
                if (hasArticles || hasSections || hasTemplatePackage) {
                    hasData = true;
                }

                return hasData;
            }

            protected void onPostExecute(Boolean hasData) {
                // Update state and notify that data has been loaded
                if (hasData) {
                    // The menu is refreshed only while not paused. dataLoaded still runs for any
                    // data.
                    if (running) {
                        invalidateOptionsMenu();
                    }
                    dataLoaded();
                }
            }
        };
        task.execute();

    }

    /**
     * Convenience method to set the visible and enabled state of a menu item in one method.
     *
     * @param menuItem The menu item to set visibility for. This can be null
     * @param visible  Should the menu be visible and enabled (true) or invisible and disabled (false).
     */
    private void setMenuItemsVisibility(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setEnabled(visible);
            menuItem.setVisible(visible);
        }
    }

    /**
     * Set up the search view for later use.
     *
     * @param searchMenuItem The menu item that contains the search view.
     */
    private void setupSearchView(MenuItem searchMenuItem) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                startSearch(query);
                // Clear and collapse the view so it opens empty next time. Returning true keeps
                // SearchView from firing its own search intent as well.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false lets SearchView apply its default handling, such as suggestions, while
                // typing.
                return false;
            }
        });
    }

    /**
     * Start a search in the current catalog and store the query as a recent suggestion.
     *
     * @param query The search query
     */
    private void startSearch(String query) {
        CatalogID catalogID = getCatalogID();

        Intent intent = new Intent(AbstractReaderActivity.this, SearchActivity.class);
        intent.putExtra("com.velrotor.reader.catalog", catalogID);
        intent.putExtra("com.velrotor.reader.has_article", hasArticles);
        intent.putExtra("com.velrotor.reader.query", query);
        startActivity(intent);

        // Mode 1 must match the mode the suggestions provider was set up with, or queries are
        // stored in a form it cannot read back.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, ArticleHistorySuggestionsProvider.AUTHORITY, 1);
        suggestions.saveRecentQuery(query, null);
    }

    /**
     * Make sure we can set up the search manager.
     *
     * @param searchMenuItem The menu item we are working on.
     * @return if the menu item has a SearchView.
     */
    private boolean canSetupSearchManager(MenuItem searchMenuItem) {
        // instanceof is false for a null action view, so a menu item without a SearchView is
        // rejected here.
        return searchMenuItem != null && searchMenuItem.getActionView() instanceof SearchView;
    }

    /**
     * Called when data has been loaded so sub classes can react to it.
     */
    protected void dataLoaded() {
        // Can be overridden.
    }

    /**
     * A SoftReference lets the activity be collected while the listener is still attached. Once it
     * is cleared, clicks are ignored.
     */
    static protected class StartOnSearchViewClickListener implements View.OnClickListener {
        private final SoftReference<AbstractReaderActivity> activitySoftReference;

        public StartOnSearchViewClickListener(AbstractReaderActivity context) {
            activitySoftReference = new SoftReference<>(context);
        }

        @Override
        public void onClick(View v) {
            final AbstractReaderActivity activity = activitySoftReference.get();
            if (activity != null) {
                activity.onSearchRequested();
            }
        }
    }

    static protected class StartOnArticlesViewClickListener implements View.OnClickListener {
        private final SoftReference<AbstractReaderActivity> activitySoftReference;

        public StartOnArticlesViewClickListener(AbstractReaderActivity context) {
            activitySoftReference = new SoftReference<>(context);
        }

        @Override
        public void onClick(View v) {
            final AbstractReaderActivity activity = activitySoftReference.get();
            if (activity != null) {
                activity.startArticlesActivity(null);
            }
        }
    }

    static protected class StartOnPagesViewClickListener implements View.OnClickListener {
        private final SoftReference<AbstractReaderActivity> activitySoftReference;

        public StartOnPagesViewClickListener(AbstractReaderActivity context) {
            activitySoftReference = new SoftReference<>(context);
        }

        @Override
        public void onClick(View v) {
            final AbstractReaderActivity activity = activitySoftReference.get();
            if (activity != null) {
                activity.startPagesActivity(null);
            }
        }
    }

    static protected class StartOnSectionsViewClickListener implements View.OnClickListener {
        private final SoftReference<AbstractReaderActivity> activitySoftReference;

        public StartOnSectionsViewClickListener(AbstractReaderActivity context) {
            activitySoftReference = new SoftReference<>(context);
        }

        @Override
        public void onClick(View v) {
            final AbstractReaderActivity activity = activitySoftReference.get();
            if (activity != null) {
                activity.startSectionActivity(null);
            }
        }
    }
}
