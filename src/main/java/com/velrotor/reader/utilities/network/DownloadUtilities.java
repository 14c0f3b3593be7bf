package com.velrotor.reader.utilities.network;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.model.network.CatalogDownloaderClient;
import com.velrotor.reader.model.network.Client;
import com.velrotor.reader.model.network.DownloaderService;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadUtilities {
    
    private static final String TAG = DownloadUtilities.class.toString();

    /**
     * Milliseconds in one day, 24 * 60 * 60 * 1000 = 86,400,000. As a float, dividing a
     * millisecond difference by it gives fractional days.
     */
    private static final float DAYS = 24 * 60 * 60 * 1000;

    private DownloadUtilities() {
      //No instance needed
    }

    /**
     * starts the download service and blocks until it's actually downloading
     *
     * @param catalogData
     * @return true if succeeded
     * @throws IOException
     */
    public static boolean startDownloadService(AbstractCatalogData catalogData) throws IOException {
        return startDownloadService(catalogData, null, false);
    }

    /**
     * starts the download service and blocks until it's actually downloading
     *
     * @param catalogData
     * @param messageFromAuthenticate Receives the message returned by the authentication, if any
     * @param forceDownload           Forces a download even if the catalog is already locally on the device
     * @return true if succeeded
     * @throws IOException
     */
    public static boolean startDownloadService(AbstractCatalogData catalogData, StringBuilder messageFromAuthenticate, boolean forceDownload)
            throws IOException {
        Context context = Application.getAppContext();
        int sleepTime = Application.getAppContext().getResources().getInteger(R.integer.thread_sleep_normal);
        CatalogDownloaderClient downloaderClient = null;

        // Check if catalog has already been downloaded
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();

        CatalogID catalogID = databaseHelper.getCatalog(catalogData.getCustomer(), catalogData.getCatalog());

        // A known catalog whose pages are already on the device needs no authentication or
        // download, unless forceDownload is set.
        if (catalogID != null && catalogData.checkPagesExists() && !forceDownload) {
            return true;
        }

        // Need to start download service
        // But first need to authenticate our request
        // Then connect to the download service,
        // Finally start the download
        try {
            AuthenticateParser authenticateParser = Authenticate.authenticate(catalogData);
            // The message is passed back before the error checks, so the caller gets it even when
            // this method then returns false.
            if (messageFromAuthenticate != null && authenticateParser != null && authenticateParser.getMessage() != null) {
                messageFromAuthenticate.append(authenticateParser.getMessage());
            }

            if (authenticateParser == null) {
                L.e(TAG, "Auth parser was null from authenticate");
                return false;
            }

            if (authenticateParser.getError() != null) {
                L.e(TAG, "Auth parser error: " + authenticateParser.getError());
                L.e(TAG, "Auth parser message: " + authenticateParser.getMessage());
                return false;
            }

            // Updated the dynamic templates if new generation can be found
            if (authenticateParser.getGeneration() > 0 && authenticateParser.getSource() != null) {
                // The template update runs on its own AsyncTask and is not awaited. The catalog
                // download goes ahead whatever its outcome.
                final UpdateTemplatePackageTask updateTemplatePackageTask = new UpdateTemplatePackageTask(catalogData.getCustomer(), catalogData.getFolderId(),
                        authenticateParser.getGeneration(), authenticateParser.getSource(), null);
                updateTemplatePackageTask.execute();
            }

            // Start downloading catalog file
            catalogData.setAuthenticateParser(authenticateParser);
            CatalogID newCatalogID = startDownloadService(context, catalogData, authenticateParser);

            if (context.getResources().getBoolean(R.bool.debug)) {
                L.d(TAG, context.getString(R.string.log_debug_starting_download_of_catalog, catalogData));
            }

            // Connect to the downloader service
            downloaderClient = Client.connectToClient(30000);
            // The downloader task may not be running yet right after the service is started.
            // Without this wait, the loop below could reach its else branch and throw before the
            // task began.
            waitForDownloaderTaskIsRunning(sleepTime, downloaderClient, newCatalogID);

            // If client is unbound from service or the catalog id is null something went wrong
            while (downloaderClient.isConnected() && newCatalogID != null) {
                // If the catalog is ready we are done, if the downloader task stopped we throw an error
                if (downloaderClient.isCatalogReadyToDownload(newCatalogID)) {
                    L.d(TAG, context.getString(R.string.log_debug_downloaded_first_page));
                    return true;
                } else if (downloaderClient.isDownloaderTaskRunning(newCatalogID)) {
                    ThreadUtilities.sleep(TAG, sleepTime);
                } else {
                    throw new IOException(context.getString(R.string.log_warn_downloading_catalog_stopped, catalogData.getPayload()));
                }
            }

            // The client disconnected or no catalog id was returned
            L.e(TAG, "Client connected to download service: " + downloaderClient.isConnected());
            L.e(TAG, "Catalog id: " + newCatalogID);
            L.e(TAG, "startDownloadService returning false");
            // This is not an IOException, so the catch below does not turn it into false. The
            // caller sees an unchecked exception, and the finally block still unbinds the client.
            throw new RuntimeException("Unable to connect to download service");
        } catch (IOException e) {
            L.e(TAG, context.getString(R.string.log_error_reading_data), e);
            return false;
        } finally {
            if (downloaderClient != null) {
                // Unbinding happens on every exit path once a client exists: success, false, or
                // exception.
                downloaderClient.doUnbindService();
            }
        }
    }

    /**
     * Returns the text before the first '/', e.g. "abc/42" gives "abc". A leading '/' gives an
     * empty customer.
     */
    public static String getCustomer(String payload) {
        if (payload == null)
            throw new NullPointerException("Payload is null");
        int startPosition = payload.indexOf("/");
        if (startPosition == -1)
            throw new NullPointerException("Payload don't contain '/'");
        return payload.substring(0, startPosition);
    }

    /**
     * Parses everything after the first '/'. "abc/42" gives 42, while "abc/b/3" makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int getCatalog(String payload) {
        if (payload == null)
            throw new NullPointerException("Payload is null");
        int startPosition = payload.indexOf("/");
        if (startPosition == -1)
            throw new NullPointerException("Payload don't contain '/'");
        return Integer.valueOf(payload.substring(startPosition + 1));
    }

    /*
     * Blocks until the downloader task for the catalog is running or the client is disconnected.
     * Does nothing if the client or the catalog id is null.
     * 
     * @param sleepTime
     * @param downloaderClient
     * @param newCatalogID
     */
    private static void waitForDownloaderTaskIsRunning(int sleepTime, CatalogDownloaderClient downloaderClient, CatalogID newCatalogID) {
        if (downloaderClient == null || newCatalogID == null)
            return;
        // Ends when the task reports running or the client disconnects. There is no time limit
        // beyond the connection staying up.
        while (downloaderClient.isConnected() && !downloaderClient.isDownloaderTaskRunning(newCatalogID)) {
            ThreadUtilities.sleep(TAG, sleepTime);
        }
    }

    /**
     * start download of the next catalog. This method doesn't wait for the download to start.
     *
     * @param catalogData
     * @throws IOException
     */
    public static void startBackgroundDownloadService(Context context, AbstractCatalogData catalogData) throws IOException {
        // Need to authenticate our request
        AuthenticateParser authenticateParser = Authenticate.authenticate(catalogData);
        // Starts the download only when authentication reported no error. It returns without
        // waiting for the service.
        if (authenticateParser.getError() == null)
            startDownloadService(context, catalogData, authenticateParser);
    }

    /**
     * Will return the newest demo catalog on the server, or null if no demo customer is configured
     */
    public static Provisional getNewestDemo(final Context context, Handler handler, String customer) throws IOException, JSONException {
        // An empty or null customer falls back to the configured prefix. Only if that is also
        // empty is "not configured" reported.
        if (customer == null || customer.length() == 0) {
            customer = StringHelper.getCustomerPrefix();
        }
        if (customer != null && customer.length() != 0) {
            String urlString = context.getString(R.string.url_demo, customer);
            InputStream inputStream = URLHelper.getInputStream(urlString);

            final String content = StreamHandling.getContent(inputStream);
            JSONObject demo = new JSONObject(content);
            // Only the first entry of "items" is used. An empty array makes getJSONObject throw
            // JSONException.
            return new Provisional(demo.getJSONArray("items").getJSONObject(0));
        } else {
            if (handler != null) {
                // The toast is posted through the handler so it runs on the handler's thread. With
                // a null handler, null is returned silently.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ResourcesUtilities.getStringWithDefaultPublicationTerm(context, R.string.demo_not_configured_select_region), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Does everything needed to start downloading a catalog and the spreads
     *
     * @return catalog id to catalog
     */
    private static CatalogID startDownloadService(Context context, AbstractCatalogData catalogData, AuthenticateParser authenticateParser) {

        // Set again here because startBackgroundDownloadService reaches this method without going
        // through the public overload.
        catalogData.setAuthenticateParser(authenticateParser);

        // Insert entries about the catalog into the database
        insertCatalogID(context, catalogData);

        // Must follow insertCatalogID: the lookup reads the row that the insert just wrote.
        CatalogID catalogID = getCatalogID(context, catalogData);
        catalogID.setAuthenticateParser(authenticateParser);

        // Set star if older than the auto delete period
        updateLockStatus(context, catalogID);

        // Pick the version to download
        int version = getNewestVersion(catalogData, catalogID);

        DownloaderService.startDownloadService(context, catalogID, version, authenticateParser);
        return catalogID;
    }

    /*
     * Stars the catalog if it was published longer ago than the number of days given in the preferences
     *
     * @param context
     * @param catalogID
     */
    private static void updateLockStatus(Context context, CatalogID catalogID) {
        if (context.getResources().getBoolean(R.bool.auto_delete_enable)) {
            String preference = ReaderPreferenceUtilities.getPreferencesString("auto_delete", "0");
            // "0" turns the feature off. Any other value is the age in days beyond which a catalog
            // is starred.
            if (!"0".equals(preference)) {
                int pref = Integer.parseInt(preference);
                Calendar today = Calendar.getInstance();
                java.util.Date publish = DateHelper.convertYYYYMMDD2Date(catalogID.getPublished());
                // An unparsable publish date leaves the star state unchanged.
                if (publish == null) {
                    return;
                }
                long diff = today.getTimeInMillis() - publish.getTime();
                // Fractional days are compared, e.g. published 10.5 days ago with pref 10 gives
                // 10.5 > 10, so the catalog is starred.
                if (diff / DAYS > pref) {
                    catalogID.setStar(true);
                    DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
                    databaseHelper.updateCatalogStarState(catalogID);
                }
            }
        }
    }

    /*
   * Fetches the CatalogID object for the given AbstractCatalog object.
   *
   * @param catalog
   * @return catalog id
   */
    private static CatalogID getCatalogID(Context context, AbstractCatalogData catalog) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        return databaseHelper.getCatalog(catalog.getCustomer(), catalog.getCatalog());
    }

    /*
     * Inserts the given catalog into the database.
     *
     * @param catalog
     * @return Return value from the containing insertion.
     */
    private static int insertCatalogID(Context context, AbstractCatalogData catalog) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        return (int) databaseHelper.insertContainer(catalog);
    }

    /**
     * Returns the lower of the two versions.
     *
     * @param catalogData     Our catalog to check the version for.
     * @param startCatalogID  the first catalogID
     * @return                Version of the catalog to download.
     */
    private static int getNewestVersion(AbstractCatalogData catalogData, CatalogID startCatalogID) {
        // Returns the smaller of the two versions, e.g. catalog 5 and stored row 3 gives 3.
        int version = catalogData.getVersion();

        if (version > startCatalogID.getVersion()) {
            version = startCatalogID.getVersion();
        }

        return version;
    }

}
