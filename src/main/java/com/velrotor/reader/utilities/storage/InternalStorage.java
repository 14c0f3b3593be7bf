package com.velrotor.reader.utilities.storage;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Storage is located in the private application files directory.
 * <p />
 *
 * @see Storage
 */
public class InternalStorage extends Storage {

  private static final String TAG = InternalStorage.class.toString();


  public InternalStorage(Context context) {
    super(context);
  }


  @Override
  public File getFilename(String filename) {

    //noinspection ConstantConditions
    return filename == null ? new File(context.getFilesDir().getAbsolutePath()) : new File(context.getFilesDir(), filename);
  }


  @Override
  public boolean isStorageWritable() {

    // Always possible to write to internal storage
    return true;
  }


  @Override
  protected boolean isStorageReadable() {

    // Always possible to read internal storage
    return true;
  }


  @Override
  public long freeBytes() {

    // getDirectory(null) is the parent of the files directory, which is on the same volume as the
    // app's private files.
    StatFs statFs = new StatFs(getDirectory(null).getAbsolutePath());
    return getFreeBytes(statFs);
  }


  @Override
  public long totalBytes() {

    StatFs statFs = new StatFs(getDirectory(null).getAbsolutePath());
    return getTotalBytes(statFs);
  }
}
