package com.velrotor.reader.utilities.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for the backends picked by the "storage_location" preference. Reads check
 * isStorageReadable, and writes and directory deletes check isStorageWritable; names are resolved
 * by the subclass's getFilename.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public abstract class Storage {


	private static final String NOMEDIA_FILE = ".nomedia";
  private static final String TMP = "tmp";
  private static final String TAG = Storage.class.toString();
  /**
   * One cached instance shared by getStorage(Context); storageString records the key it was built
   * for.
   */
  private static Storage storage = null;
  private static String storageString = null;
  protected final Context context;


  /**
   * Instantiate a specific storage.
   *
   * @param context Current context of the application
   * @see ExternalStorage
   * @see InternalStorage
   * @see OnlineStorage
   */
  protected Storage(Context context) {

    // This is set before the calls below because the subclasses' getFilename reads the context.
    this.context = context;

    // A .nomedia file keeps the Android media scanner from indexing the images stored here.
    File nomediaFile = getFilename(NOMEDIA_FILE);
    File directory = getDirectory(NOMEDIA_FILE);
    if (nomediaFile != null) {
      try {
        // isStorageWritable must be tested before touching directory: OnlineStorage returns a null
        // directory and is never writable. A failure is only logged, so the constructor never
        // throws.
        if (!nomediaFile.exists() && isStorageWritable()) {
          if ((directory.exists() || directory.mkdirs())) {
            if (!nomediaFile.createNewFile()) {
              L.w(TAG, context.getString(R.string.log_warn_nomedia_file_not_written));
            }
          }
        }
      } catch (IOException e) {
        L.e(TAG, context.getString(R.string.log_error_writing_data_to_file, nomediaFile));
      }
    }
  }


  /**
   * Storage is read as a variable in the 'reader_preferences', if the variable cannot be found it
   * will default to 'EXTERNAL'.
   *
   * @return storage for current application
   */
  public static Storage getStorage() {
    return getStorage(Application.getAppContext());
  }

  /** The storage of the app as the new layer names it: see {@link #getStorage()}. */
  public static Storage getInstance() {
    return getStorage();
  }

  /** The storage "EXTERNAL", "INTERNAL", "ONLINE" or "SD_CARD" of the app. */
  public static Storage getStorage(String storageString) {
    return getStorage(Application.getAppContext(), storageString);
  }

  /** A file of this storage; null names the storage's folder itself. */
  public File getFile(String filename) {
    // Subclasses never receive null, so new File(parent, child) is not given a null child; ""
    // resolves to the folder itself.
    return getFilename(filename == null ? "" : filename);
  }

  /** The app's folders on each external storage (the built-in one first, then SD cards). */
  public File[] getStorageDirs() {
    // An entry can be null for a volume that is not currently available.
    return Application.getAppContext().getExternalFilesDirs(null);
  }


  /**
   * Storage is read as a variable in the 'reader_preferences', if the variable cannot be found it
   * will default to 'EXTERNAL'. If the chosen storage is not writable, online storage is used
   * instead.
   *
   * @param context Requesting context
   * @return storage for current application
   */
  public static Storage getStorage(Context context) {

    String preferenceStorage = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).getString("storage_location", "EXTERNAL");
    // A new instance is built only when the preference differs from the cached key or nothing is
    // cached yet.
    if (!preferenceStorage.equals(storageString) || storage == null) {

      storage = getStorage(context, preferenceStorage);
      storageString = preferenceStorage;
      if (!storage.isStorageWritable()) {

        // Load online storage
        storageString = "ONLINE";
        storage = getStorage(context, "ONLINE");
      }
    }

    return storage;
  }


  /**
   * Get a storage explicitly.
   *
   * @param context        Current application context
   * @param storageString String representing present storage
   * @return The storage for "EXTERNAL", "INTERNAL", "ONLINE" or "SD_CARD", or null for any other value.
   */
  public static Storage getStorage(Context context, String storageString) {

    if ("EXTERNAL".equals(storageString)) {
      return new ExternalStorage(context);
    } else if ("INTERNAL".equals(storageString)) {
      return new InternalStorage(context);
    } else if ("ONLINE".equals(storageString)) {
      return new OnlineStorage(context);
    } else if ("SD_CARD".equals(storageString)) {
      return new SdCardStorage(context);
    }
    // Callers must expect null for an unknown key.
    return null;
  }


  /**
   * Get a filename from current storage class.
   *
   * @param filename Filename to get
   * @return File object pointing to filename
   */
  public abstract File getFilename(String filename);


  /**
   * Load a file from disk into memory.
   *
   * @param filename   filename of the file on disk
   * @param printError if true errors will be printed
   * @return FileInputStream of loaded file
   */
  public FileInputStream loadFile(String filename, boolean printError) {

    FileInputStream fileInputStream = null;
    if (isStorageReadable()) {
      try {

        // Returns null when the storage is unreadable or the file is missing; the miss is logged
        // only if printError is set.
        fileInputStream = new FileInputStream(getFilename(filename));
      } catch (FileNotFoundException e) {

        if (printError) {
          L.e(TAG, context.getString(R.string.log_error_file_not_found, filename));
        }
      }
    }

    return fileInputStream;
  }


  /**
   * Write inputStream to a file in the application directory, if given, and load the file.
   *
   * @param inputStream Stream to write, may be null
   * @param filename    filename of the file on disk
   * @param printError  if true errors will be printed
   * @return InputStream of loaded file
   */
  public InputStream writeFileAndLoad(InputStream inputStream, String filename, boolean printError) {

    if (inputStream != null) {

      try {
        // Write errors are logged, not rethrown, so the load below still runs on whatever file
        // exists, possibly none.
        writeFile(inputStream, filename);
      } catch (IOException e) {
        L.e(TAG, "IOException: " + e.getMessage(), e);
      }

    }

    return loadFile(filename, printError);
  }


  public InputStream writeFileAndLoad(String filename, boolean printError, CatalogID catalogID, Bitmaps imageID, int page) {

    InputStream inputStream;
    if (doesFileExists(filename)) {
      // The cast selects the InputStream overload, because a bare null would also match the String
      // url overload. A null stream means load only.
      inputStream = writeFileAndLoad((InputStream) null, filename, printError);
    } else {

      String url = catalogID.getOnlineFileLocation(context, imageID, page);

      // This overload checks doesFileExists again before downloading.
      inputStream = writeFileAndLoad(url, filename, printError);
    }

    return inputStream;
  }


  /**
   * Load a file from disk or from the internet, write it to disk if not present.
   * <p />
   * If a file is already present it will be loaded, otherwise it will be written to disk.
   *
   * @param url        location to load from
   * @param filename   filename to write to
   * @param printError if true errors will be printed
   * @return InputStream of loaded file
   */
  public InputStream writeFileAndLoad(String url, String filename, boolean printError) {

    InputStream inputStream;

    if (url != null && filename != null) {

      if (doesFileExists(filename)) {

        // Load file from cache
        L.v(TAG, "File " + filename + " found in local storage");
        inputStream = loadFile(filename, printError);
      } else {

        // Write the file to cache
        if (printError) {
          L.v(TAG, context.getString(R.string.log_debug_write_and_load_file, url));
        }

        InputStream is = null;
        try {
          is = URLHelper.getInputStream(url);
        } catch (IOException e) {
          L.e(TAG, "IOException on URL: " + url);
          L.e(TAG, "IOException: " + e.getMessage(), e);
        }

        L.v(TAG, "File " + filename + " will load and be written to local storage");
        // If the URL could not be opened, is is null and this only attempts a load, which then
        // returns null for a missing file.
        inputStream = writeFileAndLoad(is, filename, printError);
      }

    } else {
      inputStream = null;
    }
    return inputStream;
  }


  /**
   * Write the InputStream to a file. Folder creation is done automatically.
   *
   * @param in       Stream to read bytes from
   * @param filename filename to write content
   * @return Number of bytes written, 0 if the file already exists, -1 if nothing was written
   * @throws java.io.IOException if the data cannot be written to file
   */
  public long writeFile(InputStream in, String filename) throws IOException {

    // Stays -1 when the storage is not writable or createNewFile fails.
    long bytesOut = -1;
    if (isStorageWritable()) {

      File file = null;
      try {
        file = getFilename(filename);
        File directory = getDirectory(filename);
        // isDirectory covers the folder appearing between the exists check and mkdirs, when mkdirs
        // returns false.
        if (directory.exists() || directory.mkdirs() || directory.isDirectory()) {
          // A zero-length leftover is removed first so it is replaced rather than counted as
          // present.
          deleteEmptyFile(file);
          if (file.exists()) {

            // A non-empty file is kept and in is not read.
            bytesOut = 0;
          } else if (file.createNewFile()) {

            bytesOut = StreamHandling.writeData(context, new FileOutputStream(file), in);
          }
        } else {

          String message = context.getString(R.string.log_error_creating_directory, directory.getAbsolutePath());
          L.e(TAG, message);
          throw new FileNotFoundException(message);
        }
      } catch (IOException e) {

        if (file != null) {
          // A partly written file is removed, so a failed write leaves no file that doesFileExists
          // would accept.
          file.delete();
        }
        L.e(TAG, context.getString(R.string.log_error_writing_data_to_file, file));
        throw e;
      }
    }
    return bytesOut;
  }


  /**
   * Get the parent directory of the given filename.
   *
   * @param filename filename to get the parent directory from.
   * @return parent directory or null if there is none.
   */
  protected File getDirectory(String filename) {

    File file = getFilename(filename);
    return file.getParentFile();
	}


  /**
   * Check if the storage media supports writing and therefore is it possible to download data to that
   * storage medium.
   *
   * @return true if it is possible to download data to the device and false if that is not
   * possible.
   */
  public abstract boolean isStorageWritable();


  /**
   * Check if the storage media supports reading, and therefore if the storage media can contain the
   * necessary files that it was possible to read files from.
   *
   * @return true if the files can be read from the storage medium and false if that is not
   * supported.
   */
  protected abstract boolean isStorageReadable();


  /**
   * Checks the existence of a filename.
   *
   * @param filename filename to check.
   * @return true if the file can be read and is not empty.
   */
  public boolean doesFileExists(String filename) {

    // File.length() is 0 for missing files too, so both missing and empty files count as absent.
    return isStorageReadable() && getFilename(filename).length() != 0;
  }


  /**
   * Counts the files directly contained in a directory.
   *
   * @param path Directory to count files in
   * @return Number of files, or -1 if the storage cannot be read
   */
  public int numberOfFilesInDirectory(String path) {
    if (isStorageReadable()) {

      File dir = getFilename(path);
      int numberOfFiles = 0;
      // Only regular files are counted, not subdirectories. If listFiles returns null (not a
      // directory, or an I/O error), the result is 0.
      if (dir.listFiles() != null && dir.listFiles().length > 0) {
        for (File file : dir.listFiles()) {
          if (file.isFile()) {
            numberOfFiles++;
          }
        }
      }
      return numberOfFiles;
    }
    return -1;
  }


  /**
   * Deletes everything in a given path
   *
   * @param directory Directory to delete
   * @return Whether all files was deleted
   */
  public boolean deleteDirectory(File directory) {

    return deleteDirectory(directory, null);
  }


  /**
   * Deletes everything with a filename ending with endOfFileName in a given directory
   *
   * @param directory      Directory to delete entries from
   * @param endOfFileName  If set to null, every file and directory in the directory will be removed
   *                       and the directory itself also. If set to a filename suffix only files
   *                       with names ending with this String will be deleted and the directory and
   *                       directories it contains will not be deleted.
   * @return Whether the directory and everything in it was deleted; always false if endOfFileName
   * is set
   */
  public boolean deleteDirectory(File directory, String endOfFileName) {

    boolean success = false;
    if (isStorageWritable()) {
      success = true;

      if (directory.exists()) {
        // After the first failed delete, success stays false and the remaining entries are left in
        // place.
        for (File file : directory.listFiles()) {

          if (file.isDirectory()) {

            if (success && endOfFileName == null) {

              // Recursive call to contained directories
              success = deleteDirectory(file);
            }
          } else {

            if (endOfFileName == null || file.getName().endsWith(endOfFileName)) {

              if (success) {

                // Delete the file
                success = file.delete();
              }
            }
          }
        }
      }

      // With a suffix the directory is kept and the result is false. A missing directory also
      // yields false, because delete() fails.
      success = endOfFileName == null && directory.delete() && success;
    }

    return success;
  }


  /**
   * Remove the directory containing the given path, including everything in it.
   *
   * @param path Path inside the directory to delete
   * @return Whether all files and directories in the directory were removed.
   */
  public boolean deleteDirectory(String path) {

    // Appending TMP makes the parent the path itself when it ends with a separator. "catalog/12/"
    // becomes "catalog/12/tmp", which deletes "catalog/12"; "catalog/12" becomes "catalog/12tmp",
    // which deletes "catalog".
    return deleteDirectory(getDirectory(path + TMP));
  }


  private boolean deleteEmptyFile(File file) {

    // Only zero-length files are deleted; a null file returns false.
    return file != null && file.length() == 0 && file.delete();
  }


  /**
   * Delete a file from storage.
   *
   * @param filename Filename to delete.
   * @return If the deletion was successful.
   */
  public boolean deleteFile(String filename) {

    File file = getFilename(filename);
    // A file that is already missing counts as deleted.
    return !file.exists() || file.delete();
  }


  public boolean spaceFor(long memory){

    // The comparison is strict, so 0 free bytes (unknown or unreadable storage) makes this false
    // for any non-negative size.
    return freeBytes() > memory;
  }


  public abstract long freeBytes();


  public abstract long totalBytes();


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static long getFreeBytes(StatFs statFs) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // The product is a long. For example, 2,000,000 blocks × 4096 bytes = 8,192,000,000, which
      // is beyond the int range. Returns 0 below API 18.
      return statFs.getFreeBlocksLong() * statFs.getBlockSizeLong();
    } else {
      return 0;
    }
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public long getTotalBytes(StatFs statFs) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Same long arithmetic as getFreeBytes; returns 0 below API 18.
      return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    } else {
      return 0;
    }
  }
}
