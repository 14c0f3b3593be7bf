package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads resources that the app's arrays name, the app's assets and its remote icons.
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

    /** A string resource formatted with the flavour's word for issues (plural), e.g. "No %s available". */
    public static String getStringWithDefaultPublicationsTerm(int stringId) {
        return getStringWithDefaultPublicationsTerm(Application.getAppContext(), stringId);
    }

    public static String getStringWithDefaultPublicationsTerm(Context context, int stringId) {
        Resources resources = Application.getVR();
        return resources.getString(stringId, resources.getString(R.string.defaultPublicationsTerm));
    }

    /** A string resource formatted with the flavour's word for an issue (singular). */
    public static String getStringWithDefaultPublicationTerm(int stringId) {
        return getStringWithDefaultPublicationTerm(Application.getAppContext(), stringId);
    }

    public static String getStringWithDefaultPublicationTerm(Context context, int stringId) {
        Resources resources = Application.getVR();
        return resources.getString(stringId, resources.getString(R.string.defaultPublicationTerm));
    }

    /** The height of the app theme's action bar, in pixels. */
    public static int getActionBarHeight() {
        Context context = Application.getAppContext();
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** The height of the system status bar, in pixels (0 when the system does not say). */
    public static int getStatusBarHeight() {
        Resources resources = Application.getAppContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** A float dimension resource written without a unit (e.g. an alpha). */
    public static float getFloatValue(int dimenId) {
        TypedValue value = new TypedValue();
        Application.getVR().getValue(dimenId, value, true);
        return value.getFloat();
    }

    /** The resource ids that an array of references holds. */
    public static List<Integer> getArrayResourceIDs(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        try {
            List<Integer> ids = new ArrayList<Integer>(array.length());
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getResourceId(i, 0));
            }
            return ids;
        } finally {
            array.recycle();
        }
    }

    /** The text with its first letter in upper case. */
    public static String getFirstLetterUpperCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The size of the tab bar's icons (32dp) in pixels: the ad source of that size is the one shown. */
    public static int getIconSize() {
        return Math.round(TAB_BAR_ICON_DP * Application.getAppContext().getResources().getDisplayMetrics().density);
    }

    private static final int TAB_BAR_ICON_DP = 32;

    /** The colour as HTML writes it: "#RRGGBB" (the alpha left out). */
    public static String convertColor2Html(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * A value from a properties file among the app's assets (e.g. a flavour's "comScore.properties"),
     * or null when the file or the key is not there.
     */
    public static String getConfigFromAsset(Context context, String fileName, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Fetches an image (an icon of the tab bar) and makes it a drawable. Not on the main thread. */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                return new BitmapDrawable(Application.getAppContext().getResources(), bitmap);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
