package com.velrotor.reader.fragments.helper;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one image container in a list or gallery, kept as the view's tag by
 * {@link ImageAdapterDelegate}.
 */
public class ImageContainerHolder {
    /** Position of the image container in its adapter. */
    public int position;
    /** The view showing the image. */
    public ImageView imageView;
    /** Title of the image container. */
    public String name;
    /** True once the image (not the placeholder) is shown. */
    public boolean imageLoaded;
    /** The view showing the title, when the adapter has one. */
    public TextView titleView = null;
}
