package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements the basic stuff in an ImageAdapter so it can be shared among different
 * implementations.
 */
public class ImageAdapterDelegate implements DownloadImageTask.Notify, TaskPoolController.Notify {
  /**
   * The ImageAdapter interface
   */
  public interface ImageAdapter {
    /**
     * Will be called to get the content at a position
     * @param position The position in the adapter
     */
    ImageContainer getItem(int position);

    /**
     * Will be called when the image is ready
     * @param bitmap The downloaded image as a {@link Drawable}
     */
    void imageReady(String location, Drawable bitmap);

    /**
     * Will be called to create the drawable
     * @param bitmap The image {@link Bitmap}
     */
    Drawable createDrawable(Bitmap bitmap);
  }

  /**
   * Keyed by local location. false means a download is pending, true means it finished, and a
   * missing key means it was never requested.
   */
  private final Map<String, Boolean> taskPool = new HashMap<String, Boolean>();

  private TaskPoolController taskPoolController = null;
  private final Context context;
  private final ImageAdapter adapter;
  private int width = -1;
  private int textViewID = -1;
  private Drawable missingImage;
  private final Bitmaps file;

  /**
   * Here the images are kept in memory so they can be used in case the device
   * has memory available.
   */
  private final Map<String, SoftReference<Drawable>> cachedImages = new HashMap<String, SoftReference<Drawable>>();
  /**
   * Once set, downloads that finish later are ignored.
   */
  private boolean isDestroyed = false;

  /**
   * Constructor
   *
   * @param context The application context
   */
  public ImageAdapterDelegate(Context context, ImageAdapter adapter, Bitmaps file) {
    this.context = context;
    this.adapter = adapter;
    this.file = file;
  }

  /**
   * Will set this object in a state where it won't do anything when isDoneDownloadingImage is
   * called.
   */
  public void setDestroyed() {
    isDestroyed = true;
  }

  @Override
  public void isDoneDownloadingImage(ImageContainer imageContainer, Bitmap bitmap) {
    Bitmaps type = file;
    final String localLocation = imageContainer.getLocalLocation(context, type);
    if (!isDestroyed) {
      if (bitmap != null) {
        Drawable drawable = adapter.createDrawable(bitmap);
        // Held only softly, so it may be cleared under memory pressure. loadImage then starts a
        // new download.
        cachedImages.put(localLocation, new SoftReference<Drawable>(drawable));
      }
      synchronized(taskPool) {
        // Marked finished even when the bitmap is null, so a later loadImage can retry.
        taskPool.put(localLocation, true);
      }
      SoftReference<Drawable> softDrawable = cachedImages.get(localLocation);
      // imageReady can receive null when decoding failed or the cached drawable was already
      // collected.
      adapter.imageReady(localLocation, (softDrawable != null ? softDrawable.get() : null));
    }
  }

  @Override
  public void isDone() {
    // Nulls signal that the whole pool is done rather than a single image.
    adapter.imageReady(null, null);
  }

  /**
   * Set the placeholder image and the width of the image.
   *
   * @param width Width of the image.
   */
  public void updateSizes(Drawable missingImage, int width) {
    this.missingImage = missingImage;
    this.width = width;
  }

  /**
   * Load a specific image with position.
   *
   * @param holder The object holding the data about an image
   */
  public String loadImage(ImageContainerHolder holder) {
    Drawable d = null;

    ImageContainer imageContainer = adapter.getItem(holder.position);

    final String localLocation = imageContainer.getLocalLocation(context, file);
    final Boolean value = taskPool.get(localLocation);
    final boolean haveImageCache = cachedImages.get(localLocation) != null && cachedImages.get(localLocation).get() != null;
    if (textViewID != -1) {
      holder.titleView.setText(holder.name);
    }

    // A cache hit wins. Otherwise a download starts unless one is pending; true means an earlier
    // one finished without a usable cached image.
    if (haveImageCache) {
      // Set the image to the cached value
      holder.imageLoaded = true;
      d = cachedImages.get(localLocation).get();
    } else if (!taskPool.containsKey(localLocation) || (value != null && value)) {
      // Not downloading this right now, so start a download
      startDownload(holder);
    }
    // Set it if we have it
    if (d != null) {
      holder.imageView.setImageDrawable(d);
      ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
      // -1 is MATCH_PARENT.
      if (layoutParams == null) {
        layoutParams = new ViewGroup.LayoutParams(-1, -1);
        holder.imageView.setLayoutParams(layoutParams);
      } else {
        layoutParams.width = -1;
      }
      holder.imageLoaded = true;
    }

    // The placeholder is shown only when no real image was set.
    if (!holder.imageLoaded && missingImage != null) {
      holder.imageView.setImageDrawable(missingImage);
      // A width of 0 means the view is not laid out yet. The placeholder width is divided by
      // density: 96 at density 2.0 gives 48.
      if (holder.imageView.getWidth() == 0) {
        float density = context.getResources().getDisplayMetrics().density;
        holder.imageView.getLayoutParams().width = (int) (missingImage.getMinimumWidth() / density);
      }
    }

    return localLocation;
  }

  /**
   * Set the view resource id to use for showing the title of the image.
   *
   * @param textViewID Resource id for textView
   */
  public void setTextViewID(int textViewID) {
    this.textViewID = textViewID;
  }

  /**
   * Destroy this instance
   */
  public void destroy() {
    // When we are destroyed, finished downloads will not set images.
    isDestroyed = true;
    // Cancel the Task if it is active
    if (taskPoolController != null && !taskPoolController.isCancelled()) {
      // Cancels the running pool. Clearing taskPool forgets pending markers so no location stays
      // blocked as in progress.
      taskPoolController.cancel(true);
    }
    synchronized (taskPool) {
      taskPool.clear();
    }

  }

  private boolean isViewLoaded(View view, int position) {
    // We cast it to holder
    ImageContainerHolder holder = (ImageContainerHolder) view.getTag();
    return holder != null && holder.imageLoaded && holder.position == position;

  }

  private void startDownload(ImageContainerHolder holder) {
    // request the image
    ImageContainer imageContainer = adapter.getItem(holder.position);
    String localLocation = imageContainer.getLocalLocation(context, file);
    Boolean value = taskPool.get(localLocation);
    // Only request if not already pending
    if (value == null || value) {
      synchronized (taskPool) {
        taskPool.put(localLocation, false);
      }
      // A sourceWidth of 0 is passed, and the width comes from updateSizes, where -1 means
      // unscaled.
      DownloadImageTask downloadImageTask = new DownloadImageTask(context, this, imageContainer, width, 0, file);
      // Start the AsyncTask
      // We can reuse the taskPoolController if it exists
      if (taskPoolController != null && taskPoolController.getStatus() == AsyncTask.Status.RUNNING && !taskPoolController.isCancelled()) {
        taskPoolController.addToPool(downloadImageTask);
      } else {
        taskPoolController = new TaskPoolController(context, this);
        taskPoolController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadImageTask);
      }
    }
  }

  public ImageContainerHolder initializeView(View view, int position, int imageViewResourceID) {
    // We cast it to holder
    ImageContainerHolder holder = (ImageContainerHolder) view.getTag();

    // A holder is created once per view and kept in its tag. Recycled views reuse its image and
    // title views.
    if (holder == null) {
      // Create the holder
      holder = new ImageContainerHolder();
      holder.imageView = (ImageView) view.findViewById(imageViewResourceID);
      holder.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      view.setTag(holder);
      if (textViewID != -1) {
        holder.titleView = (TextView) view.findViewById(textViewID);
      }
    }
    // Get the desiredImage
    ImageContainer imageContainer = adapter.getItem(position);
    holder.name = StringHelper.upperCaseFirstLetter(imageContainer.getTitle(context));
    holder.position = position;
    // Reset because a recycled view may now show a different position.
    holder.imageLoaded = false;
    return holder;
  }
}
