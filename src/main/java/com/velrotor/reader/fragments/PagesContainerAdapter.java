package com.velrotor.reader.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.DownloadImageTask;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerView;
import com.velrotor.reader.fragments.helper.TaskPoolController;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.PageImageContainer;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.view.ImageContainerGallery;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the adapter for the page bar gallery of {@link PageBarFragment}.
 */
public class PagesContainerAdapter extends BaseAdapter implements DownloadImageTask.Notify, TaskPoolController.Notify {

  private static final String TAG = PagesContainerAdapter.class.toString();

  private final Context context;
  private final PageBarFragment parent;

  private final List<PageImageContainer> pageImageContainers = new ArrayList<PageImageContainer>();
  private final LayoutInflater layoutInflater;

  /**
   * Maps an image key to false while its download runs and to true once it is done; a key that is
   * absent has never been requested.
   */
  private final Map<String, Boolean> taskPool = new HashMap<String, Boolean>();
  /**
   * Soft references let the GC reclaim drawables; loadImage then downloads again, because the key
   * is already marked done in taskPool.
   */
  private final Map<String, SoftReference<Drawable>> cachedImages = new HashMap<String, SoftReference<Drawable>>();

  private final Bitmaps bitmaps;

  private TaskPoolController taskPoolController = null;

  private int width;

  private int height;

  private int sourceWidth;

  /**
   * Hooks in an {@link ImageContainerView image container view} and a {@link PageBarFragment creator object}
   * into the created adapter. The image container view is only used to obtain the context.
   * 
   * @param gallery the {@link ImageContainerView ImageContainerView} that utilizes this
   *                adapter; it must also be a {@link View}
   * @param creator
   *          The {@link PageBarFragment PageBarFragment} that utilizes this adapter
   * @param osPages All the pages to use within the created adapter.
   * @param pageWidth Available width for the page.
   * @param pageHeight Available height for the page.
   * 
   * @throws IllegalArgumentException if the specified gallery is not a View
   * @throws NullPointerException if the specified creator is null
   */
  public PagesContainerAdapter(ImageContainerView gallery, PageBarFragment creator, List<PageImageContainer> osPages, int pageWidth, int pageHeight, int sourceWidth) throws IllegalArgumentException, NullPointerException {
    // Checked before the gallery, so a null creator gives this exception even when the gallery is
    // not a View.
    if (creator == null) {
      throw new NullPointerException("Creator object must not be null");
    }

    if (gallery instanceof View) {
      context = ((View) gallery).getContext();
    } else {
      throw new IllegalArgumentException("ImageContainerView must also extend the View class");
    }

    this.parent = creator;

    pageImageContainers.addAll(osPages);

    bitmaps = Screen.getImageID(context.getResources());

    width = pageWidth;
    height = pageHeight;

    this.sourceWidth = sourceWidth;

    layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return pageImageContainers.size();
  }

  @Override
  public Object getItem(final int position) {
    return pageImageContainers.get(position);
  }

  @Override
  public long getItemId(final int position) {
    return position;
  }

  /**
   * Returns a view based on the specified id and container. After the layout view has been inflated,
   * we try to fetch the image. If the image is cached, we immediately use the cached image instead.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A position past the end still gets the default item layout, but nothing is bound to it.
    boolean isInBounds = position < pageImageContainers.size();
    View refview = convertView;

    if (refview == null) {
      if (isInBounds) {
        int resourceId = ((PageImageContainer) getItem(position)).getResourceId();
        refview = layoutInflater.inflate(resourceId, parent, false);
      } else {
        refview = layoutInflater.inflate(R.layout.page_bar_view_item, parent, false);
      }
    }

    if (refview != null && isInBounds) {
      PageImageContainer container = (PageImageContainer) getItem(position);
      final WrapperContainer wrapperContainer = (WrapperContainer) refview.getTag();

      // Holders stored in the view tag are keyed by image view resource id, so a recycled view
      // reuses its holders without another findViewById.
      if (wrapperContainer != null) {
        int[] pageNumbers = container.getPageNumber();
        int[] ids = container.getPageResourceIds();

        // ids and pageNumbers are paired by index, so pageNumbers must be at least as long as ids.
        for (int i = 0; i < ids.length; i++) {
          ImageContainerHolder holder = initializeView(refview, container, wrapperContainer.holders.get(ids[i]), position, ids[i], pageNumbers[i]);

          // Detaches the old drawable from this view before a new image is set, since a cached
          // drawable can be shown by more than one view.
          if (holder.imageView != null && holder.imageView.getDrawable() != null) {
            holder.imageView.getDrawable().setCallback(null);
          }

          wrapperContainer.holders.put(ids[i], holder);

          // Order matters: loadImage sets imageLoaded on a cache hit, and useMissingImage shows
          // the placeholder only while it is still false.
          loadImage(holder);

          useMissingImage(holder);
        }
      } else {
        final WrapperContainer wrapper = new WrapperContainer();

        int[] pageNumbers = container.getPageNumber();
        int[] ids = container.getPageResourceIds();

        for (int i = 0; i < ids.length; i++) {
          ImageContainerHolder holder = initializeView(refview, container, null, position, ids[i], pageNumbers[i]);

          if (holder.imageView != null && holder.imageView.getDrawable() != null) {
            holder.imageView.getDrawable().setCallback(null);
          }

          wrapper.holders.put(ids[i], holder);

          loadImage(holder);

          useMissingImage(holder);
        }
      }

      container.updateText(refview);
    }

    return refview;
  }

  /* (non-Javadoc)
   * @see com.velrotor.reader.fragments.helper.DownloadImageTask.Notify#isDoneDownloadingImage(com.velrotor.reader.fragments.helper.ImageContainer, android.graphics.Bitmap)
   */
  @Override
  public void isDoneDownloadingImage(ImageContainer container, Bitmap bitmap) {
    // After destroy(), late download callbacks are ignored.
    if (!isDestroyed) {
      // The key is the local location, or the online location when that is null or empty.
      final String key = getKey(container, context, bitmaps);
      if (bitmap != null) {
        final Drawable bitmapDrawable = parent.createDrawable(bitmap);
        cachedImages.put(key, new SoftReference<Drawable>(bitmapDrawable));
        // Marking the key done lets a later loss of the soft reference trigger a new download.
        setDoneDownloading(key);
      }
      
      // Also runs for a null bitmap; the key then stays marked as in progress, so it is not
      // requested again until the pool is cleared.
      notifyDataSetChanged();
    }
  }

  /* (non-Javadoc)
   * @see com.velrotor.reader.fragments.helper.TaskPoolController.Notify#isDone()
   */
  @Override
  public void isDone() {
    notifyDataSetChanged();
  }

  public void updateImageContainers(List<PageImageContainer> imageContainers, boolean emptyCache) {
    // Only the bookkeeping is cleared, so every key may be downloaded again; the running
    // controller is left as it is.
    clearTaskPool();

    if (emptyCache) {
      cachedImages.clear();
    }

    pageImageContainers.clear();
    pageImageContainers.addAll(imageContainers);

    notifyDataSetChanged();
  }

  public void loadImage(final ImageContainerHolder holder) {
    final String key = holder.getLocalLocation(context, bitmaps);
    // Null when the key was never cached or when its soft reference has been reclaimed.
    Drawable bitmapDrawable = cachedImages.get(key) != null ? cachedImages.get(key).get() : null;

    if (bitmapDrawable != null) {
      holder.imageView.setImageDrawable(bitmapDrawable);
      // A loaded image wraps its content, while the placeholder uses the fixed width and height.
      holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      holder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      holder.imageLoaded = true;
    } else {
      // Starts only when the key was never requested or is already done, never while a download
      // for it runs.
      if (doStartDownload(key)) {
        holder.imageLoaded = false;
        startDownload(holder);
      }
    }
  }

  private void clearTaskPool() {
    // All taskPool access locks on the map itself, because download callbacks and view binding
    // both use it.
    synchronized (taskPool) {
      taskPool.clear();
    }
  }

  private void setDoneDownloading(final String key) {
    synchronized (taskPool) {
      taskPool.put(key, true);
    }
  }

  private void setBeingDownloaded(final String key) {
    synchronized (taskPool) {
      taskPool.put(key, false);
    }
  }

  private boolean isBeingDownloaded(final String key) {
    synchronized (taskPool) {
      final Boolean isDone = taskPool.get(key);
      // A missing key counts as not being downloaded.
      return isDone != null && !isDone;
    }
  }

  private boolean doStartDownload(final String key) {
    synchronized (taskPool) {
      final Boolean isDone = taskPool.get(key);
      // True when the key is absent or marked done; false only while a download for it runs.
      return !taskPool.containsKey(key) || (isDone != null && isDone);
    }
  }

  private String getKey(final ImageContainer imageContainer, Context context, Bitmaps bitmaps) {
    String key = imageContainer.getLocalLocation(context, bitmaps);
    if (key == null || key.length() == 0) {
      key = imageContainer.getOnlineLocation(context, bitmaps);
    }
    return key;
  }

  private boolean isDestroyed;

  /**
   * Clears all pending tasks and sets the isDestroyed flag to true.
   */
  public void destroy() {
    // Set first, so callbacks that arrive while cancelling are already ignored.
    isDestroyed = true;

    if (taskPoolController != null && !taskPoolController.isCancelled()) {
      taskPoolController.cancel(true);
    }

    clearTaskPool();
  }

  private void useMissingImage(ImageContainerHolder holder) {
    if (!holder.imageLoaded && holder.imageView != null) {
      holder.imageView.setImageResource(R.drawable.missing_image);
      holder.imageView.getLayoutParams().width = width;
      holder.imageView.getLayoutParams().height = height;
    }
  }

  /**
   * Marks an image as being downloaded and appends a new {@link DownloadImageTask} to the running task pool controller.
   * If no task pool controller is running, a new one is started with the task.
   * 
   * @param holder
   *          The {@link ImageContainerHolder ImageContainerHolder} object the downloaded image will be attached to.
   */
  private void startDownload(ImageContainerHolder holder) {
    String key = holder.getLocalLocation(context, bitmaps);

    // Holders that share a key start only one download.
    if (!isBeingDownloaded(key)) {
      setBeingDownloaded(key);
      final DownloadImageTask imageDownloader = new DownloadImageTask(context, this, holder, width, sourceWidth, bitmaps);

      // A new controller is needed when none exists, or when it is pending, finished or cancelled;
      // otherwise the task joins the running pool. SERIAL_EXECUTOR runs controllers one at a time.
      if (taskPoolController == null || taskPoolController.getStatus() != AsyncTask.Status.RUNNING || taskPoolController.isCancelled()) {
        taskPoolController = new TaskPoolController(context, this);
        taskPoolController.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, imageDownloader);
      } else {
        taskPoolController.addToPool(imageDownloader);
      }
    }
  }

  /**
   * Creates a holder by finding the respective view holding the specified id only if
   * the passed holder is null.
   * 
   * @param view The view to find the views by id.
   * @param imageContainer The {@link PageImageContainer}
   * @param holder The holder to set. If null is specified, a new {@link ImageContainerHolder ImageContainerHolder} instance is created.
   * @param position The position of the image container in the current view.
   * @param id The resource id of the image view to find.
   * @param pageNumber The page number shown by the image view.
   */
  private ImageContainerHolder initializeView(final View view, final PageImageContainer imageContainer, ImageContainerHolder holder, final int position, final int id, final int pageNumber) {
    // An existing holder keeps its image view; only the per-bind fields below are refreshed.
    if (holder == null) {
      holder = new ImageContainerHolder(imageContainer, pageNumber);
      holder.imageView = (ImageView) view.findViewById(id);

      if (holder.imageView != null) {
        holder.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
    }

    holder.name = StringHelper.upperCaseFirstLetter(imageContainer.getTitle(context));
    holder.position = position;
    // A holder without an image view counts as loaded, so useMissingImage leaves it alone.
    holder.imageLoaded = holder.imageView == null;
    return holder;
  }

  public class WrapperContainer {
    /**
     * Keyed by image view resource id, as returned by getPageResourceIds.
     */
    public Map<Integer, ImageContainerHolder> holders = new HashMap<Integer, ImageContainerHolder>();
  }

  /**
   * Holds a single image view for a single page of a {@link PageImageContainer PageImageContainer}.
   */
  public class ImageContainerHolder implements ImageContainerGallery.Holder, ImageContainer {
    /**
     * The ImageView where the image should be located.
     */
    public ImageView imageView;

    /**
     * Title of the image container
     */
    public String name;

    /**
     * Used to hold the position of the respective image container, at which the corresponding data can be received.
     */
    public int position;

    /**
     * Page number passed to the container's location lookups.
     */
    public int page;

    /**
     * true if the image has been loaded.
     */
    public boolean imageLoaded;
    
    public PageImageContainer container;

    /**
     * Specifies a holder for a specific image container page.
     * 
     * @param imageContainer the image container
     * @param pageNumber the page number
     */
    public ImageContainerHolder(PageImageContainer imageContainer, int pageNumber) {
      container = imageContainer;
      page = pageNumber;
    }

    @Override
      public String getName() {
        return name;
      }

    @Override
      public String getOnlineLocation(Context context, Bitmaps filename) {
        return container.getOnlineLocation(context, filename, page);
      }

    @Override
      public String getLocalLocation(Context context, Bitmaps filename) {
        return container.getLocalLocation(context, filename, page);
      }

    @Override
      public String getTitle(Context context) {
        // Always null; the title is exposed through getName.
        return null;
      }
  }
}
