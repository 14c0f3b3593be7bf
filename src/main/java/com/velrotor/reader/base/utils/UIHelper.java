package com.velrotor.reader.base.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

/**
 * Colour, animation and size helpers of the screens, for both layers (the old
 * {@code utilities.UIHelper} callers belong here too).
 */
public final class UIHelper {

    /** Luminance above which a colour counts as light. */
    private static final double DARK_LUMINANCE_LIMIT = 0.5;

    /** How far a theme colour is darkened to become the default background of a top photo. */
    private static final float TOP_PHOTO_SCALE = 0.65f;

    /** The scrim alpha of a top photo when none is given. */
    private static final float TOP_PHOTO_SCRIM_ALPHA = 0.4f;

    /**
     * Milliseconds.
     */
    private static final int STATUS_BAR_ANIMATION_DURATION = 300;

    private UIHelper() {
    }

    /** Whether white text reads better than black on this colour. */
    public static boolean isColorDark(int color) {
        // A weighted sum of the channels, scaled to 0..1; alpha is ignored. For example, pure red
        // gives 0.299 (dark) and pure green 0.587 (light).
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < DARK_LUMINANCE_LIMIT;
    }

    /** A darker shade of a theme colour, used behind and over top photos. */
    public static int scaleTopPhotoColorToDefaultBG(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness is scaled; hue, saturation and alpha stay. For example, white
        // becomes a grey at 65 %.
        hsv[2] *= TOP_PHOTO_SCALE;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** A scrim of this colour at the default alpha over a top photo. */
    public static ColorFilter makeTopPhotoScrimColorFilter(int color) {
        return makeTopPhotoScrimColorFilter(color, TOP_PHOTO_SCRIM_ALPHA);
    }

    /** A scrim of this colour at this alpha (0..1) over a top photo. */
    public static ColorFilter makeTopPhotoScrimColorFilter(int color, Float alpha) {
        // A null alpha uses the default 0.4.
        float a = alpha != null ? alpha : TOP_PHOTO_SCRIM_ALPHA;
        return makeScrim(color, a, 0f);
    }

    /**
     * A scrim over a session (card) image: the colour at {@code alpha}, and the image turned
     * towards grey by {@code saturationLoss} (0..1).
     */
    public static ColorFilter makeSessionImageScrimColorFilter(int color, float alpha, float saturationLoss) {
        return makeScrim(color, alpha, saturationLoss);
    }

    private static ColorFilter makeScrim(int color, float alpha, float saturationLoss) {
        // Alpha and saturation loss are clamped to 0..1, so values out of range cannot invert the
        // image.
        float a = Math.max(0f, Math.min(1f, alpha));
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1f - Math.max(0f, Math.min(1f, saturationLoss)));
        float keep = 1f - a;
        // Each colour channel becomes (1 - a) * input + a * scrim channel, and image alpha is
        // unchanged. For example, a black scrim at 0.4 keeps 60 % of each channel.
        ColorMatrix blend = new ColorMatrix(new float[]{
                keep, 0, 0, 0, a * Color.red(color),
                0, keep, 0, 0, a * Color.green(color),
                0, 0, keep, 0, a * Color.blue(color),
                0, 0, 0, 1, 0});
        // Saturation is applied first and the colour is blended after it, so the scrim colour
        // itself is not greyed.
        saturation.postConcat(blend);
        return new ColorMatrixColorFilter(saturation);
    }

    /** Animates the status bar from one colour resource to another. */
    public static void animateStatusBarColor(final Window window, int fromColorRes, int toColorRes) {
        if (window == null) {
            return;
        }
        int from = Application.getVR().getColor(fromColorRes);
        int to = Application.getVR().getColor(toColorRes);
        // With system animations off, the target colour is set at once.
        if (!animationEnabled()) {
            window.setStatusBarColor(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(STATUS_BAR_ANIMATION_DURATION);
        animator.addUpdateListener(animation -> window.setStatusBarColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** Whether the system's animations are on (the animator duration scale is not 0). */
    public static boolean animationEnabled(ContentResolver contentResolver) {
        // A missing setting counts as 1, i.e. animations on.
        return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /** Whether the system's animations are on, for the app. */
    public static boolean animationEnabled() {
        return animationEnabled(Application.getAppContext().getContentResolver());
    }

    /** The height of the action bar of this screen's theme, in pixels. */
    public static int calculateActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            // 0 when the theme does not define actionBarSize.
            return (int) attributes.getDimension(0, 0);
        } finally {
            // Recycled in finally, even when reading fails.
            attributes.recycle();
        }
    }

    /** Tints a drawable (e.g. an icon of a list item) with the app's accent colour. */
    public static void paintDrawableWithAccentColor(Drawable drawable) {
        if (drawable != null) {
            // mutate() keeps the tint from spreading to other drawables that share the same state.
            drawable.mutate().setColorFilter(Application.getVR().getColor(R.color.theme_accent_1), PorterDuff.Mode.SRC_IN);
        }
    }

    /** Height / width of an issue thumbnail, from the default catalog size. */
    public static float calculateThumbHWRatio(Resources resources) {
        int width = resources.getInteger(R.integer.default_catalog_thumb_width);
        int height = resources.getInteger(R.integer.default_catalog_thumb_height);
        // A zero width gives 1 instead of dividing by zero.
        return width == 0 ? 1f : (float) height / width;
    }

    /** Width / height of an issue thumbnail, from the default catalog size. */
    public static float calculateThumbWWRatio(Resources resources) {
        int width = resources.getInteger(R.integer.default_catalog_thumb_width);
        int height = resources.getInteger(R.integer.default_catalog_thumb_height);
        // A zero height gives 1 instead of dividing by zero.
        return height == 0 ? 1f : (float) width / height;
    }

    /** A size in density-independent pixels, in pixels. */
    public static int calculateDensitySize(Context context, int sizeInDp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp,
                context.getResources().getDisplayMetrics()));
    }

    /** Shows a toast on the screen's thread: {@code activity.runOnUiThread(new DisplayToast(...))}. */
    public static class DisplayToast implements Runnable {

        private final Activity mActivity;
        private final String mMessage;
        private final int mDuration;

        public DisplayToast(Activity activity, String message, int duration) {
            mActivity = activity;
            mMessage = message;
            mDuration = duration;
        }

        @Override
        public void run() {
            // Skipped when the activity is null or finishing, because the runnable may run after
            // the screen closes.
            if (mActivity != null && !mActivity.isFinishing()) {
                Toast.makeText(mActivity, mMessage, mDuration).show();
            }
        }
    }
}
