package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerOnItemLongClickListener;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.ImageContainerGallery;
import com.velrotor.reader.view.PageControlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This Fragment adds functionality to the ImageGallery component
 * allowing it to be shown in a dialog. The images are taken either
 * from a provisional or from an article.
 *
 * Use one of the showDialog methods to show the gallery in a dialog.
 */
public class ImageGalleryDialogFragment extends DialogFragment implements ImageContainerParent, PostUpdater {

    private static final String TAG = ImageGalleryDialogFragment.class.toString();
    private static final String INTENT_EXTRA_THEME = "com.velrotor.reader.theme";
    private static final String INTENT_EXTRA_STYLE = "com.velrotor.reader.style";
    private static final String IMAGE_GALLERY_SELECTED_POSITION = "com.velrotor.reader.selected_position";
    private static final String INTENT_EXTRA_IS_DIALOG = "com.velrotor.reader.is_dialog";
    private static final String INTENT_EXTRA_LAYOUT_VALUE = "com.velrotor.reader.layout_value";
    private static final String INTENT_EXTRA_LAYOUT_ITEM_VALUE = "com.velrotor.reader.item.layout_value";
    private static final String INTENT_EXTRA_TITLE_VIEW_ID = "com.velrotor.reader.title_view_id";
    private static final String INTENT_EXTRA_WIDTH = "com.velrotor.reader.width";
    private static final String INTENT_EXTRA_HEIGHT = "com.velrotor.reader.height";
    private static final String INTENT_EXTRA_PROVISIONAL = "com.velrotor.reader.provisional";
    private static final String INTENT_EXTRA_ARTICLE = "com.velrotor.reader.article";
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private ImageContainerGallery gallery;
    private ImageContainerAdapter adapter;
    private boolean isDialog = false;

    private int selectedItemPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        int theme = ActivityUtility.get(null, args, INTENT_EXTRA_THEME, 0);
        int style = ActivityUtility.get(null, args, INTENT_EXTRA_STYLE, STYLE_NO_TITLE);

        // setStyle has to run in onCreate, before the dialog is built. Without arguments the theme
        // is 0 and the style is STYLE_NO_TITLE.
        setStyle(style, theme);

        // Restores the position written in onSaveInstanceState.
        this.selectedItemPosition = ActivityUtility.get(null, savedInstanceState, IMAGE_GALLERY_SELECTED_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        isDialog = arguments.getBoolean(INTENT_EXTRA_IS_DIALOG);
        int layout = arguments.getInt(INTENT_EXTRA_LAYOUT_VALUE, R.layout.section_dialog_fragment);

        View view = inflater.inflate(layout, container, false);

        // If this fragment is shown in a dialog and the XML layout have
        // not been customized, then show the text and the separator.
        if (isDialog && layout == R.layout.section_dialog_fragment) {
            view.findViewById(R.id.section_fragment_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.section_fragment_seperator).setVisibility(View.VISIBLE);
        }

        // The metrics must be filled before setupGallery, because the adapter falls back to them
        // when no width or height was given.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1920 px tall display gives a minimum height of 960 px.
        view.setMinimumHeight(displayMetrics.heightPixels / 2);

        setupGallery(view);
        // This runs after setupGallery because it reads the adapter count and the gallery
        // selection.
        setupPageControl(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(IMAGE_GALLERY_SELECTED_POSITION, gallery.getSelectedItemPosition());
    }

    @Override
    public Drawable createDrawable(Bitmap bitmap) {
        // The gallery's resources supply the density for the drawable.
        Context context = gallery.getContext();
        Resources resources = context.getResources();

        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public void onItemClick(ImageContainer imageContainer) {
        if (isDialog) {
            // When embedded rather than shown as a dialog, a click does nothing.
            dismiss();
        }
    }

    @Override
    public void onItemClickAlternative(ImageContainer imageContainer) {
        onItemClick(imageContainer);
    }

    @Override
    public boolean onItemLongClick(ImageContainer imageContainer) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void postUpdate() {
        int firstVisible = gallery.getFirstVisiblePosition();
        int lastVisible = gallery.getLastVisiblePosition();
        // Child indices are relative to the first visible item. For example, first 3 and last 5
        // give size 2 and children 0, 1 and 2. The loop stops as soon as the gallery reports it
        // cannot update.
        int size = lastVisible - firstVisible;

        for (int index = 0; index <= size && gallery.canUpdateUI(); index++) {
            View view = gallery.getChildAt(index);
            ImageContainerAdapter.ImageContainerHolder holder = (ImageContainerAdapter.ImageContainerHolder) view.getTag();

            if (holder != null && !holder.imageLoaded) {
                adapter.loadImage(holder);
            }
        }
    }

    @Override
    public void reached(ImageContainerParent.End reached, ImageContainer imageContainer) {
    }

    private void setupGallery(View view) {
        gallery = (ImageContainerGallery) view.findViewById(R.id.section_dialog_gallery);

        Bundle arguments = getArguments();
        List<ImageContainer> imageContainers = handleIntent(arguments);
        Resources resources = view.getContext().getResources();

        changeSizeOfGallery(arguments, resources);
        setGalleryText(view, arguments);

        // The adapter gets the unscaled width and height, so images are requested at the requested
        // size, not the scaled gallery width.
        adapter = new ImageContainerAdapter(gallery, this, imageContainers, displayMetrics, arguments.getInt(INTENT_EXTRA_WIDTH, 0), arguments.getInt(INTENT_EXTRA_HEIGHT, 0));

        int layout_item = arguments.getInt(INTENT_EXTRA_LAYOUT_ITEM_VALUE, 0);

        // Check if we should use a different layout than the default KioskView
        if (layout_item != 0) {
            adapter.setItemLayoutID(layout_item);
            adapter.setImageViewSizeMatchParent();
        }

        gallery.setAdapter(adapter);
        gallery.setAnimationDuration(resources.getInteger(R.integer.article_gallery_animation_duration));
        gallery.setSpacing(resources.getInteger(R.integer.image_gallery_fragment_spacing));
        gallery.setOnItemClickListener(new ImageContainerOnItemClickListener(this, adapter));
        gallery.setOnItemLongClickListener(new ImageContainerOnItemLongClickListener(this, adapter));
        gallery.setSelection(selectedItemPosition);
        gallery.setPostUpdater(this);
    }

    private void setupPageControl(View view) {
        final PageControlView pageControlView = (PageControlView) view.findViewById(R.id.page_control_view);
        if (pageControlView != null) {
            pageControlView.setNumberOfItems(adapter.getCount());
            pageControlView.setSelectedItem(gallery.getSelectedItemPosition());
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    pageControlView.setSelectedItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Purposely left empty
                }
            });
        }
    }

    private void setGalleryText(View view, Bundle arguments) {
        int titleViewID = arguments.getInt(INTENT_EXTRA_TITLE_VIEW_ID, -1);
        if (titleViewID != -1) {
            gallery.setTitleView((TextView) view.findViewById(titleViewID));
        }
    }

    private void changeSizeOfGallery(Bundle arguments, Resources resources) {
        int width = arguments.getInt(INTENT_EXTRA_WIDTH);
        if (width > 0) {
            // getFraction with base 1 returns the plain factor. For example, a width of 1000 with
            // a factor of 80% gives 800 px. A width or height of zero or less keeps the layout's
            // own size.
            gallery.getLayoutParams().width = (int) (width * resources.getFraction(R.dimen.image_gallery_fragment_width_factor, 1, 1));
        }

        int height = arguments.getInt(INTENT_EXTRA_HEIGHT);
        if (height > 0) {
            gallery.getLayoutParams().height = height;
        }
    }

    private List<ImageContainer> handleIntent(Bundle bundle) {
        Provisional provisional = (Provisional) bundle.getSerializable(INTENT_EXTRA_PROVISIONAL);
        Article article = (Article) bundle.getSerializable(INTENT_EXTRA_ARTICLE);
        List<ImageContainer> imageContainers;

        // If both are given, the provisional is used and the article is ignored.
        if (provisional == null && article == null) {
            throw new IllegalArgumentException("No list of image containers given");
        }

        if (provisional != null) {
            Provisional.FrontPage[] frontPages = provisional.getFrontPages();
            for (Provisional.FrontPage frontPage : frontPages) {
                frontPage.setProvisional(provisional);
            }

            // A copy in an ArrayList is needed because the adapter clears and refills this list.
            // The fixed-size list from Arrays.asList would throw on clear, and the copy also keeps
            // that from touching the list returned by getImages.
            imageContainers = new ArrayList<ImageContainer>(Arrays.asList(frontPages));
        } else {
            List<Image> images = article.getImages();
            imageContainers = new ArrayList<ImageContainer>(images);
        }

        return imageContainers;
    }

    /**
     * Creates a new instance of the ImageGalleryDialogFragment which is not shown as a dialog
     * @param provisional the material to show
     * @param width the width of the gallery
     * @param height the height of the gallery
     * @return a new ImageGalleryDialogFragment
     */
    public static ImageGalleryDialogFragment newInstance(Provisional provisional, int width, int height) {
        // Not a dialog, so a click does not dismiss it. Layout, item layout and title view use
        // their defaults because those keys are never put.
        return newInstance(provisional, width, height, false);
    }

    /**
     * Creates a new instance of the ImageGalleryDialogFragment
     * @param provisional the material to show
     * @param width the width of the gallery
     * @param height the height of the gallery
     * @param isDialog if it should be shown in a dialog
     * @return a DialogFragment used for showing the fragment in a dialog
     */
    public static ImageGalleryDialogFragment newInstance(Provisional provisional, int width, int height, boolean isDialog) {
        // Create a new Bundle and add the provisional as a Serializable
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_EXTRA_PROVISIONAL, provisional);

        return addArgsToFragment(width, height, STYLE_NO_TITLE, 0,  isDialog, bundle);
    }

    /**
     * Creates a new instance of the ImageGalleryDialogFragment
     * @return a DialogFragment used for showing the fragment in a dialog
     */
    public static ImageGalleryDialogFragment newInstance(Article article, int layout, int layout_item, int customTitleId, int width, int height, int style, int theme, boolean isDialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_EXTRA_ARTICLE, article);
        bundle.putInt(INTENT_EXTRA_LAYOUT_VALUE, layout);
        bundle.putInt(INTENT_EXTRA_TITLE_VIEW_ID, customTitleId);
        bundle.putInt(INTENT_EXTRA_LAYOUT_ITEM_VALUE, layout_item);

        return addArgsToFragment(width, height, style, theme, isDialog, bundle);
    }

    /**
     * This is the last method before returning the ImageGalleryDialogFragment instance
     * and all the properties for the bundle should be added here so we only do it once
     */
    private static ImageGalleryDialogFragment addArgsToFragment(int width, int height, int style, int theme, boolean isDialog, Bundle bundle) {
        ImageGalleryDialogFragment imageGalleryDialogDialogFragment = new ImageGalleryDialogFragment();

        // Add the bundle with the relevant information as the arguments
        // for the DialogFragment
        bundle.putInt(INTENT_EXTRA_WIDTH, width);
        bundle.putInt(INTENT_EXTRA_HEIGHT, height);
        bundle.putBoolean(INTENT_EXTRA_IS_DIALOG, isDialog);
        bundle.putInt(INTENT_EXTRA_STYLE, style);
        bundle.putInt(INTENT_EXTRA_THEME, theme);

        imageGalleryDialogDialogFragment.setArguments(bundle);

        return imageGalleryDialogDialogFragment;
    }

    /**
     * Show an ImageGalleryDialogFragment in a dialog using the material provided in the parameter
     * @param activity the activity which needs the gallery to be shown
     * @param provisional the material to show
     * @param width the width of the gallery
     * @param height the height of the gallery
     */
    public static void showDialog(Activity activity, Provisional provisional, int width, int height) {
        FragmentTransaction ft = prepareFragmentTransaction(activity);

        // Create and show the dialog.
        ImageGalleryDialogFragment newFragment = newInstance(provisional, width, height, true);
        newFragment.show(ft, "dialog");
    }

    public static void showDialog(Activity activity, Article article, int layout, int layout_item, int customTitleId, int width, int height) {
        FragmentTransaction ft = prepareFragmentTransaction(activity);

        // Create and show the dialog.
        int theme = 0;
        // Below HONEYCOMB the theme stays 0, which leaves the theme to setStyle's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            theme = android.R.style.Theme_Black_NoTitleBar;
        }

        ImageGalleryDialogFragment newFragment = newInstance(article, layout, layout_item, customTitleId, width, height, STYLE_NO_TITLE, theme, true);
        // This tag differs from "dialog", so prepareFragmentTransaction does not remove an earlier
        // article dialog.
        newFragment.show(ft, "ARTICLE_GALLERY_DIALOG_FRAGMENT");
    }

    private static FragmentTransaction prepareFragmentTransaction(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");

        // Only a fragment tagged "dialog" is removed, so showing the provisional gallery again
        // replaces the previous one.
        if (prev != null) {
            ft.remove(prev);
        }

        // Adding to the back stack lets the back key remove the dialog again.
        ft.addToBackStack(null);
        return ft;
    }
}
