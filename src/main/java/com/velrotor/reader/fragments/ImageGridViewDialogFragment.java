package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemLongClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.ImageContainerGridView;
import com.velrotor.reader.view.PageControlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the front pages of a Provisional in one row of a grid that cannot be dragged, with an
 * optional page control that follows the selection.
 */
public class ImageGridViewDialogFragment extends DialogFragment implements PostUpdater {
    private static final String TAG = ImageGridViewDialogFragment.class.toString();
    private static final String DIALOG = "dialog";

    private ImageContainerParent parent;
    private ImageContainerGridView imageGridView;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private ImageContainerAdapter adapter;
    private Provisional provisional;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the arguments bundle from the calling method.
        final Bundle args = getArguments();

        // identify which style and theme to use for the view.
        final int theme = ActivityUtility.get(null, args, "com.velrotor.reader.theme", 0);
        // With no stored style the dialog has no title. Theme 0 lets the platform pick the default
        // theme for that style.
        final int style = ActivityUtility.get(null, args, "com.velrotor.reader.style", DialogFragment.STYLE_NO_TITLE);

        // finally set the style and theme of the dialog.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
        // get the arguments bundle from the calling method.
        final Bundle args = getArguments();

        // Read the dialog flag; the value is not used.
        args.getBoolean("com.velrotor.reader.is_dialog");

        // Get XML layout ID.
        final int layout = args.getInt("com.velrotor.reader.layout_value", R.layout.section_fragment);

        // Inflate XML layout.
        final View view = inflater.inflate(layout, root, false);

        // save activity for later usages. This is always a 
        // ImageContainerParent since we otherwise have no
        // way to update when the picture has been clicked.
        final Activity activity = getActivity();
        if (!(activity instanceof ImageContainerParent)) {
            throw new IllegalArgumentException(getString(R.string.log_error_activity_not_image_container_parent));
        }
        parent = (ImageContainerParent) activity;

        // Get size information from the display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Instantiate the image grid view.
        setupImageGridView(view);

        // Select the page control view instantiate
        // the page control view to match our dialog.
        setupPageControl(view);

        return view;
    }

    @Override
    public void postUpdate() {
        // Loads images for visible children that have not loaded yet, and stops once the grid can
        // no longer update. Unlike the gallery, no observers are notified here.
        final int firstPosition = imageGridView.getFirstVisiblePosition();
        final int lastPosition = imageGridView.getLastVisiblePosition();

        final int numberOfVisibleView = lastPosition - firstPosition;

        for (int i = 0; i <= numberOfVisibleView && imageGridView.canUpdateUI(); i++) {
            final View view = imageGridView.getChildAt(i);

            final ImageContainerAdapter.ImageContainerHolder model = (ImageContainerAdapter.ImageContainerHolder) view.getTag();
            if (model != null && model.imageLoaded == false) {
                adapter.loadImage(model);
            }
        }
    }

    /**
     * The adapter exists only after onCreateView.
     */
    public void destroy() {
        adapter.destroy();
    }

    /**
     * Set up the grid we use for all our images.
     * 
     * @param view
     *            The fragment view to instantiate onto.
     */
    private void setupImageGridView(final View view) {
        // The layout must contain an ImageContainerGridView with id section_dialog_gallery.
        imageGridView = (ImageContainerGridView) view.findViewById(R.id.section_dialog_gallery);

        // get the arguments bundle from the calling method.
        final Bundle args = getArguments();

        // Without a provisional argument this falls back to the field, which is still null at
        // creation, giving an empty grid.
        final List<ImageContainer> imageContainers = handleIntent(args);

        // Create an adapter for the grid view and
        // tell it which image to use for each item.
        adapter = new ImageContainerAdapter(imageGridView, parent, imageContainers, displayMetrics,  args.getInt("com.velrotor.reader.width", 0), args.getInt("com.velrotor.reader.height", 0));
        adapter.setItemLayoutID(R.layout.section_view_item);
        adapter.setImageViewResourceID(R.id.section_view_item_image);

        // Set the adapter and the listeners that react to clicks.
        imageGridView.setAdapter(adapter);
        imageGridView.setOnItemClickListener(new ImageContainerOnItemClickListener(parent, adapter));
        imageGridView.setOnItemLongClickListener(new ImageContainerOnItemLongClickListener(parent, adapter));

        imageGridView.setPostUpdater(this);

        // One column per container puts every front page in a single row. update() keeps the count
        // in step.
        imageGridView.setNumColumns(imageContainers.size());

        // Consume move events so the grid cannot be scrolled.
        imageGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Only moves are consumed. Downs and ups pass through, so taps and long presses
                // still reach the click listeners.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * Needs onCreateView to have run, since both the grid and the adapter are created there.
     */
    public void update(final Provisional provisional) {
        this.provisional = provisional;
        final List<ImageContainer> containers = updateProvisionalFrontpage(provisional);
        imageGridView.setNumColumns(containers.size());
        adapter.updateImageContainers(containers);
    }

    /**
     * The provisional that has been selected.
     * @return The selected provisional.
     */
    public Provisional getSelection() {
        return provisional;
    }

    /**
     * Select the page control view instantiate
     * the page control view to match our dialog.
     * @param view The view to find the page control view on.
     */
    private void setupPageControl(final View view) {
        final PageControlView pageControlView = (PageControlView) view.findViewById(R.id.page_control_view);

        if (pageControlView != null) {
            // Reads the adapter and the grid, so setupImageGridView must run before this.
            pageControlView.setNumberOfItems(adapter.getCount());
            pageControlView.setSelectedItem(imageGridView.getSelectedItemPosition());

            imageGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    pageControlView.setSelectedItem(position);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Get a list of Frontpages from the given arguments.
     * @param args The fragment arguments.
     * @return A list of frontpages or an empty list if there was no frontpages in your arguments.
     */
    private List<ImageContainer> handleIntent(final Bundle args) {

        final Provisional provisionalArg = (Provisional) args.getSerializable("com.velrotor.reader.provisional");

        return provisionalArg == null ? updateProvisionalFrontpage(provisional) : updateProvisionalFrontpage(provisionalArg);
    }

    /**
     * Link each front page of the given provisional to it and return the front pages.
     * @param provisional The provisional, may be null.
     * @return The front pages, or an empty list if the provisional is null.
     */
    private List<ImageContainer> updateProvisionalFrontpage(final Provisional provisional) {
    	List<ImageContainer> imageContainerList; 

    	if (provisional == null) {
    		imageContainerList = new ArrayList<ImageContainer>();
    	}
    	else {
    		// Storing it here makes getSelection return the last non-null provisional passed in.
    		this.provisional = provisional;
    		final Provisional.FrontPage[] frontPages = provisional.getFrontPages();
    		for (final Provisional.FrontPage frontPage : frontPages) {
    			frontPage.setProvisional(provisional);
    		}

    		// Copied into an ArrayList because Arrays.asList alone is fixed-size.
    		imageContainerList = new ArrayList<ImageContainer>(Arrays.asList(frontPages));
    	}

    	return imageContainerList;
    }

    /** Creates a new fragment. 
     * @param width The width of the gallery
     * @param height The height of the gallery
     * @return The instantiated ImageGridViewDialogFragment
     **/
    public static ImageGridViewDialogFragment newInstance(final Provisional provisional, final int width, final int height) {
        return newInstance(provisional, width, height, false);
    }

    /** Creates a new fragment. 
     * @param width The width of the gallery
     * @param height The height of the gallery
     * @return The instantiated ImageGridViewDialogFragment
     **/
    public static ImageGridViewDialogFragment newInstance(final Provisional provisional, final int width, final int height, final boolean isDialog) {
        // Create a new bundle and add the provisional to it.
        final Bundle args = new Bundle();
        args.putSerializable("com.velrotor.reader.provisional", provisional);

        // Theme 0 keeps the default theme for STYLE_NO_TITLE.
        return addArgsToFragment(width, height, STYLE_NO_TITLE, 0, isDialog, args);
    }

    /**
     * @param width The width of the gallery
     * @param height The height of the gallery
     * @param style Which style the fragment should use.
     * @param theme Which theme the fragment should use.
     * @param isDialog If the fragment should run as a dialog.
     * @param args Arguments for the fragment.
     * @return the instantiated ImageGridViewDialogFragment
     */
    private static ImageGridViewDialogFragment addArgsToFragment(final int width, final int height, int style, int theme, final boolean isDialog, final Bundle args) {
        final ImageGridViewDialogFragment imageGridViewDialogFragment = new ImageGridViewDialogFragment();

        args.putInt("com.velrotor.reader.width", width);
        args.putInt("com.velrotor.reader.height", height);
        args.putBoolean("com.velrotor.reader.is_dialog", isDialog);

        args.putInt("com.velrotor.reader.style", style);
        args.putInt("com.velrotor.reader.theme", theme);

        imageGridViewDialogFragment.setArguments(args);

        return imageGridViewDialogFragment;
    }

    /**
     * Show the fragment as an dialog.
     * 
     * @param activity The activity which create this dialog.
     * @param provisional The provisional to use.
     * @param width The width of the gallery
     * @param height The height of the gallery
     **/
    public static void showDialog(final Activity activity, final Provisional provisional, final int width, final int height) {
        final FragmentTransaction ft = prepareFragmentTransaction(activity);
        final ImageGridViewDialogFragment newFragment = ImageGridViewDialogFragment.newInstance(provisional, width, height, true);

        // Show the dialog and we are done.
        newFragment.show(ft, DIALOG);
    }

    /**
     * Prepare the FragmentTransaction. This means create one
     * and remove any to old DIALOG instances.
     * @param activity The activity which create this dialog.
     * @return The FragmentTransaction used to display the dialog.
     */
    private static FragmentTransaction prepareFragmentTransaction(final Activity activity) {
        // fetch the fragment manager so the FragmentTransaction can be created.
        final FragmentManager fragmentManager = activity.getFragmentManager();

        // Prepare the fragment transaction.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // All dialogs share one tag, so an earlier dialog is removed in the same transaction that
        // shows the new one.
        final Fragment prev = fragmentManager.findFragmentByTag(DIALOG);

        // Remove an old dialog, if there is one.
        if (prev != null) {
            ft.remove(prev);
        }

        // Add the transaction to the back stack.
        ft.addToBackStack(null);
        return ft;
    }
}
