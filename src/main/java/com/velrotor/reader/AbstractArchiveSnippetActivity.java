/*
 * An activity base that finds out once whether billing is supported and keeps that answer when the
 * activity is recreated. It opens a catalog at the page of an archive search hit. Before opening,
 * the search results are narrowed to the hits from the chosen item's catalog and customer. If the
 * intent carries no catalog id, the catalog is downloaded on a worker thread and a flag is set.
 * After that, spinner updates finish an ArchiveSnippetActivity. Otherwise a page or spread
 * activity is started straight away, depending on a resource flag.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.velrotor.reader.billing.utilities.BillingSupportedCallback;
import com.velrotor.reader.billing.utilities.CheckBillingSupported;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class AbstractArchiveSnippetActivity extends AbstractServerActivity implements BillingSupportedCallback {

    private static final String TAG = AbstractArchiveSnippetActivity.class.toString();

    /**
     * Downloads the provisional catalog for one search hit off the UI thread, then hands it to
     * DownloaderService with the filtered results and the hit's page.
     */
    private static class StartDownloadCatalog implements Runnable {

        private final boolean billingSupported;
        private final ArchiveSearchResult item;
        /**
         * A soft reference lets the activity be reclaimed while the download runs. run() then does
         * nothing if the activity is already gone.
         */
        private final SoftReference<AbstractServerActivity> activitySoftReference;
        private final ArchiveSearchResultSet results;

        public StartDownloadCatalog(AbstractServerActivity activity, ArchiveSearchResult item, boolean billingSupported, ArchiveSearchResultSet results) {
            this.activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
            this.item = item;
            this.billingSupported = billingSupported;
            this.results = results;

        }

        @Override
        public void run() {
            final AbstractServerActivity activity = activitySoftReference.get();
            if (activity != null) {
                try {
                    // Both the lookup and the download may throw. An IOException logs and shows a
                    // login error toast, while a JSONException is only logged, so the user sees no
                    // message.
                    Provisional provisional = Provisional.getProvisional(activity, item.getCustomer(), item.getCatalog());
                    DownloaderService.downloadProvisional(activity, provisional, billingSupported, item.getPage(), false, true, results);
                } catch (IOException e) {
                    L.w(TAG, activity.getString(R.string.log_debug_io_exception_caught));
                    // The toast is posted through the activity's handler so it is not built on
                    // this worker thread.
                    activity.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.error_logging_in),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (JSONException e) {
                    L.w(TAG, activity.getString(R.string.log_error_json_exception, e.getMessage()));
                }
            }
        }
    }

    /**
     * Starts false and is filled either by the billing check callback or from saved state.
     */
    protected boolean billingSupported = false;
    /**
     * Set only on the download path of openCatalogWithSearchResults and read by setSpinnerState.
     */
    private boolean startedDownloadCatalog = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtility.addIndeterminateProgress(this);

        // The billing check runs in the background only on first creation and reports back through
        // setBillingSupported. On recreation, the value comes from the intent or saved state,
        // defaulting to false.
        if (savedInstanceState == null) {
            new Thread(new CheckBillingSupported(this, this)).start();
        } else {
            billingSupported = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.billing_supported", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This key must match the one read in onCreate, or the value is lost on recreation.
        outState.putBoolean("com.velrotor.reader.billing_supported", billingSupported);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // Returning false keeps this activity from showing an options menu.
        return false;
    }

    @Override
    public void setBillingSupported(boolean billingSupported) {
        super.setBillingSupported(billingSupported);
        // Keeps a local copy so it can be passed into a later download.
        this.billingSupported = billingSupported;
    }

    @Override
    public void setSpinnerState(boolean visible) {
        ActivityUtility.setProgressBarVisibility(this, visible);
        // The call at the start of openCatalogWithSearchResults runs before the flag is set. So
        // only later spinner updates, after a download has started, close an
        // ArchiveSnippetActivity.
        if (startedDownloadCatalog) {
            if (this instanceof ArchiveSnippetActivity) {
                finish();
            }
        }
    }

    public void openCatalogWithSearchResults(ArchiveSearchResultSet results, ArchiveSearchResult item) {
        setSpinnerState(true);
        ArchiveSearchResultSet list = getSearchArchiveSearchResultsForCatalog(results, item);
        // No saved-state bundle is passed, so the catalog id comes from the intent extras only.
        CatalogID catalogID = (CatalogID) ActivityUtility.get(getIntent(), null, "com.velrotor.reader.catalog");

        if (catalogID == null) {
            // The flag is set after the thread starts. Spinner updates from then on finish an
            // ArchiveSnippetActivity.
            new Thread(new StartDownloadCatalog(this, item, billingSupported, list)).start();
            startedDownloadCatalog = true;
        } else {
            if(getResources().getBoolean(R.bool.use_new_spread)) {
              Intent intent = new Intent(getApplicationContext(), PageActivity.class);
              // REORDER_TO_FRONT brings a running PageActivity forward instead of stacking a new
              // one.
              intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              intent.putExtra("com.velrotor.reader.catalog", catalogID);
              int startPage = item.getPage();
              Spread spread = getSpreadForPage(startPage);
              intent.putExtra("extra_spread", spread);
              intent.putExtra("com.velrotor.reader.search_result_set", list);
              startActivity(intent);
            }
            else {
                SpreadActivity.startSpreadViewActivity(this, catalogID, item.getPage(), ActivityUtility.ActivityAction.FINISH, "", list, null);
            }
        }
    }

    /**
     * Builds a one-page spread. For example, page 7 gives leftPage 7 and rightPage -1.
     */
    protected Spread getSpreadForPage(int startPage) {
        Spread spread = new Spread();
        spread.type = "page";
        spread.pages.leftPage = startPage;
        spread.pages.rightPage = -1;
        return spread;
    }

    private ArchiveSearchResultSet getSearchArchiveSearchResultsForCatalog(ArchiveSearchResultSet result, ArchiveSearchResult item) {
        List<ArchiveSearchResult> searchResultList = new ArrayList<ArchiveSearchResult>();
        List<SearchResult> searchResults = result.getSearchResults();

        for (SearchResult searchResult : searchResults) {
            // A hit is kept only when both its catalog and its customer match the chosen item.
            // Each kept hit is cast to ArchiveSearchResult.
            if (item.getCatalog() == searchResult.getCatalog()
                    && item.getCustomer().equals(searchResult.getCustomer())) {
                searchResultList.add((ArchiveSearchResult) searchResult);
            }
        }
        // Offset, rows and query are copied from the original set, while the count becomes the
        // filtered size. For example, 10 hits with 3 matching gives a count of 3.
        ArchiveSearchResultSet returnSet = new ArchiveSearchResultSet(result.getOffset(), searchResultList.size(), result.getRows(), searchResultList);
        returnSet.setQuery(result.getQuery());
        return returnSet;
    }

}
