package com.velrotor.reader.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Class for extraction of zip files.
 *
 */
public class ZipUtils {

  /**
   * Unzips zip stream to the given destination path.
   *
   * @param zip  zip stream.
   * @param path path for extraction.
   * @throws IOException when the archive cannot be read or a file cannot be written
   */
  public static void unzip (InputStream zip, File path) throws IOException {
    checkDir(path);
    ZipInputStream zis = null;
    FileOutputStream fos = null;
    try {
      zis = new ZipInputStream(zip);
      String destination = path.getCanonicalPath() + File.separator;
      ZipEntry ze;
      while ( (ze = zis.getNextEntry()) != null ) {
        File f = new File(path, ze.getName());
        // Skip entries that would end up outside the destination path
        if ( !f.getCanonicalPath().startsWith(destination) ) {
          zis.closeEntry();
          continue;
        }
        if ( ze.isDirectory() )
          checkDir(f);
        else {
          //noinspection ResultOfMethodCallIgnored
          f.getParentFile().mkdirs();
          fos = new FileOutputStream(f);
          IOUtils.copy(zis, fos);
          fos.close();
          fos = null;
        }
        zis.closeEntry();
      }
    } finally {
      if ( zis != null )
        try { zis.close(); } catch (IOException ignored) { }
      if ( fos != null )
        try { fos.close(); } catch (IOException ignored) { }
    }
  }

  /**
   * Checks if the path dir exists or not.
   *
   * @param path to be checked
   */
  private static void checkDir(File path) {
    if ( !path.exists() )
      //noinspection ResultOfMethodCallIgnored
      path.mkdirs();
    else if ( !path.isDirectory() )
      throw new IllegalArgumentException("Path is not directory");
  }
}
