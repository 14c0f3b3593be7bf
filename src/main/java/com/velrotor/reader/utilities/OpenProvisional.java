/*
 * Decides what happens when a provisional is opened, then acts on it. It resolves the Provisional
 * from the image container and checks for local page files and a catalog row in the database. From
 * that it either starts a download, offers a re-download dialog, opens the reader, asks about
 * downloading over the current connection, or shows a toast. The activity and callback are held
 * through soft references, so run does nothing once the activity is gone. Every dialog, toast and
 * spinner change is posted to the activity's handler, so run can execute on a thread other than
 * the UI thread. The download preferences are read once, in the constructor.
 */
package com.velrotor.reader.utilities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.fragments.dialogs.CheckboxFragmentDialog;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.lang.ref.SoftReference;

public class OpenProvisional implements Runnable {
    /**
     * If this is cleared before run executes, run returns without doing anything.
     */
    private final SoftReference<AbstractServerActivity> activitySoftReference;

    public final ImageContainer imageContainer;

    public final int requestedStartPage;

    private final SoftReference<OpenProvisionalCallback> handleClickCallbackSoftReference;

    private final boolean openOnSuccess;

    /**
     * This default applies only when the preference is absent, because the constructor overwrites
     * it.
     */
    private boolean downloadOnMobileNetwork = false;

    private boolean showDialog = true;

    /**
     * This is the same object as the activity passed to the constructor. It is used for resources,
     * the database, preferences and starting activities.
     */
    private Context context;

    public final String articleRefID;

    public OpenProvisional(final AbstractServerActivity activity, final OpenProvisionalCallback openProvisionalCallback, final ImageContainer imageContainer, final int requestedStartPage, final boolean openOnSuccess,
            final String articleRefID) {

        activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
        handleClickCallbackSoftReference = new SoftReference<OpenProvisionalCallback>(openProvisionalCallback);
        this.imageContainer = imageContainer;
        this.requestedStartPage = requestedStartPage;
        this.openOnSuccess = openOnSuccess;
        this.articleRefID = articleRefID;
        context = activity;
        // Preferences are read only here, so choices saved after construction do not affect this
        // instance.
        extractDownloadOptions(context);
    }

    public OpenProvisional(final AbstractServerActivity activity, final OpenProvisionalCallback openProvisionalCallback, final ImageContainer imageContainer) {
        // The defaults are start page 1, open after a successful download, and no article
        // reference.
        this(activity, openProvisionalCallback, imageContainer, 1, true, null);
    }

    /**
     * Get the default values from shared preferences that corresponds to the popup check boxes.
     * 
     * @param context The context used to retrieve the values.
     */
    private void extractDownloadOptions(Context context) {
        // Each missing key keeps its field default: the dialog is shown and downloading on the
        // mobile network is off.
        SharedPreferences sharedPreferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        showDialog = sharedPreferences.getBoolean("see_mobile_network_dialog", showDialog);
        downloadOnMobileNetwork = sharedPreferences.getBoolean("download_on_mobile_network", downloadOnMobileNetwork);
    }

    @Override
    public void run() {
        AbstractServerActivity activity = activitySoftReference.get();
        if (activity != null) {
            int startPage;
            // A non-positive request is clamped to page 1. For example, 0 or -3 both become 1.
            if (requestedStartPage > 0) {
                startPage = requestedStartPage;
            } else {
                startPage = 1;
            }
            final Provisional provisional;
            if (imageContainer instanceof Provisional) {
                provisional = (Provisional) imageContainer;
            } else if (imageContainer instanceof Provisional.FrontPage) {
                provisional = ((Provisional.FrontPage) imageContainer).getProvisional();
                startPage = ((Provisional.FrontPage) imageContainer).getPage();
            } else {
                stopActivitySpinner(activity);
                return;
            }
            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            CatalogID catalogID = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());
            // Page files are checked against the image id chosen for the current screen's
            // resources.
            boolean pageExists = provisional.checkPageExists(context, provisional.getPages(), Screen.getImageID(context.getResources()));
            boolean catalogExists = catalogID != null;
            // The catalog opens locally only when both the page files and the database row exist.
            // Otherwise the connection decides what happens.
            if (pageExists && catalogExists) {
                // A catalog that is not fully downloaded is downloaded again with forceDownload
                // set to true.
                if (catalogID.getPartialContent() != AbstractCatalogData.PartialContent.Full) {
                    startCatalogDownload(activity, provisional, startPage, true, openOnSuccess);
                } else if (context.getResources().getBoolean(R.bool.re_downloadable) && provisional.getVersion() != catalogID.getVersion()) {
                    // The callback keeps the provisional, so the dialog's buttons can act on it
                    // after this runnable has finished.
                    setClickedItem(provisional);

                    AlertDialogFragment alert = AlertDialogFragment.newInstance("ALERT_RE_DOWNLOAD", ResourcesUtilities.getStringWithDefaultPublicationTerm(context, R.string.re_download_title), context
                            .getResources().getString(R.string.re_download_catalog, context.getResources().getString(R.string.defaultPublicationTerm), context.getResources().getString(R.string.defaultPublicationTerm)), false, 0,
                            R.string.read_updated_version, R.string.read_current_version);
                    // The dialog is shown through the handler because showing fragments must
                    // happen on the UI thread.
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            alert.show(activity.getFragmentManager(), "ALERT_RE_DOWNLOAD");
                        }
                    });
                } else {

                    if (context.getResources().getBoolean(R.bool.use_new_spread)) {

                        Intent pageIntent = new Intent(context, PageActivity.class);
                        pageIntent.putExtra("com.velrotor.reader.catalog", catalogID);
                        // Page 1 adds no spread extra. For example, startPage 5 sends
                        // Spread("page", 5, 0).
                        if (startPage > 1) {
                            Spread startSpread = new Spread("page", startPage, 0);
                            pageIntent.putExtra("extra_spread", startSpread);
                        }
                        context.startActivity(pageIntent);

                    } else {
                        // The older reader is started through a runnable posted to the handler,
                        // and it also receives the article reference.
                        activity.getHandler().post(new SpreadActivity.StartSpreadActivity(activity, provisional, null, startPage, articleRefID));
                    }
                }
            } else if (NetworksUtility.getConnectionType(context) == 0) {
                if (downloadOnMobileNetwork) {
                    // This download is not forced. The toast tells the user the download is
                    // running over the mobile network.
                    startCatalogDownload(activity, provisional, startPage, false, openOnSuccess);
                    showToastFromBackgroundThread(R.string.download_on_mobile_network, Toast.LENGTH_SHORT);
                } else if (showDialog) {
                    // The provisional is stored before the dialog appears, so the choice made in
                    // the dialog can start its download.
                    setClickedItem(provisional);
                    final DialogFragment fragment = CheckboxFragmentDialog.newInstance(R.layout.download_on_mobile_network_title, R.string.remember_choice);
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.show(activity.getFragmentManager(), "DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
                        }
                    });
                } else {
                    // Downloading is off and the dialog is suppressed, so nothing starts. The
                    // spinner is stopped so the item does not keep spinning.
                    showToastFromBackgroundThread(R.string.download_not_start_on_mobile_network, Toast.LENGTH_SHORT);
                    stopActivitySpinner(activity);
                }
            } else {
                // For any other connection type, a download starts only if a network is available.
                // Otherwise a no-network toast is shown.
                if (NetworksUtility.isNetworkAvailable()) {
                    startCatalogDownload(activity, provisional, startPage, false, openOnSuccess);
                } else {
                    showToastFromBackgroundThread(R.string.no_network, Toast.LENGTH_SHORT);
                    stopActivitySpinner(activity);
                }
            }
        }
    }

    /**
     * Set the clicked item, so we know where to go once we press continue on the dialog.
     * 
     * @param provisional The provisional that has been clicked.
     */
    private void setClickedItem(Provisional provisional) {
        // If the callback is missing or cleared, the item is silently not recorded.
        OpenProvisionalCallback openProvisionalCallback = handleClickCallbackSoftReference.get();
        if (openProvisionalCallback != null) {
            openProvisionalCallback.setClickedItem(provisional);
        }
    }

    /**
     * Stops the spinner on the opening issue/spread.
     * 
     * @param activity A reference to the activity (to acquire the handler).
     */
    private void stopActivitySpinner(AbstractServerActivity activity) {
        if (activity != null) {
            // The spinner belongs to the UI, so the state change is posted rather than applied
            // directly.
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.setSpinnerState(false);
                }
            });
        }
    }

    /**
     * Convenience method to show a toast from a non-UI thread.
     * 
     * @param messageID resource id of the toast.
     * @param toastLength {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    private void showToastFromBackgroundThread(final int messageID, final int toastLength) {
        // The soft reference is read again here. The callers in run have only just obtained a
        // non-null activity from it.
        AbstractServerActivity activity = activitySoftReference.get();
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, messageID, toastLength).show();
            }
        });
    }

    /**
     * @see #startCatalogDownload(AbstractServerActivity, Provisional, int, boolean, boolean)
     */
    public static void startCatalogDownload(AbstractServerActivity activity, Provisional provisional) {
        // The start page is 1 and the catalog opens on success. forceDownload is true exactly when
        // CatalogID reports the catalog as partial content.
        startCatalogDownload(activity, provisional, 1, CatalogID.isPartialContent(activity.getApplicationContext(), provisional), true);
    }

    /**
     * Download the catalog associated with the provisional.
     * 
     * @param activity Activity performing the download.
     * @param provisional The provisional associated with the catalog.
     * @param page The page to show after downloading; only applicable if openOnSuccess is true.
     * @param forceDownload Passed on to the download service.
     * @param openOnSuccess True if the catalog should be opened once the download has succeeded.
     */
    public static void startCatalogDownload(AbstractServerActivity activity, Provisional provisional, int page, boolean forceDownload, boolean openOnSuccess) {
        // Each call starts a new thread, which passes the activity's billing-support flag to the
        // download service.
        new Thread(new DownloaderService.StartDownloadService(activity, provisional, activity.isBillingSupported(), page, forceDownload, openOnSuccess)).start();
    }

    /**
     * Implemented by whoever handles dialog results, so it can tell which provisional a dialog
     * refers to.
     */
    public interface OpenProvisionalCallback {

        /**
         * Set the clicked item if you need a reference when downloading via mobile network.
         * 
         * @param provisional The provisional that has been clicked.
         */
        public void setClickedItem(final Provisional provisional);
    }
}
