/*
 * Downloads and unpacks the template package for one customer and folder when none is stored, the
 * stored generation is older than the requested one, or the debug flag is set. The constructor
 * fixes the download URL, adding the smallest screen width and, if configured, swapping in the
 * staging host. The background step deletes the old database row and files, registers a completion
 * receiver and then enqueues a DownloadManager request. That receiver, matched through the shared
 * downloadId, unzips the file, stores the new package row, clears two HTML caches, broadcasts
 * TEMPLATE_PACKAGE_UPDATED locally and notifies the listener.
 */
package com.velrotor.reader.utilities.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.ZipUtils;
import com.velrotor.reader.utilities.storage.HtmlCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UpdateTemplatePackageTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Called from the completion receiver with false only when DownloadManager reports a status
	 * other than successful; it is not called if no update was needed or the status query returns
	 * no row.
	 */
	public static interface OnCompletionListener {
		public void onCompletion(boolean succeeded);
	}
	
	/**
	 * Action of the local broadcast sent after a successful install; it carries "customer" and
	 * "folderId" string extras.
	 */
	public static final String TEMPLATE_PACKAGE_UPDATED = "com.velrotor.reader.TEMPLATE_PACKAGE_UPDATED";
	
	private final static String TAG = UpdateTemplatePackageTask.class.toString();
	
	private final String customer;
	private final String folderId;
	private final int generation;
	private final String source;
	private final OnCompletionListener mCompletionListener;
	
	private final boolean debug;
	
	private final DatabaseHelper databaseHelper;
	
	/**
	 * Set by enqueue on the background thread and read by the receiver to ignore completion
	 * broadcasts for other downloads.
	 */
	private long downloadId;
	private BroadcastReceiver downloadCompleteReceiver;

	public UpdateTemplatePackageTask(String customer, String folderId, int generation, String source, OnCompletionListener completionListener) {
		Context context = Application.getAppContext();
		Resources res = context.getResources();
		this.debug = res.getBoolean(R.bool.debug);
		// Use smallest-width value from resource configuration in download URL to allow for resource qualifiers 
		// e.g. to select substitute portrait layouts based on s-w.
		int smallestScreenWidthDp = res.getConfiguration().smallestScreenWidthDp;
		// The source is expected to already hold a query string, since "&" is appended; for
		// example "...?id=5" on a 600dp device becomes "...?id=5&smallest_width=600".
		String sourceWithSmallestWidth = source + "&smallest_width=" + smallestScreenWidthDp;
		
		this.customer = customer;
		this.folderId = folderId;
		this.generation = generation;
		
		// Fix URL for use with staging server if specified
		boolean useStageServer = res.getBoolean(R.bool.dynamic_stage_server);
		if (useStageServer) {
			this.source = sourceWithSmallestWidth.replaceAll("device.reader.example", "device-stage.reader.example");
		} else {
			this.source = sourceWithSmallestWidth;
		}
		
		L.d(TAG, "Template package download url: " + this.source);
		
		this.mCompletionListener = completionListener;
		this.databaseHelper = DatabaseHelper.getDatabaseHelper(context);
	}

	/**
	 * Only starts the download; the result arrives later through the broadcast receiver, not
	 * through onPostExecute.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		updateTemplatePackage();
		return null;
	}
	
	/**
	 * Will compare generation of current template package (if it exists) with new generation from param. If newer, will remove
	 * current package and download new template package.
	 */
	private void updateTemplatePackage() {
		// Reads the same debug resource as the debug field, so debug builds replace the package on
		// every run.
		final boolean forceDownload = Application.getAppContext().getResources().getBoolean(R.bool.debug);
		
		TemplatePackage currentTemplatePackage = databaseHelper.getTemplatePackage(customer, folderId);
		// Example: stored generation 3 and requested 4 triggers a download; requested 3 does
		// nothing, registers no receiver and never calls the listener.
		if (forceDownload || currentTemplatePackage == null || currentTemplatePackage.getGeneration() < generation) {
			if (currentTemplatePackage != null) {

				L.d(TAG, "Removing current template package for "+customer+"/"+folderId+" generation "+currentTemplatePackage.getGeneration());
				// Remove old content from database.
				databaseHelper.deleteTemplatePackage(currentTemplatePackage);
				// Remove old content from flash.
				File destinationDir = new File(Application.getAppContext().getExternalFilesDir(null)+"/"+TemplatePackage.getTemplatePackageDirectory(Application.getAppContext(), customer, folderId));
				// Only files are deleted; the directory tree itself stays in place for the new
				// unzip.
				wipeTemplatePackageDirectory(destinationDir);
			} else {
				L.d(TAG, "Found new template package for "+customer+"/"+folderId);
			}

			// Registered before enqueue so the receiver is already listening when the download
			// finishes.
			registerDownloadCompleteReceiver();
			
			DownloadManager downloadManager = (DownloadManager) Application.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
			L.d(TAG, "Starting download of: "+source+" to templates.zip");
	        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(source));
	        request.setTitle(Application.getAppContext().getString(R.string.articles));
	        request.setDescription("Dynamic templates");
	        request.setVisibleInDownloadsUi(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
	        // The same fixed file name in the app's external files root is used for every package;
	        // handleDownloadedFile deletes it after unpacking.
	        request.setDestinationInExternalFilesDir(Application.getAppContext(), null, "templates.zip");
	        downloadId = downloadManager.enqueue(request);
		}
	}
	
	/**
	 * Recursively deletes the files in a directory and its subfolders.
	 * @param directory folder to purge content
	 */
	private void wipeTemplatePackageDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		// Depth-first: subfolders are emptied before the loop continues with the remaining
		// entries.
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				wipeTemplatePackageDirectory(file);
			} else {
				file.delete();
			}
		}
	}
	
	private void registerDownloadCompleteReceiver() {
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadCompleteReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Defaults to 0 when the extra is missing, which does not match an id returned by
				// enqueue.
				long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (extraDownloadId == downloadId) {
					// Unregistering on the first matching broadcast makes the receiver handle
					// exactly one completion.
					Application.getAppContext().unregisterReceiver(downloadCompleteReceiver);
					L.d(TAG, "Checking download status for id: " + downloadId);
					
					DownloadManager downloadManager = (DownloadManager) Application.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
					boolean success = true;
					// With no row for the id, nothing is installed and the listener is not called.
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(columnIndex);
						String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							// Unpack and insert errors are only logged inside
							// handleDownloadedFile, so success stays true, and the caches are
							// still cleared and the broadcast still sent.
							handleDownloadedFile(filename);
							// Purge HTML from caches
							HtmlCache.HtmlCacheParams spreadCacheParams = new HtmlCache.HtmlCacheParams(Application.getAppContext(), "dynamic_spread_html");
							spreadCacheParams.initDiskCacheOnCreate = true;
							HtmlCache spreadCache = new HtmlCache(spreadCacheParams);
							spreadCache.clearCache();
							spreadCache.close();
							HtmlCache.HtmlCacheParams articleCacheParams = new HtmlCache.HtmlCacheParams(Application.getAppContext(), "dynamic_article_html");
							articleCacheParams.initDiskCacheOnCreate = true;
							HtmlCache articleCache = new HtmlCache(articleCacheParams);
							articleCache.clearCache();
							articleCache.close();
							// Send broadcast to signal template package updated.
							Intent intentTemplatePackageUpdated = new Intent();
							intentTemplatePackageUpdated.setAction(TEMPLATE_PACKAGE_UPDATED);
							intentTemplatePackageUpdated.putExtra("customer", customer);
							intentTemplatePackageUpdated.putExtra("folderId", folderId);
							// Reaches only receivers registered with LocalBroadcastManager in this
							// app's process.
							LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intentTemplatePackageUpdated);
						} else {
							int reason = cursor.getInt(cursor.getColumnIndex("reason"));
							L.e(TAG, "Download failed, status ["+status+"] reason ["+reason+"]");
							success = false;
						}
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(success);
                        }
					}
				}
			}
		};
		Application.getAppContext().registerReceiver(downloadCompleteReceiver, intentFilter);
	}

	/**
	 * Unzips into the same per-folder directory that was wiped earlier, deletes the zip, then
	 * records the package with the requested generation and the final source URL, so later runs
	 * compare against this generation; a missing file is thrown as FileNotFoundException and
	 * caught and logged like any other IOException.
	 */
	private void handleDownloadedFile(String filename) {
		try {
			File downloadedFile = new File(filename);
			if (downloadedFile.exists()) {
				FileInputStream zipFileInputStream = new FileInputStream(filename);
				File destinationDir = new File(Application.getAppContext().getExternalFilesDir(null)+"/"+TemplatePackage.getTemplatePackageDirectory(Application.getAppContext(), customer, folderId));
				ZipUtils.unzip(zipFileInputStream, destinationDir);
				// Remove old zip file.
				downloadedFile.delete();
				// Create new template package on the basis of new data.
				TemplatePackage templatePackage = new TemplatePackage(customer, folderId, generation, source);
				// A negative row id from the insert is treated as failure; the unpacked files
				// remain on disk either way.
				if (databaseHelper.insertContainer(templatePackage) < 0L) {
					L.e(TAG, "Error inserting template package for "+templatePackage.getCustomer()+"/"+templatePackage.getFolderID());
				} else {
					L.d(TAG, "Done with template package for "+customer+"/"+folderId);
				}
			} else {
				throw new FileNotFoundException("Missing downloaded file "+filename);
			}
		} catch (IOException e) {
			L.e(TAG, "Could not unpack the template package: "+e.getMessage(), e);
		}
	}
}
