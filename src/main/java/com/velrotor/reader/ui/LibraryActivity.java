/*
 * Shows the library screen: it loads full-content catalogs from the database on a background task
 * and swaps a list fragment or a search fragment into one placeholder. It also runs a deleting
 * mode that has its own sliding toolbar. A state value kept in LibraryViewModel (normal,
 * searching, deleting, locked deleting) decides what back presses do, and setStateOfLibrary pushes
 * each change to the fragment, the deleting toolbar and the view model together. Search text of
 * three or more characters starts a local search task, and its results land in the view model for
 * the search fragment to show. Adapter callbacks re-read a catalog before opening it, or delete
 * the selected catalogs through DownloadManager, and onCreate must create the view model before
 * setupViews and the listeners, which all read it.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibrarySearchFragment;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the library adapter's callback target for opening, deleting, spinner and state changes,
 * and listens to the back stack to switch the toolbar's navigation icon.
 */
public class LibraryActivity extends BaseActivity implements LibraryItemAdapter.LibraryCallBackInterface, FragmentManager.OnBackStackChangedListener {
    private static final String TAG = LibraryActivity.class.getSimpleName();

    /**
     * Intent extra holding a message; onCreate shows it in a dialog and then removes the extra, so
     * later reads of the same intent find no message.
     */
    public static final String INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY = "com.velrotor.areader.info.message.to.display.in.kiosk";

    /**
     * Tag and back stack name of the search fragment; setupViews looks it up by an identical
     * literal string, so the two must stay equal.
     */
    private final String SEARCH_FRAGMENT_TAG = "com.velrotor.areader.SEARCH_FRAGMENT_TAG";

    /**
     * Tag of the library fragment; setupViews also looks it up by an identical literal string, so
     * changing one without the other loses the restored fragment.
     */
    private final String LIBRARY_FRAGMENT_TAG = "com.velrotor.areader.LIBRARY_FRAGMENT_TAG";

    /**
     * Ordering and selection strings handed to getCatalogs in loadData: newest published first,
     * and only rows whose partialcontent is the name of PartialContent.Full.
     */
    private static final String ORDER_BY_PUBLISHED_DESC = "published DESC";
    private static final String SELECT_FULL_CONTENT = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";

    /**
     * Set when a search task finishes and read by the focus listener, which reports it once and
     * resets it to null, so each completed query is tracked at most once.
     */
    private String mLastQuery;
    private Toolbar mNormalToolbar;
    private Toolbar mToolbarOfDeletingState;

    private LibraryViewModel mViewModel;
    private DrawerLayout mDrawerLayout;
    private LibraryFragment mLibraryFragment;
    private LibrarySearchFragment mSearchFragment;
    /**
     * Current search task; a new query cancels it while it is pending or running, and it is also
     * handed to SearchHelper.searchLocal from its own background step.
     */
    private AsyncTask<Void, Void, ArrayList<Article>> mSearchTask;
    /**
     * Kept so a new loadData call and onDestroy can cancel a pending load; a cancelled AsyncTask
     * gets onCancelled instead of onPostExecute.
     */
    private AsyncTask<Void, Void, Void> mLoadTask;
    private ProgressBar mProgressbar;

    private SearchView mSearchView;

    /**
     * Auto-delete preference as last seen; onResume compares it with the current preference value
     * to notice a change made while away from this screen.
     */
    private String mPreviousAutoDeleteValue = ReaderPreferenceUtilities.getPreferencesString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value));

    /**
     * - Normal is active when the library is idle.
     * - Searching is active when the user enters a search query
     * - Deleting is active when the toolbar is displaying and selecting in progress.
     * - LockedDeletion is active when the deleting progress has started. Only allowed when in deleting
     */
    public enum StateOfLibrary {
        NORMAL,
        SEARCHING,
        DELETING,
        LOCKED_DELETING
    }

    /**
     * Leaves searching: collapses the search view only when asked, and restores the title and
     * NORMAL state. A null query (unlike the empty string set when search opens) tells setupViews
     * after recreation that no search was active, and popping the back stack brings the library
     * fragment back.
     */
    private void goBackToNormalLibraryState(boolean isSearching) {
        if (isSearching) {
            mSearchView.onActionViewCollapsed();
        }
        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));
        setStateOfLibrary(StateOfLibrary.NORMAL);
        mSearchView.setQuery("", false);
        mViewModel.setSearchQuery(null);
        mSearchFragment = null;
        getSupportFragmentManager().popBackStack();
    }

    private void loadData() {

        // Only one load runs at a time; the older one is cancelled without interruption, so its
        // fragment transaction never happens.
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        mLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a worker thread; the view model lists are cleared and refilled in place
                // rather than replaced.
                final DatabaseHelper db = DatabaseHelper.getDatabaseHelper();

                mViewModel.getCatalogs().clear();
                mViewModel.getCatalogs().addAll(db.getCatalogs(null, ORDER_BY_PUBLISHED_DESC, SELECT_FULL_CONTENT));

                // Mobile edition only: builds a cover map keyed by catalog database ID, using each
                // catalog's top-priority article and its first image.
                if (Application.isMobileEdition()) {
                    mViewModel.getTopStories().clear();
                    // for each catalog update the cover data
                    for (Catalog catalog : mViewModel.getCatalogs()) {
                        final Article article = DatabaseHelper.getDatabaseHelper().getTopPriorityArticleWithImage(catalog);
                        // An article qualifies only with at least one image and a non-empty title;
                        // any qualifying article also marks the library as having articles.
                        if (article != null && article.getImages().size() > 0 && !TextUtils.isEmpty(article.getTitle())) {
                            mViewModel.getTopStories().put(
                                    catalog.getDatabaseID(),
                                    new TopStoryCoverData(
                                            article.getCustomer(),
                                            article.getCatalogNumber(),
                                            article.getRefID(),
                                            article.getTitle(),
                                            article.getImages().get(0)));
                            mViewModel.setHasArticles(true);
                        }
                    }
                }

                // If no cover set the flag (always the case outside the mobile edition), a
                // per-catalog database check decides it instead.
                if (!mViewModel.getHasArticles()) {
                    updateHasArticles(mViewModel.getCatalogs());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                // Skips UI work when the task was cancelled or the activity is going away, so no
                // fragment transaction runs against a finishing or destroyed activity.
                if (this.isCancelled() || LibraryActivity.this.isFinishing() || LibraryActivity.this.isDestroyed()) {
                    return;
                }
                // Each load replaces the placeholder with a fresh LibraryFragment, without a back
                // stack entry, so back never returns to an older list.
                mLibraryFragment = LibraryFragment.newInstance();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.library_fragment_placeholder, mLibraryFragment, LIBRARY_FRAGMENT_TAG);
                fragmentTransaction.commit();
                // The search view is hidden when there is nothing to search; the spinner started
                // elsewhere is turned off here.
                if (mViewModel.getHasArticles()) {
                    mSearchView.setVisibility(View.VISIBLE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                }
                setSpinnerState(false);
            }
        };
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty title hides the title text and lets the search view fill the toolbar width;
     * otherwise the search view wraps its content beside the title.
     */
    private void setToolbarTitle(String title) {
        TextView libraryTitle = (TextView) mNormalToolbar.findViewById(R.id.library_toolbar_title);
        libraryTitle.setText(title);
        if (TextUtils.isEmpty(title)) {
            libraryTitle.setVisibility(View.GONE);
            mSearchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            libraryTitle.setVisibility(View.VISIBLE);
            mSearchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setupSearchListener() {
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening search clears the title and sets the query to an empty string; being
                // non-null, it marks search as open for setupViews after recreation.
                setToolbarTitle("");
                mSearchView.setQueryHint(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.search_in_library));
                mViewModel.setSearchQuery("");

                // The search fragment is reused if one exists, and the back stack entry lets back
                // or up pop back to the library list, which onBackStackChanged answers with the up
                // arrow.
                if (mSearchFragment == null) {
                    mSearchFragment = LibrarySearchFragment.newInstance();
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.library_fragment_placeholder, mSearchFragment, SEARCH_FRAGMENT_TAG);
                fragmentTransaction.addToBackStack(SEARCH_FRAGMENT_TAG);
                fragmentTransaction.commit();

                setStateOfLibrary(StateOfLibrary.SEARCHING);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true tells SearchView the close is handled, so it neither clears the
                // text nor collapses by itself; only the stored query is reset.
                mViewModel.setSearchQuery("");
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard by clearing focus; the search itself is
                // driven by text changes.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {

                // The query is mirrored into the view model only while a search fragment exists.
                if (mSearchFragment != null) {
                    mViewModel.setSearchQuery(query);
                }
                // Searches need at least three characters: "ab" starts nothing, and "abc" shows
                // the spinner and starts a task. Shorter text while SEARCHING clears earlier
                // results from the view.
                if (query.length() >= 3) {

                    setSpinnerState(true);

                    // Cancelling the older task means its onPostExecute never runs, so results for
                    // "abc" can't overwrite newer results for "abcd".
                    if (mSearchTask != null && (mSearchTask.getStatus() == AsyncTask.Status.RUNNING || mSearchTask.getStatus() == AsyncTask.Status.PENDING)) {
                        mSearchTask.cancel(true);
                    }

                    mSearchTask = new AsyncTask<Void, Void, ArrayList<Article>>() {
                        @Override
                        protected ArrayList<Article> doInBackground(Void... voids) {
                            // Before a library fragment has been created or found, the search
                            // returns an empty list instead of reading catalogs.
                            if (mLibraryFragment != null) {
                                return SearchHelper.searchLocal(mViewModel.getCatalogs(), query, mSearchTask);
                            } else {
                                return new ArrayList<>();
                            }
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Article> articles) {
                            // Results are replaced in place and the fragment is told to refresh;
                            // the query is remembered for tracking and the spinner is hidden.
                            mViewModel.getSearchResults().clear();
                            mViewModel.getSearchResults().addAll(articles);

                            if (mSearchFragment != null) {
                                mSearchFragment.updateSearchResults();
                            }
                            mLastQuery = query;

                            setSpinnerState(false);
                        }
                    };
                    mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Returning true marks the change as handled when a search started; otherwise
                    // false leaves default handling in place.
                    return true;
                } else if (mViewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
                    mViewModel.getSearchResults().clear();
                    mSearchFragment.removeSearchResultsFromView();
                }
                return false;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focusIn) {
                // On focus loss, the last completed query is reported once with its result count.
                if (!focusIn && mLastQuery != null) {
                    TrackingUtilities.INSTANCE.trackSearch(null, mLastQuery, AbstractTracker.Action.Local, mViewModel.getSearchResults().size());
                    mLastQuery = null;
                }
            }
        });
    }

    private void setupViews() {
        // After recreation the fragment manager restores fragments by tag and the view model
        // survives, so a found library fragment means no database reload is needed.
        mLibraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.LIBRARY_FRAGMENT_TAG");
        if (mLibraryFragment != null) {
            // A non-null stored query means search was open: the search fragment, expanded view,
            // query text and empty title are restored.
            if (mViewModel.getSearchQuery() != null) {
                mSearchFragment = (LibrarySearchFragment) getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.SEARCH_FRAGMENT_TAG");
                mSearchView.onActionViewExpanded();
                mSearchView.setQuery(mViewModel.getSearchQuery(), false);
                setStateOfLibrary(StateOfLibrary.SEARCHING);
                setToolbarTitle("");
            }
            // Reapplying the stored state brings the fragment's deleting mode and the deleting
            // toolbar back into line with the view model.
            setStateOfLibrary(mViewModel.getStateOfLibrary());
            mSearchView.setVisibility(mViewModel.getHasArticles() ? View.VISIBLE : View.GONE);
            setSpinnerState(false);
        } else {
            // With no restored fragment, catalogs are loaded from the database, and that load
            // creates the library fragment.
            loadData();
        }
    }

    public static void start(Activity context, Intent intent) {
        // Starts a new LibraryActivity from the given activity; the new intent carries no extras.
        context.startActivity(new Intent(context, LibraryActivity.class));
    }

    private void updateHasArticles(List<Catalog> catalogList) {
        // Resets the flag first, then sets it on the first catalog with articles and stops; an
        // empty list leaves it false.
        mViewModel.setHasArticles(false);
        for (Catalog catalog : catalogList) {
            if (DatabaseHelper.getDatabaseHelper().hasArticles(catalog, null)) {
                mViewModel.setHasArticles(true);
                break;
            }
        }
    }

    public void clearSearchViewFocus() {
        // Null-checked because mSearchView is only bound in onCreate.
        if (null != mSearchView) {
            mSearchView.clearFocus();
        }
    }

    @Override
    public void deleteListOfSelectedCatalogs(final ArrayList<Catalog> catalogsToBeDeleted) {
        // Deletes on a worker thread, one catalog at a time: a failed delete is only logged and
        // the loop goes on, while each success is tracked.
        AsyncTask<List<Catalog>, Void, Void> deleteCatalogs = new AsyncTask<List<Catalog>, Void, Void>() {
            @Override
            protected Void doInBackground(List<Catalog>... params) {
                DownloadManager aDownloadManager = new DownloadManager();
                for (Catalog catalog : params[0]) {

                    boolean isDeleteCatalogSuccess = aDownloadManager.deleteDownload(catalog);
                    if (!isDeleteCatalogSuccess) {
                        L.d(TAG, getApplicationContext().getString(R.string.error_deleting_catalog, catalog.getTitle()));
                    } else {
                        TrackingUtilities.INSTANCE.trackDeletePublication(catalog, false);
                    }
                }
                // Notifications are removed for the whole list, failures included, before the
                // articles flag is recomputed.
                NotificationHelper.removeNotification(params[0]);
                if (mLibraryFragment != null) {
                    updateHasArticles(mViewModel.getCatalogs());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                // The delete button showed the spinner and locked orientation; this step undoes
                // both and returns to NORMAL unless the activity is already destroyed.
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                setSpinnerState(false);
                // When no catalogs remain, the fragment shows its watermark overlay and the
                // options menu is rebuilt.
                if (mLibraryFragment != null && mViewModel.getCatalogs().size() == 0) {
                    mLibraryFragment.toggleWaterMarkOverlay(true);
                    invalidateOptionsMenu();
                }
                mSearchView.setVisibility(mViewModel.getHasArticles() ? View.VISIBLE : View.GONE);
                setStateOfLibrary(StateOfLibrary.NORMAL);
                allowOrientationChanges();
            }
        };
        deleteCatalogs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogsToBeDeleted);
    }

    public StateOfLibrary getStateOfLibrary() {
        return mViewModel.getStateOfLibrary();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search or either deleting state, and only from NORMAL does it take the
        // default action; the transition animation is disabled on every path.
        if (mViewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
            goBackToNormalLibraryState(true);
        } else if (mViewModel.getStateOfLibrary() == StateOfLibrary.DELETING ||
                mViewModel.getStateOfLibrary() == StateOfLibrary.LOCKED_DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackStackChanged() {
        // An up arrow is shown while a back stack entry exists (search open), otherwise the drawer
        // icon.
        setupUpNavigation(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        overridePendingTransition(0, 0);
        mProgressbar = (ProgressBar) findViewById(R.id.library_progress_bar);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) findViewById(R.id.search_button_library);
        // Links the search view to this activity's searchable configuration from SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mNormalToolbar = getActionBarToolbar();
        mToolbarOfDeletingState = (Toolbar) findViewById(R.id.toolbar_library_delete);

        final ImageButton doneWithDeleting = (ImageButton) findViewById(R.id.library_done_with_edit);
        final ImageButton deleteButton = (ImageButton) findViewById(R.id.library_delete_icon);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));

        // Leaving deleting mode by the done button returns to NORMAL without deleting.
        doneWithDeleting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStateOfLibrary(StateOfLibrary.NORMAL);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner and locks orientation before the fragment deletes;
                // deleteListOfSelectedCatalogs undoes both when it finishes.
                setSpinnerState(true);
                disableOrientationChanges();
                mLibraryFragment.deleteSelectedCatalogs();
            }
        });

        // Must come before setupViews and the listeners, which all read the view model.
        mViewModel = new ViewModelProvider(this).get(LibraryViewModel.class);

        setupViews();
        // Registered after setupViews; onPostCreate applies the initial icon.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        setupSearchListener();
        // The info message is shown once, and the extra is removed so later reads of this intent
        // find no message.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY)) {
            showInfoMessage(getIntent().getStringExtra(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY));
            getIntent().removeExtra(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY);
        }

        // start the download service
        final DownloadManager downloadManager = new DownloadManager();
        // The download service is started on each creation of this activity.
        downloadManager.startService();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending load so its fragment transaction doesn't run after destruction.
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }

        super.onDestroy();
    }

    @Override
    public void onNoItemsSelectedToDelete() {
        // Only DELETING falls back to NORMAL when the selection empties; LOCKED_DELETING is left
        // as it is.
        if (mViewModel.getStateOfLibrary() == StateOfLibrary.DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearSearchViewFocus();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the navigation icon matching the back stack as restored when the activity
        // starts.
        onBackStackChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("Library");
        String autoDeleteValue = ReaderPreferenceUtilities.getPreferencesString("auto_delete", appResources.getString(R.string.auto_delete_default_value));
        // When the auto-delete preference changed, the list is refreshed and the new value
        // remembered. If the fragment is still null, the old value stays, so a later resume picks
        // the change up.
        if (!mPreviousAutoDeleteValue.equals(autoDeleteValue) && mLibraryFragment != null) {
            mLibraryFragment.notifyDataSetChanged();
            autoDeleteValue = ReaderPreferenceUtilities.getPreferencesString("auto_delete", appResources.getString(R.string.auto_delete_default_value));
            mPreviousAutoDeleteValue = autoDeleteValue;
        }
    }

    @Override
    public void openArticle(Catalog catalog, final String articleRefId) {
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... voids) {
                // The catalog is re-read by customer and catalog number so the article opens from
                // current database data.
                return DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
            }

            @Override
            protected void onPostExecute(final Catalog dbCatalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                // A catalog missing from the database shows a toast and reloads the list, since
                // the shown list may be stale.
                if (dbCatalog == null) {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                    return;
                }

                final Intent dynamicArticleIntent = LibraryCoverImageCardHelper.getDynamicArticleIntent(LibraryActivity.this, dbCatalog.getCustomer(), dbCatalog.getCatalog(), articleRefId);
                startActivity(dynamicArticleIntent);
            }
        }.execute();
    }

    @Override
    @SuppressLint("NewApi")
    public void openSpreadWithTransition(final Catalog catalog, ImageView coverImageView) {
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... voids) {
                // The same database re-read as in openArticle, so the spread gets the stored
                // catalog rather than the adapter's copy.
                return DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
            }

            @Override
            protected void onPostExecute(Catalog dbCatalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (dbCatalog == null) {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                    return;
                }

                Intent intent = new Intent(LibraryActivity.this, SpreadActivity.class);
                // The spread receives the catalog and this class's name as extras and is started
                // with request code 0.
                intent.putExtra("com.velrotor.reader.catalog", dbCatalog);
                intent.putExtra("com.velrotor.reader.class_name", LibraryActivity.class.toString());

                startActivityForResult(intent, 0);
            }
        }.execute();
    }

    @Override
    public void setSpinnerState(boolean enabled) {
        mProgressbar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStateOfLibrary(StateOfLibrary state) {
        // Keeps the deleting mode of the activity and the fragment in sync
        if (mLibraryFragment != null) {
            // DELETING and LOCKED_DELETING both count as deleting mode for the fragment and the
            // toolbar.
            mLibraryFragment.setDeletingMode(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        }
        showDeletingModeToolbar(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        mViewModel.setStateOfLibrary(state);
    }

    /**
     * Sets the toolbar navigation icon and its click behaviour
     *
     * @param showUpNavigation {@code true} if showing up navigation icon, {@code false} otherwise
     */
    protected void setupUpNavigation(boolean showUpNavigation) {
        // Up returns from search to the normal library state; otherwise the icon opens the
        // navigation drawer at the start edge.
        if (showUpNavigation) {
            mNormalToolbar.setNavigationIcon(R.drawable.ic_menu_up);
            mNormalToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackToNormalLibraryState(true);
                }

            });
        } else {
            mNormalToolbar.setNavigationIcon(R.drawable.ic_drawer);
            mNormalToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    public void showDeletingModeToolbar(final boolean show) {
        if (show) {
            // INVISIBLE is the hidden state: showing slides the toolbar from minus its height to
            // zero over 250 ms, e.g. -56 to 0 for a 56 pixel bar. It becomes visible as the slide
            // starts, and a toolbar already visible is left as is.
            if (mToolbarOfDeletingState.getVisibility() == View.INVISIBLE) {
                ValueAnimator animator = ValueAnimator.ofFloat(-mToolbarOfDeletingState.getHeight(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mToolbarOfDeletingState.setTranslationY((float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mToolbarOfDeletingState.setVisibility(View.VISIBLE);
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        } else {
            // Hiding slides the other way and sets INVISIBLE only when the slide ends, so the bar
            // stays drawn while it moves out.
            if (mToolbarOfDeletingState.getVisibility() == View.VISIBLE) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, -mToolbarOfDeletingState.getHeight());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mToolbarOfDeletingState.setTranslationY((float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mToolbarOfDeletingState.setVisibility(View.INVISIBLE);
                    }
                });
                animator.setDuration(250);
                animator.start();
            }
        }
    }

    public void showInfoMessage(String message) {
        // A cancellable dialog whose single OK button just dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(appResources.getString(R.string.info))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected String getSelfNavDrawerItem() {
        // Key naming this screen's navigation drawer item.
        return "nav_drawer_item_library";
    }
}
