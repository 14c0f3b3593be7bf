package com.velrotor.reader.utilities.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage is located in the application's folder on the SD card (the second of the external files
 * directories); the settings offer it only while the card is mounted.
 * <p />
 *
 * @see Storage
 */
public final class SdCardStorage extends Storage {

  protected SdCardStorage(Context context) {
    super(context);
  }


  private File sdCardDir() {
    File[] dirs = context.getExternalFilesDirs(null);
    // Entry 0 is the primary external storage and later entries are secondary volumes such as the
    // card. With a single entry, there is no card and the result is null.
    return dirs.length > 1 ? dirs[1] : null;
  }


  @Override
  public File getFilename(String filename) {

    File dir = sdCardDir();
    // A null filename asks for the folder itself.
    return filename == null ? dir : new File(dir, filename);
  }


  @Override
  public boolean isStorageWritable() {

    File dir = sdCardDir();
    return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
  }


  @Override
  protected boolean isStorageReadable() {

    File dir = sdCardDir();
    String state = dir == null ? null : Environment.getExternalStorageState(dir);
    return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }


  @Override
  public long freeBytes() {
    // Readability is checked first, so StatFs is built only on a folder that exists. An absent or
    // unmounted card reports 0.
    return isStorageReadable() ? getFreeBytes(new StatFs(sdCardDir().getAbsolutePath())) : 0;
  }


  @Override
  public long totalBytes() {
    // This returns 0 under the same rule as freeBytes.
    return isStorageReadable() ? getTotalBytes(new StatFs(sdCardDir().getAbsolutePath())) : 0;
  }

}
