package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.OnlineStorage;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one image off the UI thread and publishes exactly one (container, bitmap) pair. The bitmap
 * may be null.
 */
public class DownloadImageTask extends AsyncTask<Void, Pair<ImageContainer, Bitmap>, Void> {

  private final static String TAG = DownloadImageTask.class.toString();

  private final Context context;
  private final Notify notify;
  private final ImageContainer imageContainer;
  private final int width;
  private final int sourceWidth;
  private final Bitmaps file;

  public DownloadImageTask(final Context context, final Notify notify, final ImageContainer imageContainer, final int width, final int sourceWidth, final Bitmaps file) {
    this.context = context;
    this.notify = notify;
    this.imageContainer = imageContainer;
    this.width = width;
    this.sourceWidth = sourceWidth;
    this.file = file;
  }

  @Override
  protected Void doInBackground(Void... args) {
    Storage storage = Storage.getStorage(context);
    InputStream in = null;
    final String localLocation = imageContainer.getLocalLocation(context, file);
    boolean debug = context.getResources().getBoolean(R.bool.debug);

    // This is what we want to do if we don't have anything saved locally or if we can't write to the storage
    // (OnlineStorage simply does nothing when we tell it to save and load)
    final boolean alwaysDownload = ((localLocation == null) || (storage instanceof OnlineStorage));

    // Get the imageStream
    if (alwaysDownload) {
      // A failed download is only logged. The stream stays null and the decode below gets null.
      try {
        String onlineLocation = getOnlineLocation();
        if ((onlineLocation != null) && (onlineLocation.length() > 0)) {
          in = URLHelper.getInputStream(onlineLocation);
        }
      } catch (IOException ioe) {
        L.w(TAG, context.getString(R.string.log_io_exception_caught_while_loading_data));
      }
    } else if (!storage.doesFileExists(localLocation)) {
      in = storage.writeFileAndLoad(getOnlineLocation(), localLocation, debug);
    } else if (storage.doesFileExists(localLocation)) {
      in = storage.loadFile(localLocation, debug);
    }
    try {
      Bitmap bitmap = null;
      // A width of -1 keeps the original size. Otherwise the image is scaled using sourceWidth,
      // which ImageAdapterDelegate passes as 0.
      if (width == -1) {
        // We just want the downloaded file
        bitmap = BitmapHelper.loadBitmap(in).get();
      } else {
        // We want to get it in a certain size
        bitmap = BitmapHelper.loadScaledBitmap(in, context, width, sourceWidth).get();
      }
      // A failed decode deletes the local copy so a broken file is not loaded again next time.
      if (bitmap == null) {
        storage.deleteFile(imageContainer.getLocalLocation(context, file));
      }
      // Published even when null so the listener can mark this location as finished.
      publishProgress(new Pair<ImageContainer, Bitmap>(imageContainer, bitmap));
    } finally {
      // The stream is closed whether decoding succeeded or threw.
      if ((in != null)) {
        try {
          in.close();
        } catch (IOException ioe) {
          L.w(TAG, context.getString(R.string.log_warn_closing_stream));
        }
      }
    }
    return null;
  }

  private String getOnlineLocation() {
    return imageContainer.getOnlineLocation(context, file);
  }

  @Override
  public void onProgressUpdate(Pair<ImageContainer, Bitmap>... progress) {
    // Runs on the UI thread. Only the first pair is used, since one is published per task.
    if ((notify != null) && (progress != null && progress.length > 0)) {
      notify.isDoneDownloadingImage(progress[0].first, progress[0].second);
    }
  }

  /**
   * Interface that needs to be implemented to be used with this class.
   */
  public interface Notify {
    /**
     * This will be called when done downloading an image.
     * @param bitmap the downloaded {@link Bitmap}.
     */
    void isDoneDownloadingImage(ImageContainer imageContainer, Bitmap bitmap);
  }
}
