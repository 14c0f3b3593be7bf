package com.velrotor.reader.utilities.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Storage is "always" downloaded. This means that a file will always be downloaded and it won't be saved.
 * <p />
 * File names resolve to the directory '/tmp/'
 *
 * @see Storage
 */
public class OnlineStorage extends Storage {

  private static final String TAG = OnlineStorage.class.toString();
  private static final String DIR_TMP_PATH = "/tmp/";


  public OnlineStorage(Context context) {
    super(context);
  }


  /**
   * This implementation will not write anything to disk, so the InputStream will be returned.
   *
   * @param inputStream stream to return
   * @param filename    ignored
   * @param printError  ignored
   * @return the given inputStream
   */
  @Override
  public InputStream writeFileAndLoad(InputStream inputStream, String filename, boolean printError) {
    // writeFileAndLoad(url, ...) therefore hands callers the open network stream, and no copy is
    // kept.
    return inputStream;
  }


  /**
   * This implementation will not load anything from disk, it is therefore impossible to return a
   * FileInputStream.
   *
   * @param filename   filename of the file on disk
   * @param printError if true errors will be printed
   * @return always null
   */
  @Override
  public FileInputStream loadFile(String filename, boolean printError) {
    // doesFileExists is always false here, so the base download path never calls this; only direct
    // callers get null.
    return null;
  }


  @Override
  public File getFilename(String filename) {

    // Names are only resolved here; nothing is created under /tmp/ because isStorageWritable is
    // false. A null filename is rejected by File(String, String).
    return new File(DIR_TMP_PATH, filename);
  }


  @Override
  public boolean isStorageWritable() {

    // No files can be written to this storage
    return false;
  }


  @Override
  protected boolean isStorageReadable() {

    // Always possible to read files from online storage
    return true;
  }


  @Override
  public long writeFile(InputStream in, String filename) {

    // No files to write
    return 0;
  }


  @Override
  protected File getDirectory(String filename) {

    // Never a directory
    return null;
  }


  @Override
  public boolean doesFileExists(String filename) {

    // No files exists on this storage
    return false;
  }


  @Override
  public int numberOfFilesInDirectory(String path) {

    // No files exits on this storage
    return 0;
  }


  @Override
  public boolean deleteDirectory(String path) {

    // Nothing to delete, nothing happened and therefore none of the steps failed
    return true;
  }


  @Override
  public boolean deleteDirectory(File path) {

    // Nothing to delete, nothing happened and therefore none of the steps failed
    return true;
  }


  @Override
  public boolean deleteFile(String filename) {

    // Nothing to delete, nothing happened and therefore none of the steps failed
    return true;
  }


  @Override
  public long freeBytes() {
    // 0 makes spaceFor false for any non-negative size.
    return 0;
  }


  @Override
  public long totalBytes() {
    return 0;
  }
}
