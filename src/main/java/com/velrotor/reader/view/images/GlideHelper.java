package com.velrotor.reader.view.images;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.utilities.L;

/** Glide helpers shared by the image cards. */
public final class GlideHelper {

    private static final String TAG = GlideHelper.class.getSimpleName();

    private GlideHelper() {
    }

    /**
     * A request listener that logs why an image failed to load and otherwise leaves the request
     * alone (the error drawable, if any, is still shown).
     */
    public static <T> RequestListener<T> getExceptionLoggerListener() {
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                // The model is logged through its toString(); Glide may give no exception.
                L.w(TAG, "Image load failed for " + model + ": " + (e != null ? e.getMessage() : "unknown error"));
                // False lets Glide go on with its own failure handling, so the target still gets
                // onLoadFailed and its error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                // False lets Glide hand the resource to the target as usual.
                return false;
            }
        };
    }
}
