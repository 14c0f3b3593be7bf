/*
 * Feeds a ViewPager with pages built in code, each an image, a spinner and a title strip, taken
 * from a private copy of the caller's list that is refreshed only in notifyDataSetChanged. Each
 * container gets one DownloadImageTask, and three maps tie the work together. The tasks map stops
 * a second download for the same container, loadedImages keeps finished bitmaps for pages created
 * again, and shownPages lets a finished download reach the page currently on screen. destroy
 * empties all three and drops the page count to zero; results that arrive after it are ignored.
 */
package com.velrotor.reader.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.velrotor.reader.fragments.helper.DownloadImageTask;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.utilities.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through a list of image containers (the image RSS feed of {@link RSSImageFragment}), one
 * image with its title per page. The images are fetched (and kept locally) by {@link DownloadImageTask};
 * a tap on a page is handed to the {@link ImagePagerAdapterParent}.
 */
public class ImagePagerAdapter extends PagerAdapter implements DownloadImageTask.Notify {

    /**
     * The owner of the pager: told which image was tapped.
     */
    public interface ImagePagerAdapterParent {
        void onItemClick(ImageContainer imageContainer);
    }

    private final Context context;
    private final ImagePagerAdapterParent parent;
    /**
     * The caller's list, kept by reference and copied into imageContainers on each
     * notifyDataSetChanged.
     */
    private final List<ImageContainer> source;
    /**
     * The snapshot the pager actually pages through; counts, positions and titles all come from
     * it, so edits to the caller's list stay unseen until notifyDataSetChanged.
     */
    private final List<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
    private final Bitmaps file;
    /**
     * Target width handed to every download; it is fixed at construction and not updated on later
     * layouts.
     */
    private final int width;
    /**
     * Holds only the latest page per container; destroyItem does not remove a newer page when an
     * older one goes.
     */
    private final Map<ImageContainer, Page> shownPages = new HashMap<ImageContainer, Page>();
    /**
     * Keyed by container, so these maps depend on ImageContainer's equals and hashCode; bitmaps
     * stay here until destroy.
     */
    private final Map<ImageContainer, Bitmap> loadedImages = new HashMap<ImageContainer, Bitmap>();
    private final Map<ImageContainer, DownloadImageTask> tasks = new HashMap<ImageContainer, DownloadImageTask>();
    /**
     * Set only by destroy and never cleared, so a destroyed adapter stays empty for good.
     */
    private boolean destroyed = false;

    /**
     * @param context         any context (its application context is kept)
     * @param parent          told when an image is tapped
     * @param container       the view group the pager lives in (its width, when laid out, sizes the images)
     * @param imageContainers the images to show; the caller may fill it later and call {@link #notifyDataSetChanged()},
     *                        until which the pager shows the images as they stood before
     */
    public ImagePagerAdapter(final Context context, final ImagePagerAdapterParent parent, final ViewGroup container,
                             final List<ImageContainer> imageContainers) {
        // Fails at construction rather than on the first tap, when onClick would need the parent.
        if (parent == null) {
            throw new NullPointerException("Parent must not be null");
        }
        this.context = context.getApplicationContext();
        this.parent = parent;
        this.source = imageContainers;
        this.imageContainers.addAll(imageContainers);
        this.file = Screen.getImageID(this.context.getResources());
        // Before layout the container's width is 0, so the screen width is used; for example, an
        // unmeasured container on a 1080-pixel-wide display gives width 1080.
        final int containerWidth = container != null ? container.getWidth() : 0;
        this.width = containerWidth > 0 ? containerWidth : this.context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void notifyDataSetChanged() {
        imageContainers.clear();
        imageContainers.addAll(source);
        // The copy comes before super, so getCount and getItemPosition already see the new list
        // when the pager asks during the update.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning zero after destroy makes the pager drop all its pages.
        return destroyed ? 0 : imageContainers.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return object instanceof Page && ((Page) object).root == view;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ImageContainer imageContainer = imageContainers.get(position);
        final Page page = new Page(container.getContext(), imageContainer);
        page.title.setText(imageContainer.getTitle(context));
        page.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                parent.onItemClick(imageContainer);
            }
        });
        container.addView(page.root);
        // Registered before the bitmap check, so a download started below, or one already running,
        // can find this page when it finishes.
        shownPages.put(imageContainer, page);

        final Bitmap bitmap = loadedImages.get(imageContainer);
        if (bitmap != null) {
            page.show(bitmap);
        } else if (!tasks.containsKey(imageContainer)) {
            // Reached only when no download for this container is running; if the page was
            // destroyed and recreated mid-download, the running task's result reaches the new page
            // through shownPages.
            final DownloadImageTask task = new DownloadImageTask(context, this, imageContainer, width, 0, file);
            tasks.put(imageContainer, task);
            // The shared thread pool lets several pages load at once instead of queueing on
            // AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final Page page = (Page) object;
        container.removeView(page.root);
        // Removed only if this is still the registered page, so a newer page for the same
        // container keeps receiving its image.
        if (shownPages.get(page.imageContainer) == page) {
            shownPages.remove(page.imageContainer);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        if (object instanceof Page) {
            // A page whose container is still listed keeps a position and survives
            // notifyDataSetChanged. For example, a container moved from index 3 to 1 returns 1,
            // while one no longer listed returns POSITION_NONE and its page is destroyed.
            final int index = imageContainers.indexOf(((Page) object).imageContainer);
            if (index >= 0) {
                return index;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return imageContainers.get(position).getTitle(context);
    }

    @Override
    public void isDoneDownloadingImage(final ImageContainer imageContainer, final Bitmap bitmap) {
        // The task entry goes first, so the next instantiation of this container can start a fresh
        // download if this one brought nothing.
        tasks.remove(imageContainer);
        if (destroyed) {
            return;
        }
        // A null result is not cached; the page just hides its spinner, and a later instantiation
        // of this container downloads again.
        if (bitmap != null) {
            loadedImages.put(imageContainer, bitmap);
        }
        final Page page = shownPages.get(imageContainer);
        if (page != null) {
            page.show(bitmap);
        }
    }

    /**
     * Stops the downloads still running and lets go of the loaded images.
     */
    public void destroy() {
        destroyed = true;
        for (final DownloadImageTask task : tasks.values()) {
            // Tasks are cancelled with interruption; any result that still arrives is dropped
            // through the destroyed flag.
            task.cancel(true);
        }
        tasks.clear();
        for (final Page page : shownPages.values()) {
            // Clearing the drawables detaches the bitmaps from views that may still be on screen.
            page.image.setImageDrawable(null);
        }
        shownPages.clear();
        loadedImages.clear();
    }

    /**
     * The views of one page.
     */
    private static final class Page {
        final ImageContainer imageContainer;
        final FrameLayout root;
        final ImageView image;
        final ProgressBar progress;
        final TextView title;

        /**
         * Builds the page in code: an image filling the frame, a centred spinner, and white title
         * text on a semi-transparent black strip at the bottom. The padding is 8 dp, for example
         * 24 pixels at density 3.
         */
        Page(final Context context, final ImageContainer imageContainer) {
            this.imageContainer = imageContainer;
            root = new FrameLayout(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progress = new ProgressBar(context);
            root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x80000000);
            final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding);
            root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        /**
         * The spinner is hidden even for a null bitmap, so a failed download leaves a blank page
         * instead of endless loading.
         */
        void show(final Bitmap bitmap) {
            progress.setVisibility(View.GONE);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
