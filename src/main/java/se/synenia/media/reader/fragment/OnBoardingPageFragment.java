package se.synenia.media.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.databinding.PageLayoutInstructionsBinding;

public class OnBoardingPageFragment extends Fragment {

private static final String RESOURCE_ID_TITLE       = "title_resource_id";
private static final String RESOURCE_ID_DESCRIPTION = "description_resource_id";
private static final String RESOURCE_ID_IMAGE       = "image_resource_id";

/**
 * Sentinel for "no resource". It is only meaningful when a caller passes it to createInstance,
 * because a missing bundle key reads back as 0, not as this value.
 */
private static final int RESOURCE_ID_NONE = -1;

private int titleResourceId = RESOURCE_ID_NONE;
private int imageResourceId = RESOURCE_ID_NONE;
private int descriptionResourceId = RESOURCE_ID_NONE;

/**
 * The public no-argument constructor lets the framework recreate the fragment. The values travel
 * in the arguments bundle instead.
 */
public OnBoardingPageFragment() {
    super();
}

/**
 * Creates a new instance of an onboarding page.
 * If imageResId is -1 no image will be displayed.
 * If titleResId or descriptionResId is -1 no text will be set.
 *
 * @param titleResId title of the page.
 * @param imageResId big image shown in center.
 * @param descriptionResId description text shown below image.
 * @return a new instance of the page.
 */
public static OnBoardingPageFragment createInstance(int titleResId,
                                                    int imageResId,
                                                    int descriptionResId) {
    OnBoardingPageFragment pageFragment = new OnBoardingPageFragment();

    // Pass parameters into the fragment arguments
    Bundle args = new Bundle(3);
    args.putInt(RESOURCE_ID_TITLE, titleResId);
    args.putInt(RESOURCE_ID_DESCRIPTION, descriptionResId);
    args.putInt(RESOURCE_ID_IMAGE, imageResId);
    pageFragment.setArguments(args);

    return pageFragment;

}

private void setup(PageLayoutInstructionsBinding dataBinding) {
    View root = dataBinding.getRoot();

    Context context = root.getContext();

    // Typefaces are applied before the early return, so they hold even when no text is set.
    dataBinding.titleTextView.setTypeface(Font.LATO.getTypeface(context, FontWeight.REGULAR));
    dataBinding.descriptionTextView.setTypeface(Font.LATO.getTypeface(context, FontWeight.REGULAR));

    // If either text is missing, nothing else is set, not even a valid image.
    if (titleResourceId == RESOURCE_ID_NONE || descriptionResourceId == RESOURCE_ID_NONE) {
        // Nothing to set up.
        return;
    }

    dataBinding.titleTextView.setText(context.getString(titleResourceId));
    dataBinding.descriptionTextView.setText(context.getString(descriptionResourceId));

    if (imageResourceId != RESOURCE_ID_NONE) {
        dataBinding.imageView.setImageResource(imageResourceId);
    }
}


/* Android lifecycles */

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* Read arguments in the following order:
     *  1. Previous state. Get it from savedInstanceState
     *  2. Read from arguments.
     */
    Bundle args = savedInstanceState;
    // A saved state takes precedence over the creation arguments. Both bundles use the same keys.
    if (args == null) {
        args = getArguments();
    }

    if (args != null) {
        titleResourceId = args.getInt(RESOURCE_ID_TITLE);
        descriptionResourceId = args.getInt(RESOURCE_ID_DESCRIPTION);
        imageResourceId = args.getInt(RESOURCE_ID_IMAGE);
    }
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    PageLayoutInstructionsBinding dataBinding =
            PageLayoutInstructionsBinding.inflate(inflater, container, false);
    setup(dataBinding);
    return dataBinding.getRoot();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // These keys match the argument keys, so onCreate can read either bundle the same way.
    outState.putInt(RESOURCE_ID_TITLE, titleResourceId);
    outState.putInt(RESOURCE_ID_DESCRIPTION, descriptionResourceId);
    outState.putInt(RESOURCE_ID_IMAGE, imageResourceId);
}
}
