package com.velrotor.reader.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ContentContainer;
import com.velrotor.reader.fragments.helper.DownloadImageTask;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.fragments.helper.ImageContainerView;
import com.velrotor.reader.fragments.helper.TaskPoolController;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.view.GalleryViewItem;
import com.velrotor.reader.view.ImageContainerGallery;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An adapter for the image gallery that contains a
 * list of image containers.
 */
public class ImageContainerAdapter extends BaseAdapter implements DownloadImageTask.Notify, TaskPoolController.Notify {

    /**
     * ViewHolder used to hold the references to the relevant views for an image container
     */
    public class ImageContainerHolder implements ImageContainerGallery.Holder {
        public int position;
        public ImageView imageView;
        public String name;
        public boolean imageLoaded;
        public GalleryViewItem galleryViewItem;
        public TextView titleView = null;
        public TextView subtitleView = null;
        public TextView contentView = null;

        /**
         * Get the name of the image container associated with this Holder
         * @return the name of the image container
         */
        @Override
        public String getName() {
            return name;
        }

    }

    private static final String TAG = ImageContainerAdapter.class.toString();
    private Map<String, ImageContainerHolder> imageHolders = new HashMap<String, ImageContainerHolder>();
    private final Context context;
    private final ImageContainerParent parent;
    private final List<ImageContainer> imageContainers;
    private final Bitmaps file;
    private final LayoutInflater layoutInflater;
    private int width;
    private int height;
    private int sourceWidth = 0;
    private int sourceHeight = 0;

    private final Map<String, Boolean> taskPool = new HashMap<String, Boolean>();
    private final Map<String, SoftReference<Drawable>> cachedImages = new HashMap<String, SoftReference<Drawable>>();
    private TaskPoolController taskPoolController = null;
    private int itemLayoutID = R.layout.kiosk_view_item;
    private int imageViewResourceID = R.id.kiosk_view_item_image;
    private int textViewID = -1;
    private int subtitleID = -1;
    private int contentTextID = -1;
    private boolean isDestroyed = false;
    private int imageLayoutParams = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Create an adapter that uses the provided list of image containers
     * to load images that matches the width and height from the
     * display metrics.
     * @param imageContainerView the image gallery that this adapter works with
     * @param parent the object that creates this adapter
     * @param imageContainers the list of image containers
     * @param displayMetrics display's metrics
     * @throws IllegalArgumentException if parameter imageContainerView is not
     * an implementation of View.
     * @throws NullPointerException if parameter parent is null
     */
    public ImageContainerAdapter(ImageContainerView imageContainerView, ImageContainerParent parent,
                                 List<ImageContainer> imageContainers, DisplayMetrics displayMetrics, int width, int height)
            throws IllegalArgumentException, NullPointerException {
        // The adapter needs parent to build drawables and item details, so it fails here instead
        // of at the first finished download.
        if (parent == null) {
            throw new NullPointerException("Creator object must not be null");
        }

        if (!(imageContainerView instanceof View)) {
            throw new IllegalArgumentException("ImageContainerView must also extend the View class");
        }

        // Only the application context is kept, so the adapter does not hold the gallery's
        // activity reachable through the view.
        context = ((View) imageContainerView).getContext().getApplicationContext();
        this.parent = parent;
        this.imageContainers = imageContainers;
        file = Screen.getImageID(context.getResources());

        // A width or height of zero or less falls back to the full display size. For example,
        // width 0 on a 1080 px wide screen requests 1080 px images and 1080 px placeholders.
        if (width > 0) {
            this.width = width;
        } else {
            this.width = displayMetrics.widthPixels;
        }

        if (height > 0) {
            this.height = height;
        } else {
            this.height = displayMetrics.heightPixels;
        }

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Get the number elements in the adapter
     * @see ListAdapter#getCount()
     */
    public int getCount() {
        return imageContainers.size();
    }

    /**
     * Get the item at some position in the adapter
     * @param position index in the list
     * @see ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        // Positions past the end are clamped to the last item, and an empty list yields null. A
        // negative position is passed through to List.get.
        return imageContainers.size() == 0 ? null : imageContainers.get(position >= imageContainers.size() ? imageContainers.size() - 1
                : position);
    }

    /**
     * Get the data id in the adapter
     * @see ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a view that displays the data at the specified position in the image container.
     * @see ListAdapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(itemLayoutID, parent, false);
        }

        // Order matters: initializeView sets position and resets imageLoaded, loadImage may set it
        // true from cache, and useMissingImage runs last so it only covers views that are still
        // unloaded.
        ImageContainerHolder holder = initializeView(convertView, position);

        // Clear the holder imageView to avoid a potential memory leak
        if(holder.imageView != null && holder.imageView.getDrawable() != null) {
            holder.imageView.getDrawable().setCallback(null);
        }
        updateText(holder);
        loadImage(holder);
        useMissingImage(holder);

        return convertView;
    }

    public void isDoneDownloadingImage(ImageContainer imageContainer, Bitmap bitmap) {
        // Downloads can finish after destroy(); their results are dropped rather than cached or
        // redrawn.
        if (isDestroyed) {
            return;
        }
        String key = getKey(imageContainer);
        // A null bitmap leaves the key marked as in progress. doStartDownload then refuses it, so
        // it is not retried until the task pool is cleared by updateImageContainers or destroy.
        if (bitmap != null) {
            Drawable drawable = parent.createDrawable(bitmap);
            cachedImages.put(key, new SoftReference<Drawable>(drawable));
            setDoneDownloading(key);
        }
        // This always refreshes, even on failure, so getView runs again and visible rows pick up
        // the cached drawable.
        notifyDataSetChanged();
    }

    public void isDone() {
        notifyDataSetChanged();
    }

    /**
     * Replace the existing image containers with the given ones in the adapter.
     * This will not clear the cache.
     * @param newImageContainers the image containers to use
     */
    public void updateImageContainers(List<ImageContainer> newImageContainers) {
        updateImageContainers(newImageContainers, false);
    }

    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * Replace the existing image containers with the given ones in the adapter.
     * @param newImageContainers the image containers to use
     * @param clearCache true if the cache should be cleaned
     */
    public void updateImageContainers(List<ImageContainer> newImageContainers, boolean clearCache) {
        // The task pool is cleared before the list is swapped, so keys from the new containers can
        // start downloads. Cached drawables survive unless clearCache is set, so images shared by
        // old and new lists are reused.
        clearTaskPool();

        if (clearCache) {
            cachedImages.clear();
        }

        clearImageHolders();
        // The list passed to the constructor is changed in place, so it must support clear and
        // addAll.
        imageContainers.clear();
        imageContainers.addAll(newImageContainers);
        notifyDataSetChanged();
    }

    /**
     * Loads the image for the given image container addressed by the given
     * image container holder.
     * @param imageHolder the image container to load the image for
     */
    public void loadImage(ImageContainerHolder imageHolder) {
        Drawable drawable = null;

        Object object = getItem(imageHolder.position);
        ImageContainer imageContainer = (ImageContainer) object;
        String key = getKey(imageContainer);

        if (textViewID != -1) {
            imageHolder.titleView.setText(imageHolder.name);
        }

        // Find the drawable based on the key
        if (cachedImages.get(key) != null) {
            // The soft reference may have been cleared by the garbage collector. A null here falls
            // through to the download branch, and a key marked finished is downloaded again.
            drawable = cachedImages.get(key).get();
        }

        if (drawable != null && imageHolder.imageView != null) {
            imageHolder.imageView.setImageDrawable(drawable);

            // Fix the layout parameters
            imageHolder.imageView.getLayoutParams().width = imageLayoutParams;
            imageHolder.imageView.getLayoutParams().height = imageLayoutParams;
            imageHolder.imageLoaded = true;
        } else if (doStartDownload(key)) {
            // Start download if the image is not cached and not already being downloaded
            imageHolder.imageLoaded = false;
            startDownload(imageHolder);
        }
    }

    /**
     * Clear the task pool for all images in this adapter.
     * Access to the task pool is wrapped in a synchronized block.
     */
    private void clearTaskPool() {
        // taskPool is read and written only while holding its own lock, through this method and
        // the ones below. cachedImages and imageHolders have no such guard.
        synchronized (taskPool) {
            taskPool.clear();
        }
    }

    // [
    // synchronization methods
    private void setDoneDownloading(String key) {
        synchronized (taskPool) {
            taskPool.put(key, true);
        }
    }

    private void setBeingDownloaded(String key) {
        synchronized (taskPool) {
            taskPool.put(key, false);
        }
    }

    private boolean isBeingDownloaded(String key) {
        synchronized (taskPool) {
            Boolean value = taskPool.get(key);
            return value != null && !value.booleanValue();
        }
    }

    private boolean doStartDownload(String key) {
        synchronized (taskPool) {
            Boolean value = taskPool.get(key);
            // A finished (true) key is allowed to start again. This is how an image whose cached
            // drawable was reclaimed gets reloaded.
            return !taskPool.containsKey(key) || value == null || value;
        }
    }

    /**
     * The same key indexes taskPool, cachedImages and imageHolders. The local location wins, and
     * the online one is used when the local one is null or empty. The container must not be null.
     */
    private String getKey(ImageContainer imageContainer) {
        String key = imageContainer.getLocalLocation(context, file);

        if (key == null || key.length() == 0) {
            key = imageContainer.getOnlineLocation(context, file);
        }

        return key;
    }
    // ]
    // layout setup methods (call before being used)
    // [

    /**
     * Set the id of the layout resource that determines how the list will be drawn
     * Default is R.layout.kiosk_view_item.
     * @param layoutID id of a layout resource
     */
    public void setItemLayoutID(int layoutID) {
        this.itemLayoutID = layoutID;
    }

    /**
     * Set the id of the imageView in the the layout resource that determines how the list will be drawn
     * Default is R.id.kiosk_view_item_image.
     * @param resourceID the id of the image view resource in the layout (@see setItemLayoutID)
     */
    public void setImageViewResourceID(int resourceID) {
        this.imageViewResourceID = resourceID;
    }

    /**
     * Match parent when loading the image to the imageview container instead of wrap content.
     */
    public void setImageViewSizeMatchParent() {
        imageLayoutParams = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Set the id of the text view in the layout used.
     * Remember to set the layout id also if the layout is not R.layout.kiosk_view_item.
     * The text view is used to display the data title.
     * @param textViewID the text view id of the text view in the ui layout.
     */
    public void setTextTitleViewID(int textViewID) {
        this.textViewID = textViewID;
    }

    /**
     * Set the id of the subtitle text view in the layout used.
     * Remember to set the layout id also if the layout is not R.layout.kiosk_view_item.
     * The text view is used to display the subtitle of a content container.
     * @param subtitleID the text view id of the text view in the ui layout.
     */
    public void setSubTitleID(int subtitleID) {
        this.subtitleID = subtitleID;
    }

    /**
     * Set the id of the content text view in the layout used.
     * Remember to set the layout id also if the layout is not R.layout.kiosk_view_item.
     * The text view is used to display the contents of a content container.
     * @param contentTextID the text view id of the text view in the ui layout.
     */
    public void setTextContentViewID(int contentTextID){
        this.contentTextID = contentTextID;
    }

    // ]

    /**
     * Call this method to begin freeing up resources!
     * Must be called before the data is set to null or destroyed.
     * Example Activity.onDestroy / Fragment.onDetach
     */
    public void destroy() {
        // The flag is set first so that callbacks racing with the cancel below are ignored by
        // isDoneDownloadingImage.
        isDestroyed = true;

        //Cancel all downloads that haven't finished yet
        if(taskPoolController != null && !taskPoolController.isCancelled()) {
            taskPoolController.cancel(true);
        }

        clearImageHolders();
        clearTaskPool();
    }

    /**
     * Destroy all the visible galleryViewItems
     */
    private void clearImageHolders() {
        for(ImageContainerHolder imageHolder : imageHolders.values()) {
            if(imageHolder != null && imageHolder.galleryViewItem != null) {
                // Gallery items are destroyed explicitly because dropping the map entry alone
                // would not release them.
                imageHolder.galleryViewItem.destroy();
                imageHolder.galleryViewItem = null;
            }
        }

        imageHolders.clear();
    }

    /**
     * Called from the getView method call to update the display
     * before loading the image.
     * @param holder the holder whose text views are updated
     */
    private void updateText(ImageContainerHolder holder) {
        Object object = getItem(holder.position);
        ImageContainer container = (ImageContainer) object;

        if (textViewID != -1) {
            holder.titleView.setText(holder.name);
        }
        // Check if the container is an instance of a ContentContainer
        // which contain the text for the provided image.
        if(container instanceof ContentContainer){
            // Visibility is recomputed on every bind, since a recycled view may have been hidden
            // for an earlier item with empty text.
            if (subtitleID != -1) {
                // Get the subtitle and set it to the right viewId
                String subTitle = ((ContentContainer) container).getSubTitle(context);
                holder.subtitleView.setText(Html.fromHtml(subTitle));
                holder.subtitleView.setVisibility(View.VISIBLE);
                if (subTitle.length() == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                }
            }
            if (contentTextID != -1) {
                // Get the content text and set it to the right viewId
                String content = ((ContentContainer) container).getContent(context);
                holder.contentView.setText(Html.fromHtml(content));
                holder.contentView.setVisibility(View.VISIBLE);
                if (content.length() == 0) {
                    holder.contentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * If the image have not been successfully loaded, then this method
     * will make sure that a placeholder image is used.
     * @param holder the holder whose image view gets the placeholder
     */
    private void useMissingImage(ImageContainerHolder holder) {
        if (!holder.imageLoaded && holder.imageView != null) {

            holder.imageView.setImageResource(R.drawable.missing_image);

            // The placeholder gets the adapter's fixed pixel size, not imageLayoutParams, so a
            // missing image still takes up a full item.
            holder.imageView.getLayoutParams().width = width;
            holder.imageView.getLayoutParams().height = height;
        }
    }

    /**
     * Check if the given view has the incoming position as its own.
     * @param imageContainerView the view to check
     * @param position the position that maps to a certain image container
     * @return true if the view is already filled correctly, false otherwise
     */
    private boolean isViewLoaded(View imageContainerView, int position) {
        ImageContainerHolder holder = (ImageContainerHolder) imageContainerView.getTag();

        return (holder != null && holder.imageLoaded && holder.position == position);
    }

    /**
     * Start the download of the image.
     * @param holder the image container to load the image for
     */
    private void startDownload(ImageContainerHolder holder) {
        Object object = getItem(holder.position);
        ImageContainer imageContainer = (ImageContainer) object;
        String key = getKey(imageContainer);

        // Several holders can share one key, and only the first of them queues a task.
        if (!isBeingDownloaded(key)) {

            // Mark the image as being downloaded
            setBeingDownloaded(key);

            // Create a new task for the image download
            DownloadImageTask task = new DownloadImageTask(context, this, imageContainer, width, sourceWidth, file);

            // Check whether this is the first task added,
            // if it is then create a new task pool controller
            // and start it.
            if (taskPoolController == null || taskPoolController.getStatus() != AsyncTask.Status.RUNNING
                    || taskPoolController.isCancelled()) {
                taskPoolController = new TaskPoolController(context, this);
                taskPoolController.executeOnExecutor(TaskPoolController.THREAD_POOL_EXECUTOR, task);
            } else {

                // Otherwise, we use an existing task controller to execute the task
                taskPoolController.addToPool(task);
            }
        }
    }

    /**
     * Use the given key to get the holder for the image
     * container element.
     * @param key key for the holder
     * @return an image container holder
     */
    private ImageContainerHolder getHolder(String key) {
        return imageHolders.get(key);
    }

    /**
     * Store the given image holder under the given key.
     * @param key key for the holder
     * @param holder the image holder to persist
     */
    private void setHolder(String key, ImageContainerHolder holder) {
        imageHolders.put(key, holder);
    }

    /**
     * Setup the view to have the right layout params and such for the
     * position given by the method parameter and return a image container
     * holder.
     * @param view the view to initialize
     * @param position the position that maps to a certain image container
     * @return an image holder for the view
     */
    private ImageContainerHolder initializeView(View view, int position) {
        ImageContainerHolder imageHolder = (ImageContainerHolder) view.getTag();
        ImageContainer imageContainer = (ImageContainer) getItem(position);
        String key = getKey(imageContainer);

        // Check whether the view have an image holder created
        if (imageHolder == null) {
            // A view without a tag reuses the holder stored for this image's key, if any, so
            // several views showing the same image share one holder.
            imageHolder = getHolder(key);

            // Check whether we have an existing holder persisted
            if (imageHolder == null) {
                imageHolder = new ImageContainerHolder();
            }

            // Update the view's tag with the image holder
            view.setTag(imageHolder);

            // Add the holder as a new persistent image holder
            setHolder(key, imageHolder);
        }

        // Update the holder with the image container name
        imageHolder.name = StringHelper.upperCaseFirstLetter(imageContainer.getTitle(context));

        setupHolderImage(view, imageHolder);
        setupHolderText(view, imageHolder);
        setupHolderDetails(view, imageHolder, imageContainer);

        // Set the view's position
        imageHolder.position = position;

        // If there is no imageView, then the image is considered as loaded
        imageHolder.imageLoaded = (imageHolder.imageView == null);

        return imageHolder;
    }

    /**
     * Setup these parts of the holder: imageView
     * @param view the view that holds the imageView
     * @param holder the holder to set the imageView to
     */
    private void setupHolderImage(View view, ImageContainerHolder holder) {
        holder.imageView = (ImageView) view.findViewById(imageViewResourceID);
        if (holder.imageView != null) {
            // Each image view is given its own hardware layer.
            holder.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Setup these parts of the holder: titleView, subtitleView and contentView
     * @param view the view that holds the titleView
     * @param holder the holder to set the views to
     */
    private void setupHolderText(View view, ImageContainerHolder holder) {
        if (textViewID != -1) {
            holder.titleView = (TextView) view.findViewById(textViewID);
        }
        if (subtitleID != -1) {
            holder.subtitleView = (TextView) view.findViewById(subtitleID);
        }
        if(contentTextID != -1) {
            holder.contentView = (TextView) view.findViewById(contentTextID);
        }
    }

    /**
     * Destroy the old galleryViewItem and setup a new one if
     * the view contains one
     * @param view the view that holds the galleryViewItem
     * @param holder the holder to set the galleryViewItem to
     * @param container the image container that the galleryViewItem should use.
     */
    private void setupHolderDetails(View view, ImageContainerHolder holder, ImageContainer container) {
        // A recycled view's previous gallery item is destroyed before the view is set up for the
        // new container.
        if (holder.galleryViewItem != null) {
            holder.galleryViewItem.destroy();
            holder.galleryViewItem = null;
        }

        View details = view.findViewById(R.id.view_item_details);
        if (details instanceof GalleryViewItem) {
            GalleryViewItem viewItemFragment = (GalleryViewItem) details;
            viewItemFragment.setup(context, container, parent);
            holder.galleryViewItem = viewItemFragment;
        }
    }

}
