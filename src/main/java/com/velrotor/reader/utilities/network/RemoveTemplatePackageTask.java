/*
 * Removes the stored template package for one customer and folder on a background thread: the
 * database record is deleted first, then every file under the package's directory in the app's
 * external files area. If no package is stored for the pair, nothing is touched.
 */
package com.velrotor.reader.utilities.network;

import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.templatepackage.TemplatePackage;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.L;

import java.io.File;

public class RemoveTemplatePackageTask extends AsyncTask<String, Void, Void> {
	
	private final static String TAG = RemoveTemplatePackageTask.class.toString();
	
	private final String customer;
	private final String folderId;
	private final DatabaseHelper databaseHelper;

	public RemoveTemplatePackageTask(String customer, String folderId) {
		this.customer = customer;
		this.folderId = folderId;
		// The database helper is taken from the application context, so the task does not hold
		// onto any activity.
		this.databaseHelper = DatabaseHelper.getDatabaseHelper(Application.getAppContext());
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// The lookup is by customer and folder only, so whichever generation is stored gets
		// removed.
		TemplatePackage currentTemplatePackage = databaseHelper.getTemplatePackage(customer, folderId);
		if (currentTemplatePackage != null) {
			L.d(TAG, "Removing unneeded template package for "+customer+"/"+folderId+" generation "+currentTemplatePackage.getGeneration());
			// Remove old content from database.
			databaseHelper.deleteTemplatePackage(currentTemplatePackage);
			// Remove old content from flash.
			File destinationDir = new File(Application.getAppContext().getExternalFilesDir(null)+"/"+TemplatePackage.getTemplatePackageDirectory(Application.getAppContext(), customer, folderId));
			// The directory path is built the same way UpdateTemplatePackageTask builds it, so
			// both tasks act on the same folder.
			wipeTemplatePackageDirectory(destinationDir);
		}
		return null;
	}
	
	/**
	 * Recursively deletes the files in a directory and its subfolders.
	 * @param directory folder to purge content
	 */
	private void wipeTemplatePackageDirectory(File directory) {
		// A path that does not exist or is a plain file returns here without deleting anything.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				wipeTemplatePackageDirectory(file);
			} else {
				// Only files are deleted. The directory and its subfolders stay in place, emptied.
				file.delete();
			}
		}
	}
}
