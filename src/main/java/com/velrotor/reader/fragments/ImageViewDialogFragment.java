/*
 * Shows a provisional's front pages as a row of image containers, either as a dialog or embedded.
 * The static factories pack the provisional, width, height, style, theme and a dialog flag into
 * the arguments bundle. onCreate applies the style and theme, and onCreateView requires the host
 * activity to be an ImageContainerParent, turns the provisional into a container list and wires it
 * to an ImageContainerAdapter on a LinearImageAdapterView. Later calls to update and destroy act
 * on that adapter, so they depend on onCreateView having run first.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.fragments.helper.ImageContainerView;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewDialogFragment extends DialogFragment implements PostUpdater, ImageContainerView {

    private static final String TAG = ImageViewDialogFragment.class.toString();
    private static final String DIALOG = "dialog";
    /**
     * Last provisional shown: set by update and updateProvisionalFrontpage, returned by
     * getSelection, and used by handleIntent when the arguments hold none.
     */
    private Provisional provisional;
    private ImageContainerAdapter adapter;
    private DisplayMetrics displayMetrics;
    private ImageContainerParent parent;
    private List<ImageContainer> imageContainers;

    public ImageViewDialogFragment() {
        displayMetrics = new DisplayMetrics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Style and theme have to be set here, before the dialog is created; they come from the
        // keys addArgsToFragment writes, with STYLE_NO_TITLE as the default style.
        int theme = ActivityUtility.get(null,bundle, "com.velrotor.reader.theme", 0);
        int style = ActivityUtility.get(null,bundle, "com.velrotor.reader.style", STYLE_NO_TITLE);
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // No factory in this class stores a layout_value, so fragments built through newInstance
        // inflate R.layout.section_fragment.
        int layoutId = bundle.getInt("com.velrotor.reader.layout_value", R.layout.section_fragment);

        View view = inflater.inflate(layoutId, container, false);
        Activity ac = getActivity();
        // Fails at once when the host does not implement ImageContainerParent, because both the
        // adapter and the click listener are built around it.
        if (!(ac instanceof ImageContainerParent))
            throw new IllegalArgumentException(getString(R.string.log_error_activity_not_image_container_parent));
        parent = (ImageContainerParent) ac;
        imageContainers = handleIntent(bundle);

        LinearImageAdapterView gridView = (LinearImageAdapterView) view.findViewById(R.id.section_dialog_gallery);
        setupImageGridView(gridView);
        return view;
    }

    /**
     * Left empty, so PostUpdater notifications do not change this fragment.
     */
    @Override
    public void postUpdate() {
    }

    /**
     * Forwards to the adapter's destroy; valid only once onCreateView has built the adapter.
     */
    public void destroy() {
        adapter.destroy();
    }

    private void setupImageGridView(LinearImageAdapterView gridView) {

        Bundle bundle = getArguments();
        int width = bundle.getInt("com.velrotor.reader.width", 0);
        int height = bundle.getInt("com.velrotor.reader.height", 0);
        adapter = new ImageContainerAdapter(gridView, parent, imageContainers, displayMetrics,
                width, height);

        gridView.setAdapter(adapter);
        // Item taps from LinearImageAdapterView's performItemClick reach this listener, which is
        // given both the parent and the adapter.
        gridView.setOnItemClickListener(new ImageContainerOnItemClickListener(parent, adapter));
    }

    @Override
    public boolean canUpdateUI() {
        return true;
    }

    @Override
    public void setPostUpdater(PostUpdater postUpdater) {
    }

    /**
     * Returns silently when the fragment is detached; otherwise rebuilds the container list from
     * the new provisional and hands it to the existing adapter.
     */
    public void update(Provisional provisional) {
        Activity ac = getActivity();
        if (ac == null)
            return;
        this.provisional = provisional;
        List<ImageContainer> containers = updateProvisionalFrontpage(provisional);

        //Optionally remove the first section (the front page)

        if (ac.getResources().getBoolean(R.bool.remove_first_section_from_bar_in_kiosk))
            containers.remove(0);

        adapter.updateImageContainers(containers);
    }

    public Provisional getSelection() {
        return provisional;
    }

    private List<ImageContainer> handleIntent(Bundle bundle) {
        Provisional newProvisional = (Provisional) bundle.getSerializable("com.velrotor.reader.provisional");
        // When the arguments hold no provisional, falls back to the field, which is still null for
        // a new instance, so the gallery starts empty.
        return (newProvisional == null) ? updateProvisionalFrontpage(provisional) : updateProvisionalFrontpage(newProvisional);
    }

    /**
     * Links each front page back to its provisional before returning them; a null provisional
     * yields an empty list and leaves the field unchanged.
     */
    private List<ImageContainer> updateProvisionalFrontpage(Provisional provisional) {

        List<ImageContainer> imageGalleryList;
        if (provisional == null) {
            imageGalleryList = new ArrayList<ImageContainer>();
        } else {
            this.provisional = provisional;
            Provisional.FrontPage[] fps = provisional.getFrontPages();
            for (Provisional.FrontPage fp : fps) {
                fp.setProvisional(provisional);
            }
            // Copying into an ArrayList makes the list resizable, which update needs for
            // remove(0); the fixed-size Arrays.asList view would throw
            // UnsupportedOperationException.
            imageGalleryList = new ArrayList<ImageContainer>(Arrays.asList(fps));
        }
        return imageGalleryList;
    }

    /**
     * Create the ImageViewDialogFragment
     *
     * @param provisional    the provisional
     * @param optimalWidth   the width of the dialog
     * @param optimalHeight  the height of the dialog
     * @return ImageViewDialogFragment
     */
    public static ImageViewDialogFragment newInstance(Provisional provisional, int optimalWidth, int optimalHeight) {
        return newInstance(provisional, optimalWidth, optimalHeight, false);
    }

    /**
     * The public factories differ only in the dialog flag: the three-argument form passes false
     * and showDialog passes true, while style is STYLE_NO_TITLE and theme 0 in both.
     */
    public static ImageViewDialogFragment newInstance(Provisional provisional, int optimalWidth, int optimalHeight, boolean isDialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.velrotor.reader.provisional", provisional);
        return addArgsToFragment(optimalWidth, optimalHeight, STYLE_NO_TITLE, 0, isDialog, bundle);
    }

    private static ImageViewDialogFragment addArgsToFragment(int width, int height, int style, int theme, boolean isDialog, Bundle bundle) {
        ImageViewDialogFragment imageGridViewDialogFragment = new ImageViewDialogFragment();

        bundle.putInt("com.velrotor.reader.width", width);
        bundle.putInt("com.velrotor.reader.height", height);
        bundle.putBoolean("com.velrotor.reader.is_dialog", isDialog);
        bundle.putInt("com.velrotor.reader.style", style);
        bundle.putInt("com.velrotor.reader.theme", theme);
        imageGridViewDialogFragment.setArguments(bundle);
        return imageGridViewDialogFragment;
    }

    /**
     * Shows a dialog with the image list in it
     *
     * @param a     the activity
     * @param provisional  the provisional
     * @param optimalWidth  the width of the dialog
     * @param optimalHeight  the height of the dialog
     */
    public static void showDialog(Activity a, Provisional provisional, int optimalWidth, int optimalHeight) {
        FragmentTransaction ft = prepareFragmentTransaction(a);
        DialogFragment newFragment = ImageViewDialogFragment.newInstance(provisional, optimalWidth, optimalHeight, true);
        newFragment.show(ft, DIALOG);
    }

    private static FragmentTransaction prepareFragmentTransaction(Activity a) {
        // Removes any fragment already tagged dialog so only one is shown, and adds the
        // transaction to the back stack so Back undoes it.
        FragmentManager fragmentManager = a.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        return ft;
    }
}
