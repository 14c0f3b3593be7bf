/*
 * Downloads a catalog in the background as an AsyncTask and shows its progress in a status bar
 * notification whose id is the catalog's database id. doInBackground asks the catalog for a
 * starting page. When that lookup returns -1, it only downloads and stores the catalog XML.
 * Otherwise, if the start is page 1, it fetches that page and the XML together so the catalog can
 * open early, then loops over the remaining pages, broadcasting each one locally and publishing
 * progress in bytes. The flags noSpace and networksError, set during the download, decide in
 * onPostExecute whether a toast or a completion notification appears, and the task removes itself
 * from the service when it ends or is cancelled.
 */
package com.velrotor.reader.model.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.PageActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.android.NotificationHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.storage.OnlineStorage;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;

public class DownloadCatalogTask extends AsyncTask<CatalogID,Integer,Integer> {
    
    private static final String TAG = DownloadCatalogTask.class.toString();
    
    /**
     * Estimated bytes downloaded so far, computed as a page number times bytesPerPage rather than
     * from actual file sizes.
     */
    private int progress = 0;
    
    /**
     * Total catalog bytes once a page download starts; the 100 applies only before that.
     */
    private int maxProgress = 100;
    
    private boolean isRunning = true;
    
    /**
     * Volatile because the page-1 thread started in prepareCatalogForShowing writes it while this
     * task's thread polls it.
     */
    private volatile boolean networksError = false;
    
    private boolean noSpace = false;
    
    /**
     * Set once the catalog can be opened; the page-1 thread also sets it when that download fails.
     */
    private boolean isReadyToShowPage = false;

    private final Context context;
    
    private final DownloaderService service;
    
    /**
     * Passed on to DownloadXml, where -1 marks the parsed catalog's content as Bookmarks.
     */
    private int oldVersion;
    
    private NotificationCompat.Builder mNotificationBuilder;
    
    private NotificationManager notificationManager;
    
    /**
     * String resource ids for local file formats, index-aligned with remoteURLs; slot 2 comes from
     * the thumbnail Bitmaps value.
     */
    private int[] localURLs;
    
    /**
     * Remote URL templates, each of which may contain [PAGE], replaced per page; empty entries are
     * skipped.
     */
    private String[] remoteURLs;
    
    private CatalogID catalogID;
    
    private Bitmaps thumbnail;
    
    private final Handler handler;
    
    private int bytes;
    
    /**
     * Divisor that turns byte counts into megabytes for the notification text.
     */
    private int bytesInMegabyte;
    
    private float megaBytes;
    
    private Storage storage;
    
    private final String authenticateReason;
    
    /**
     * Local broadcast action sent after each page in the download loop, carrying the EXTRA_ keys
     * below.
     */
    public static final String PAGE_DOWNLOADED = "com.velrotor.reader.action.PAGE_DOWNLOADED";
    public static final String EXTRA_CUSTOMER = "customer";
    public static final String EXTRA_CATALOG = "catalog";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_SUCCESS = "success";
    
    public DownloadCatalogTask(DownloaderService service, Bitmaps thumbnail, AuthenticateParser authenticate, int oldVersion, Handler handler) {
        this.context = service.getApplicationContext();
        this.service = service;
        this.oldVersion = oldVersion;
        this.handler = handler;
        this.storage = Storage.getStorage(context);
        initialize(oldVersion, thumbnail);
        authenticateReason = authenticate.getReason();
        // Order matches localURLs, so index i pairs a remote template with its local file format.
        remoteURLs = new String[] { authenticate.getVector(), authenticate.getBackdrop(), authenticate.getTeaser(), authenticate.getArchive() };
        Resources resources = context.getResources();
        bytesInMegabyte = resources.getInteger(R.integer.bytes_in_megabyte);
    }
    
    private void initialize(int oldVersion, Bitmaps thumbnail) {
        this.thumbnail = thumbnail;
        this.oldVersion = oldVersion;
        this.storage = Storage.getStorage(context);
        localURLs = new int[] { R.string.local_vector_format, R.string.local_no_text_page, thumbnail.getValue(), R.string.local_archive_large };
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected Integer doInBackground(CatalogID... catalogIDs) {
        isRunning = true;
        // Only the first CatalogID is used; any further arguments are ignored.
        catalogID = catalogIDs[0];
        int pageNumber = catalogID.calculateFirstNonDownloadedSetOfFiles(context,thumbnail);
        int result = 0;
        // XML-only branch: stores fresh catalog content and returns -1, which later suppresses the
        // completion notification.
        if(pageNumber == -1) {
            try {
                DownloadXml xmlTask = new DownloadXml(context, catalogID.getCustomer(), catalogID.getCatalog(),
                        catalogID.getLockFilename(), catalogID.getDatabaseID(), oldVersion);
                xmlTask.parseAndInsert();
            }
            catch(IOException e) {
                // Returns 0; the failure is reported through networksError in onPostExecute, not
                // through the result.
                networksError = true;
                return result;
            }
            catch (SQLiteConstraintException e) {
                // Constraint violations are ignored.
            }
            isReadyToShowPage = true;
            ThreadUtilities.sleep(TAG, 300);
            result = pageNumber;
        }
        else {
            int numberOfPages = catalogID.getPages();
            bytes = catalogID.getBytes();
            // Integer division, so numberOfPages must be non-zero: 10,000,000 bytes over 40 pages
            // gives 250,000 per page, and resuming at page 5 starts progress at 1,250,000.
            int bytesPerPage = bytes / numberOfPages;
            maxProgress = bytes;
            progress = (pageNumber * bytesPerPage);
            
            mNotificationBuilder = new NotificationCompat.Builder(Application.getAppContext());
            mNotificationBuilder
                .setContentTitle(context.getString(R.string.downloading_prepare,getCatalogString(catalogID)))
                .setContentText(context.getString(R.string.downloading_catalog_progress_lib, 0.0f, (float)bytes / bytesInMegabyte))
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentIntent(createPendingIntent(context, catalogID, true));

            // The database id cast to int is the one notification id used for every update, the
            // cancel and the completion notice.
            notificationManager.notify((int)catalogID.getDatabaseID(), mNotificationBuilder.build());
            
            // Starting at page 1 means the XML is needed too; prepareCatalogForShowing fetches
            // both, and the loop then begins at page 2.
            if(pageNumber == 1) {
                try {
                    prepareCatalogForShowing();
                    pageNumber++;
                }
                catch(IOException e) {
                    networksError = true;
                    return result;
                }
            }
            isReadyToShowPage = true;
            progress = pageNumber * bytesPerPage;
            updateProgress();
            // When storage is not writable, no pages are fetched and the result stays 0.
            if(storage.isStorageWritable()) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
                // Reloaded so the loop works with the catalog as DownloadXml stored it.
                catalogID = databaseHelper.getCatalog(catalogID.getCustomer(), catalogID.getCatalog());
                // Counts retry waits; it resets only after a page succeeds, so the retry limit
                // covers repeated failures of the same page.
                int tries = 0;
                // Inclusive of numberOfPages because pages are numbered from 1.
                for(int i=pageNumber; i<=numberOfPages; i++) {
                    try {
                        // False when storage is OnlineStorage or a write returned -1; the page is
                        // broadcast with that flag either way.
                        boolean writeSuccess = downloadPageFiles(i);
                        broadcastPageDownload(catalogID.getCustomer(), catalogID.getCatalog(), i, writeSuccess);
                        tries = 0;
                    }
                    catch (IOException e) {
                        L.e(TAG, context.getString(R.string.log_error_writing_data), e);
                        // Detected by the exception message text only; any other message is
                        // handled as a network error.
                        if ("No space left on device".equals(e.getMessage())) {
                            // if no space left don't continue
                            noSpace = true;
                            break;
                        } else {
                            networksError = true;
                            if(context.getResources().getBoolean(R.bool.download_continue_on_network_error)) {
                                int downloadContinuetimeOut = context.getResources().getInteger(R.integer.download_continue_on_network_error_timeout);
                                int numberOfTries = context.getResources().getInteger(R.integer.download_continue_on_network_error_retries);
                                // Polls the network after each timeout, up to numberOfTries times;
                                // with 3 tries of 5000 ms it waits at most 15 seconds before
                                // giving up.
                                while (tries < numberOfTries && networksError) {
                                    L.d(TAG, context.getString(R.string.log_debug_download_error_due_to_network, i, catalogID.getCatalog(), downloadContinuetimeOut, (tries+1), numberOfTries));
                                    ThreadUtilities.sleep(TAG, downloadContinuetimeOut);
                                    // Wait for the network to come back before retrying the page.
                                    networksError = NetworksUtility.noNetworkAvailable(context); 
                                    tries++;
                                }
                                
                                if (networksError) {
                                    break;
                                } else {
                                    // The network is back, so stepping i back makes the for loop
                                    // retry this same page.
                                    i--;
                                }
                            } else {
                                break;                                
                            }
                        }
                    }
                    // Applied on the UI thread by onProgressUpdate, which refreshes the
                    // notification.
                    publishProgress(Integer.valueOf(i * bytesPerPage));
                    // onPostExecute does not run after a cancel, so the notification and the
                    // service's task entry are cleaned up here.
                    if(isCancelled()) {
                        notificationManager.cancel((int)catalogID.getDatabaseID());
                        service.removeTask(catalogID.getDatabaseID());
                        isRunning = false;
                        break;
                    }
                }
                // Counts pages from the starting page, even when the loop stopped early.
                return numberOfPages - pageNumber;
            }
        }
        return result;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process get it.
     */
    private void broadcastPageDownload(String customer, int catalogNumber, int pageNumber, boolean writeSuccess) {
        Intent intent = new Intent();
        intent.setAction(PAGE_DOWNLOADED);
        intent.putExtra(EXTRA_CUSTOMER, customer);
        intent.putExtra(EXTRA_CATALOG, catalogNumber);
        intent.putExtra(EXTRA_PAGE, pageNumber);
        intent.putExtra(EXTRA_SUCCESS, writeSuccess);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * Reuses the shared builder and reposts it under the same id, replacing the previous progress
     * notification rather than adding one.
     */
    private void updateProgress() {
        mNotificationBuilder
            .setProgress(maxProgress, progress, false)
            .setContentTitle(context.getString(R.string.downloading_catalog, getCatalogString(catalogID)))
            .setContentText(context.getString(R.string.downloading_catalog_progress_lib, (float)progress / bytesInMegabyte, (float)maxProgress / bytesInMegabyte));

        notificationManager.notify((int)catalogID.getDatabaseID(), mNotificationBuilder.build());
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        L.v(TAG, context.getString(R.string.log_debug_downloaded_progress, progress, bytes));
        updateProgress();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // remove the progress notification
        notificationManager.cancel((int)catalogID.getDatabaseID());
        // A catalog whose payload equals this stored preference gets no completion notification.
        String catalogRead = ReaderPreferenceUtilities.getPreferencesString("catalog_read_key");
        // Only one outcome is reported: lack of space takes precedence over a network error, and
        // either one suppresses the completion notification.
        if (noSpace) {
            showToast(R.string.no_space_available);
        } else if(networksError) {
            showToast(R.string.network_error);
        } else if (!catalogID.getPayload().equals(catalogRead) && result != -1) {
            String title = context.getString(R.string.app_name);
            // Falls back to the customer when the title is null or empty.
            String catalogName = (catalogID.getTitle() != null && catalogID.getTitle().length() > 0) ? catalogID.getTitle() : catalogID.getCustomer(); 
            String text = context.getString(R.string.downloaded_catalog_with_name, context.getString(R.string.defaultPublicationTerm), catalogName);
            text = ResourcesUtilities.getFirstLetterUpperCase(text);
            PendingIntent pendingIntent = createPendingIntent(context, catalogID, true);
            Notification notification = NotificationHelper.createNotification(context,
                    R.drawable.ic_stat_logo, title, text, System.currentTimeMillis(), pendingIntent);
            // Same id as the cancelled progress notification, so it takes that notification's
            // place.
            notificationManager.notify((int) catalogID.getDatabaseID(), notification);
        }
        service.removeTask(catalogID.getDatabaseID());
        isRunning = false;
    }
    
    /**
     * Builds the tap action for both notifications: PageActivity when use_new_spread is set,
     * otherwise SpreadActivity when withHomeTrigger is true, or an Intent with no target, carrying
     * the SpreadModel extras and a started-from-notification flag.
     */
    public static PendingIntent createPendingIntent(Context context, CatalogID catalog, boolean withHomeTrigger) {
        Intent pressIntent = null;
        if (context.getResources().getBoolean(R.bool.use_new_spread)) {
            pressIntent = new Intent(context, PageActivity.class);
            pressIntent.putExtra("com.velrotor.reader.catalog", catalog);
            pressIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            if (withHomeTrigger) {
                pressIntent = new Intent(context,SpreadActivity.class);
            } else {
                pressIntent = new Intent();
            }
            SpreadModel.putExtra(pressIntent, catalog, -1, null, null);
            pressIntent.putExtra("com.velrotor.reader.is_started_from_notification", true);
            pressIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // A time-based request code gives each call a distinct PendingIntent instead of matching
        // an earlier one that holds other extras.
        int pendingIntentNumber =(int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentNumber, pressIntent, 0);
        return pendingIntent;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isRunning() {
        return isRunning;
    }
    
    public boolean isReadyToShowPage() {
        return isReadyToShowPage;
    }
    
    private void showToast(int stringResourceID) {
        Toast toast = Toast.makeText(context, stringResourceID,Toast.LENGTH_LONG);
        toast.show();
        
    }
    
    /**
     * Downloads page 1 on a separate thread while this thread fetches and stores the XML, then
     * waits until page 1 exists before recording the download. It throws IOException when the XML
     * step fails or the page thread reports an error.
     */
    private void prepareCatalogForShowing() throws IOException {
        long start = System.currentTimeMillis();
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    downloadPageFiles(1);
                } catch (IOException e) {
                    L.e(TAG, context.getString(
                            R.string.log_error_writing_data), e);
                    networksError = true;
                    isReadyToShowPage = true;
                }
            }
            
        }).start();
        DownloadXml downloadXmlTask = new DownloadXml(context, catalogID.getCustomer(), catalogID.getCatalog(),
                catalogID.getLockFilename(), catalogID.getDatabaseID(), oldVersion);
        downloadXmlTask.parseAndInsert();
        // Marks the catalog as fully downloaded in the database if it was stored as partial.
        if (catalogID.getPartialContent() != AbstractCatalogData.PartialContent.Full) {
            DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
            databaseHelper.updateCatalogPartialContent(catalogID, AbstractCatalogData.PartialContent.Full);
        }
        Resources resources = context.getResources();
        int spreadViewDelay = resources.getInteger(R.integer.delay_medium);
        boolean isDebug = resources.getBoolean(R.bool.debug);
        // while page files not yet available check again.
        while (!networksError && !catalogID.checkPageExists(context, 1, thumbnail) && !(storage instanceof OnlineStorage)) {
            ThreadUtilities.sleep(TAG, isDebug, spreadViewDelay);
        }
        if (networksError) {
            throw new IOException("First page download failed");
        }
        
        TrackingUtilities.getTracker().trackDownload(catalogID, authenticateReason);
        
        isReadyToShowPage = true;
        L.d(TAG, "Downloaded first page time " + (System.currentTimeMillis() - start));
    }
    
    /**
     * Fetches up to four files for one page, one per remoteURLs slot, and returns true only if
     * every non-empty URL was written. Once a write returns -1, the && short-circuits and the rest
     * of that page's files are not fetched. OnlineStorage returns false without fetching, and a
     * page whose URLs are all empty returns true.
     */
    private boolean downloadPageFiles(int pageNumber) throws IOException {
        boolean writeSuccess = false;
        if(!(storage instanceof OnlineStorage)) {
            writeSuccess = true;
            for(int i=0; i<remoteURLs.length; i++) {
                String localFile = catalogID.getLocalFileLocation(context, Bitmaps.getBitmap(localURLs[i]), pageNumber);
                if(StringHelper.isStringNonEmpty(remoteURLs[i])) {
                    // For example, a template ending in p[PAGE] becomes p7 for page 7.
                    String remoteURL = remoteURLs[i].replace("[PAGE]", String.valueOf(pageNumber));
                    L.v(TAG, "Downloading remote URL " + remoteURL + " to file " + localFile);
                    writeSuccess = (writeSuccess && storage.writeFile(URLHelper.getInputStream(remoteURL), localFile) != -1);
                }
            }
        }
        return writeSuccess;
    }
    
    /**
     * Notification title: the app name, a dash, then the published date formatted by DateHelper
     * with the library_date and custom_locale resources.
     */
    private String getCatalogString(CatalogID catalogID) {
        String catalog = "";
        catalog += context.getString(R.string.app_name);
        catalog += " - ";
        catalog += DateHelper.convertYYYYMMDD2Format(catalogID.getPublished(), context.getString(R.string.library_date), context.getString(R.string.custom_locale));            
        return catalog;
    }
}
