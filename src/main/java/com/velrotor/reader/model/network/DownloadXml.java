/*
 * Fetches a catalog's content XML, parses it and replaces that catalog's stored content in the
 * database. parseAndInsert creates an empty lock file, runs downloadXML, and deletes the lock file
 * in a finally block whether or not the download fails. downloadXML parses the feed, starts
 * article image downloads on the AsyncTask thread pool when there are articles, and passes the
 * parser to storeNewContent. That method clears old content, or inserts a new container, before
 * writing the new data. run wraps parseAndInsert for use on a plain thread and logs failures
 * instead of throwing them.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.parsers.CatalogXmlParser;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadXml implements Runnable {

    private static final String TAG = DownloadXml.class.toString();
    private final Context context;
    private final String customer;
    private final int catalog;
    private final String lockFileName;
    /**
     * Not final because cleanCatalogIdContent replaces it with the new row id when the catalog was
     * not stored yet.
     */
    private long databaseId;
    /**
     * A value of -1 makes storeNewContent mark the parsed catalog's content as Bookmarks.
     */
    private final int oldVersion;

    public DownloadXml(Context context, String customer, int catalog, String lockFileName, long databaseId, int oldVersion) {
        this.context = context;
        this.customer = customer;
        this.catalog = catalog;
        this.lockFileName = lockFileName;
        this.databaseId = databaseId;
        this.oldVersion = oldVersion;
    }

    private CatalogID downloadXML() throws IOException {
        CatalogXmlParser catalogParser = parseCatalog();
        // Image downloads then run alongside the database writes below, and the task receives a
        // copy of the article list.
        if(catalogParser.getArticles() != null && catalogParser.getArticles().size() > 0) {
            DownloadArticleImagesTask downloadArticleImagesTask = new DownloadArticleImagesTask();
            downloadArticleImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[] { new ArrayList<Article>(catalogParser.getArticles()) });
        }
        return storeNewContent(catalogParser);
    }
    
    private CatalogXmlParser parseCatalog() throws IOException{
        SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        // Null if the preference was never written; the formatted URL then contains the text null
        // in its place.
        String udId = preferences.getString("preference_unique_id", null);
        String xmlURL = context.getString(R.string.url_content, customer, catalog, udId);
        if (context.getResources().getBoolean(R.bool.debug)) {
            L.d(TAG, context.getString(R.string.log_debug_content_url, xmlURL));
        }
        // get content parser
        CatalogXmlParser parser = new CatalogXmlParser();
        
        try {
            InputStream stream = URLHelper.getInputStream(xmlURL);
            parser.parse(stream);
        } catch (XmlPullParserException e) {
            L.e(TAG, "XmlPullParserException: " + e.getMessage(), e);
            // Parse errors are rethrown as IOException, so callers handle them the same way as
            // network failures.
            throw new IOException(e.getMessage(), e);
        }
        return parser;
    }
    
    private CatalogID storeNewContent(CatalogXmlParser catalogContentParser) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        CatalogID parsedCatalogID = catalogContentParser.getCatalog();
        if (oldVersion == -1) {
            parsedCatalogID.setPartialContent(AbstractCatalogData.PartialContent.Bookmarks);
        }
        //Delete existing data. Must be done before inserting new data.
        cleanCatalogIdContent(databaseHelper, parsedCatalogID);
        // Must follow cleanCatalogIdContent, which may have changed databaseId.
        parsedCatalogID.setCatalogID(databaseId);
        databaseHelper.updateCatalog(parsedCatalogID);
        //Insert catalog articles and section data.
        databaseHelper.insertParsedDataIntoDatabase(parsedCatalogID, catalogContentParser.getArticles(), catalogContentParser.getSections(),
                catalogContentParser.getCategories(), catalogContentParser.getEnrichments(), catalogContentParser.getHitZones());
        return parsedCatalogID;
    }
    
    private void cleanCatalogIdContent(DatabaseHelper databaseHelper, CatalogID parsedCatalogID) {
        CatalogID storedCatalogID = databaseHelper.getCatalog(customer, catalog);
        if(storedCatalogID == null) {
            databaseId = databaseHelper.insertContainer(parsedCatalogID);
        }
        else {
            L.d(TAG, "Deleting catalog content for stored " + storedCatalogID.getCustomer() + ", " + storedCatalogID.getFolderId());
            databaseHelper.deleteCatalogContent(storedCatalogID);            
        }       
    }
    
    /**
     * Opens and immediately closes a private app file, leaving an empty file named lockFileName;
     * failures are only logged.
     */
    private void createLockFile() {
        FileOutputStream outputStream;
        try {
            outputStream = context.openFileOutput(lockFileName, Context.MODE_PRIVATE);
            try {
                outputStream.close();
            }
            catch (IOException e) {
                L.w(TAG, context.getString(R.string.log_warn_closing_stream));
            }
        }
        catch (FileNotFoundException e) {
            L.e(TAG, context.getString(R.string.log_debug_creating_lock_file, lockFileName));
        }
    }
    
    public void parseAndInsert() throws IOException {
        try {
            createLockFile();
            downloadXML();
        }
        finally {
            // Runs even when downloadXML throws, so a failed download leaves no lock file behind.
            boolean fileDeleted = context.deleteFile(lockFileName);
            L.d(TAG, context.getString(R.string.log_debug_deleting_lock_file, fileDeleted));
        }
    }

    @Override
    public void run() {
        try {
            parseAndInsert();
        }
        catch (IOException e) {
           L.w(TAG, context.getString(R.string.log_error_downloading_content));
        }
    }
}
