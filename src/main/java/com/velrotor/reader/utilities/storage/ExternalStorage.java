/*
 * Resolves file names under Android/data/ on the shared external storage, inside a folder named by
 * a string resource, and treats that storage as writable only when it is mounted. Free and total
 * space are measured with StatFs on the parent of that folder, and are reported as 0 when the
 * storage cannot be read.
 */
package com.velrotor.reader.utilities.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.velrotor.reader.R;

import java.io.File;

/**
 * Storage is located in /Android/data/<base-package>/<path-to-file> on the external storage.
 * <p />
 *
 * @see Storage
 */
public final class ExternalStorage extends Storage {

  private static final String TAG = ExternalStorage.class.toString();


  protected ExternalStorage(Context context) {
    super(context);
  }


  /**
   * A null name gives the app folder itself, so getDirectory(null) in freeBytes and totalBytes
   * returns its parent, Android/data.
   */
  @Override
  public File getFilename(String filename) {

    // /Android/data/<base-package>/
    File applicationPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/");

    //noinspection ConstantConditions
    return filename == null ? new File(applicationPath, context.getString(R.string.url_package) + File.separator) : new File(applicationPath, context.getString(R.string.url_package) + File.separator + filename);
  }


  @Override
  public boolean isStorageWritable() {

    String environmentState = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(environmentState);
  }


  @Override
  protected boolean isStorageReadable() {

    String environmentState = Environment.getExternalStorageState();
    // A read-only mount counts as readable but not writable, so its space is still measured.
    return Environment.MEDIA_MOUNTED.equals(environmentState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(environmentState);
  }


  @Override
  public long freeBytes() {
    if (isStorageReadable()) {

      File directory = getDirectory(null);
      if (directory != null) {

        StatFs statFs = new StatFs(directory.getAbsolutePath());
        return getFreeBytes(statFs);
      }
    }

    // Reached when the storage is unmounted or has no parent directory.
    return 0;
  }


  @Override
  public long totalBytes() {
    if (isStorageReadable()) {

      File directory = getDirectory(null);
      if (directory != null) {

        StatFs statFs = new StatFs(directory.getAbsolutePath());
        return getTotalBytes(statFs);

      }
    }

    return 0;
  }

}
