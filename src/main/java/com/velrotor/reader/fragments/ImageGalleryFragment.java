package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemLongClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.fragments.helper.ReachedOnItemSelectedListener;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.AdapterImageViewContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which take a list of Image Data and create an image gallery.
 */
public final class ImageGalleryFragment extends DialogFragment implements PostUpdater {
    /**
     * Fields below are set in onCreateView and onActivityCreated from the arguments written by
     * newInstance, so the key strings on both sides must match.
     */
    private static final String TAG = ImageGalleryFragment.class.toString();

    private ImageContainerAdapter adapter;
    private View galleryTitle;
    private AdapterImageViewContainer primary;
    private ImageContainerParent parent;
    /**
     * Observers are called on a background thread, not the UI thread. destroy() empties this list.
     */
    private final List<UpdateObserver> updateListeners = new ArrayList<UpdateObserver>();
    private Handler handler = new Handler();
    /**
     * Read from the arguments in onActivityCreated. When true, a negative selection goes to the
     * last item instead of the first.
     */
    private boolean reverse = false;
    /**
     * Holds the last selected item sent to observers, so the same item (by equals) is not sent
     * twice in a row.
     */
    private Object lastObjectSentToObservers = null;
    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Defines which layout to use for each element in the gallery grid.
     * 
     * @see ImageContainerAdapter#setItemLayoutID(int)
     **/
    private int itemLayoutId = R.layout.kiosk_view_item;

    /**
     * Nothing is inflated when root is null: null is returned and primary, parent and the display
     * metrics stay unset.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
        View view = null;
        if (root != null) {
            final Bundle arguments = getArguments();

            final Activity activity = getActivity();
            // The host activity receives item clicks, long clicks and selections, so it must
            // implement ImageContainerParent or creation fails here.
            if (!(activity instanceof ImageContainerParent)) {
                throw new IllegalArgumentException(getString(R.string.log_error_activity_not_image_container_parent));
            }
            parent = (ImageContainerParent) activity;

            // Fills the metrics before onActivityCreated hands them to the adapter.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // These keys exist only when newInstance got a positive id; otherwise the defaults
            // here apply.
            final int layout = arguments.getInt("com.velrotor.reader.layout_value", R.layout.image_gallery);
            itemLayoutId = arguments.getInt("com.velrotor.reader.item.layout_value", R.layout.kiosk_view_item);
            view = inflater.inflate(layout, root, false);

            // The layout must contain an AdapterImageViewContainer with id image_gallery, or
            // creation fails.
            primary = (AdapterImageViewContainer) view.findViewById(R.id.image_gallery);
            if (primary == null) {
                throw new IllegalArgumentException(getString(R.string.log_error_view_not_image_container_view));
            }

            // This local hides the field. The field is set only when the title is shown, so
            // showHideGalleryTitle never changes a title hidden here.
            final View galleryTitle = view.findViewById(R.id.gallery_title);
            if (galleryTitle instanceof TextView) {
                final boolean showTitle = arguments.getBoolean("com.velrotor.reader.show_title", true);

                if (showTitle) {
                    this.galleryTitle = galleryTitle;
                    this.galleryTitle.setVisibility(View.VISIBLE);
                    primary.setTitleView((TextView) this.galleryTitle);
                }
                else {
                    galleryTitle.setVisibility(View.GONE);
                }
            }

            primary.setImageViewID(R.id.kiosk_view_item_image);
        }

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle arguments = getArguments();
        reverse = ActivityUtility.get(null, arguments, "com.velrotor.reader.reverse_gallery", false);

        final int width = ActivityUtility.get(null, arguments, "com.velrotor.reader.width", 0);
        final int height = ActivityUtility.get(null, arguments, "com.velrotor.reader.height", 0);
        final List<ImageContainer> imageContainers = getImageContainers(getArguments());

        // Uses primary, parent and displayMetrics from onCreateView, so this must run after it.
        adapter = new ImageContainerAdapter(primary, parent, imageContainers, displayMetrics, width, height);
        adapter.setItemLayoutID(itemLayoutId);

        primary.setAdapter(adapter);
        // -1 selects the start: index 0, or the last index when reverse is set.
        setSelection(-1);

        primary.setPostUpdater(this);
        primary.setOnItemClickListener(new ImageContainerOnItemClickListener(parent, adapter));
        primary.setOnItemLongClickListener(new ImageContainerOnItemLongClickListener(parent, adapter));
        primary.setOnItemSelectedListener(new ReachedOnItemSelectedListener(adapter, parent, reverse));
    }

    @Override
    public void postUpdate() {
        if (primary == null) {
            return;
        }

        final int firstPosition = primary.getFirstVisiblePosition();
        final int lastPosition = primary.getLastVisiblePosition();

        // Child indexes count from the first visible position. First 10 and last 14 give 4, so
        // children 0 to 4 are visited, which is five views.
        final int numberOfVisibleView = lastPosition - firstPosition;

        // canUpdateUI is checked on every pass, so loading stops as soon as the container can no
        // longer update.
        for (int i = 0; i <= numberOfVisibleView && primary.canUpdateUI(); i++) {
            final View view = primary.getChildAt(i);

            final ImageContainerAdapter.ImageContainerHolder model = (ImageContainerAdapter.ImageContainerHolder) view.getTag();
            // Only holders whose image has not loaded yet are loaded, so repeated calls do not
            // reload the same images.
            if (model != null && model.imageLoaded == false) {
                adapter.loadImage(model);
            }
        }

        if (primary.canUpdateUI()) {
            notifyObservers();
        }
    }

    private void notifyObservers() {
        final Object selectedItem = getSelectedItem();

        // A null selection, or the same item as the last send, notifies no one.
        if (selectedItem != null && !selectedItem.equals(lastObjectSentToObservers)) {
            lastObjectSentToObservers = selectedItem;

            // Each send starts a new thread, so listeners must not touch views directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (UpdateObserver listener : updateListeners) {
                        listener.update(selectedItem);
                    }
                }
            }).start();
        }
    }

    /**
     * Works before onActivityCreated, when adapter is still null. Observers are dropped in both
     * cases.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }

        updateListeners.clear();
    }

    /**
     * Defines which item is currently selected, and scrolls the view to this element.
     * If no position is specified, the gallery will scroll to the start of the gallery(or the end if reversed.)
     * 
     * @param position What position to use.
     **/
    public void setSelection(final int position) {
        // Any negative value means the start. With reverse and an empty adapter this passes -1.
        if (position < 0) {
            if (reverse) {
                primary.setSelection(adapter.getCount() - 1);
            }
            else {
                primary.setSelection(0);
            }
        }
        else {
            primary.setSelection(position);
        }

    }

    public int getSelectedItemPosition() {
        return primary.getSelectedItemPosition();
    }

    public Object getSelectedItem() {
        return primary.getSelectedItem();
    }

    public Adapter getAdapter() {
        return primary.getAdapter();
    }

    /**
     * Add the given image containers to the fragment adapter in the UI thread.
     * The selection is set again at the very end of the queue.
     * 
     * @param updatedImageContainers
     *            The image containers.
     * @param selectedPosition
     *            The position of the selected item.
     */
    public void addImageContainers(final List<ImageContainer> updatedImageContainers, final int selectedPosition) {
        // The handler belongs to the thread that created the fragment, so callers may be on any
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.updateImageContainers(updatedImageContainers, false);
                // An empty update makes the title INVISIBLE, not GONE, so the layout keeps its
                // space.
                showHideGalleryTitle(updatedImageContainers.size() == 0);
                setSelection(selectedPosition);
                notifyObservers();
                // The selection is set now and again after whatever is already queued behind this
                // task.
                postSetSelection(selectedPosition);
            }

            private void showHideGalleryTitle(boolean empty) {
                if (galleryTitle != null) {
                    galleryTitle.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts the starting position again at the end of the queue, so that
     * any other queued work that changes the position runs first.
     * 
     * @param selectedPosition
     *            The position to use.
     */
    private void postSetSelection(final int selectedPosition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setSelection(selectedPosition);
            }
        });
    }

    /**
     * Add the given image containers to the fragment adapter in the UI thread.
     * 
     * @param updatedImageContainers
     *            The image containers.
     * @see #addImageContainers(List, int)
     */
    public void addImageContainers(final List<ImageContainer> updatedImageContainers) {
        // Selects position 0, which is the first item even when reverse is set.
        addImageContainers(updatedImageContainers, 0);
    }

    public void setSourceSize(int width, int height) {
        if (adapter != null) {
            adapter.setSourceSize(width, height);
        }
    }

    public void addUpdateObserver(UpdateObserver observer) {
        updateListeners.add(observer);
    }

    /**
     * Needs onActivityCreated to have run, since the adapter is created there.
     */
    public ImageContainer getContainer(int position) {
        return (ImageContainer) adapter.getItem(position);
    }

    /** Creates a new fragment. */
    public static ImageGalleryFragment newInstance(final List<Serializable> imageContainers, final int width, final int height, final boolean showTitle) {
        // Layout ids of 0 are not stored, so image_gallery and kiosk_view_item are used.
        return newInstance(imageContainers, 0, 0, width, height, showTitle, false);
    }

    /** Creates a new fragment. */
    public static ImageGalleryFragment newInstance(final List<Serializable> imageContainers, final int width, final int height, final boolean showTitle, final boolean reverse) {
        return newInstance(imageContainers, 0, 0, width, height, showTitle, reverse);
    }

    /**
     * Create a new fragment with the given parameters.
     * 
     * @param imageContainers
     *            The image containers to put in the view.
     * @param layout
     *            The layout to use.
     * @param itemLayoutId
     *            The layout for each element in the gallery grid.
     * @param width
     *            The width of the gallery
     * @param height
     *            The height of the gallery
     * @param showTitle
     *            If the title of images should be visible.
     * @param reverse
     *            If the gallery should start at the last item instead of the first.
     * @return the fragment.
     */
    public static ImageGalleryFragment newInstance(final List<Serializable> imageContainers, final int layout, int itemLayoutId, final int width, final int height, final boolean showTitle, final boolean reverse) {
        final ImageGalleryFragment imageGalleryFragment = new ImageGalleryFragment();

        final Bundle bundle = new Bundle();
        putImageContainers(bundle, imageContainers);

        // Only positive ids are stored. 0 or a negative id keeps the default layout.
        if (layout > 0) {
            bundle.putInt("com.velrotor.reader.layout_value", layout);
        }

        if (itemLayoutId > 0) {
            bundle.putInt("com.velrotor.reader.item.layout_value", itemLayoutId);
        }

        bundle.putInt("com.velrotor.reader.width", width);
        bundle.putInt("com.velrotor.reader.height", height);
        bundle.putBoolean("com.velrotor.reader.show_title", showTitle);
        bundle.putBoolean("com.velrotor.reader.reverse_gallery", reverse);

        imageGalleryFragment.setArguments(bundle);

        return imageGalleryFragment;
    }

    /**
     * Prepare the bundle with the image containers which we need to prepare the adapter later on.
     * 
     * @param bundle
     *            The bundle to put the image containers in.
     * @param imageContainersList
     *            The list of image container.
     * @throws NullPointerException
     *            If the list of image containers is null.
     */
    private static void putImageContainers(final Bundle bundle, final List<Serializable> imageContainersList) throws NullPointerException {
        if (imageContainersList == null) {
            throw new NullPointerException("The given image containers are null");
        }

        // index counts only stored containers, so keys stay contiguous when other items are
        // skipped. For [A, "x", B] the keys end in 0 and 1. getImageContainers stops at the first
        // gap, so it depends on this.
        int index = 0;
        for (int i = 0; i < imageContainersList.size(); i++) {
            final Object object = imageContainersList.get(i);
            if (object instanceof ImageContainer) {
                bundle.putSerializable("com.velrotor.reader.image_container" + index++, imageContainersList.get(i));
            }
        }
    }

    /**
     * Get the image containers which we need to prepare the adapter.
     */
    private static List<ImageContainer> getImageContainers(final Bundle bundle) {
        // A null bundle gives an empty list.
        final List<ImageContainer> imageContainersList = new ArrayList<ImageContainer>();

        // Read the indexed keys in order until the first missing one.
        for (int i = 0; bundle != null && bundle.getSerializable("com.velrotor.reader.image_container" + i) != null; i++) {
            imageContainersList.add((ImageContainer) bundle.getSerializable("com.velrotor.reader.image_container" + i));
        }

        return imageContainersList;
    }
}
