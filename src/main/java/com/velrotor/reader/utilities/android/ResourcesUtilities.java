package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads resources that the app's arrays name.
 */
public final class ResourcesUtilities {

    private ResourcesUtilities() {
    }

    /** The resource at the index of a typed array of resource references, or 0. */
    public static int getArrayResourceId(Context context, int arrayId, int index) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        try {
            return array.getResourceId(index, 0);
        } finally {
            array.recycle();
        }
    }

    /** The colour at the index of an array of colours. */
    public static int getArrayColorResourceId(Context context, int arrayId, int index) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        try {
            return array.getColor(index, 0);
        } finally {
            array.recycle();
        }
    }
}
