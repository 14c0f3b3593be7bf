/*
 * Helpers for packed ARGB colour ints. They set alpha, darken, interpolate, resolve theme colours
 * and parse CSS-like "rgb(...)" or "rgba(...)" strings. One helper also converts an alpha blended
 * in gamma space into an equivalent plain linear alpha. All of it is stateless static arithmetic
 * on Android's Color channel accessors.
 */
package se.synenia.media.reader.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class ColorUtils
{
    public static int setAlpha(int color, float alpha) {
        // Scales a 0–1 fraction to 0–255 by truncation, e.g. 0.5 gives 127.
        return setAlpha(color, (int) (alpha*255));
    }

    public static int setAlpha(int color, int alpha) {
        // Keeps RGB and replaces the top byte; alpha is expected in 0–255, since higher bits shift
        // out of the int.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Blends each channel in gamma space, raising it to gamma, mixing and raising it back to
     * 1/gamma. It then asks what linear alpha would give the same channel value. Example: white
     * over black, alpha 0.5, gamma 2.2 gives 0.5^(1/2.2) ≈ 0.73, and 0.73 is returned.
     */
    public static float calculateGammaCorrectAlpha(int overlay, int background, double alpha, double gamma) {
        double backR = Color.red(background) / 255.0;
        double backG = Color.green(background) / 255.0;
        double backB = Color.blue(background) / 255.0;
        double overlayR = Color.red(overlay) / 255.0;
        double overlayG = Color.green(overlay) / 255.0;
        double overlayB = Color.blue(overlay) / 255.0;
        double result;
        double oldAlpha;
        double resultR;
        double resultG;
        double resultB;
        
        oldAlpha = 1 - alpha;

        resultR = Math.pow(backR, gamma) * oldAlpha;
        resultR += Math.pow(overlayR, gamma) * alpha;
        resultR = Math.pow(resultR, 1 / gamma);

        resultG = Math.pow(backG, gamma) * oldAlpha;
        resultG += Math.pow(overlayG, gamma) * alpha;
        resultG = Math.pow(resultG, 1 / gamma);

        resultB = Math.pow(backB, gamma) * oldAlpha;
        resultB += Math.pow(overlayB, gamma) * alpha;
        resultB = Math.pow(resultB, 1 / gamma);

        // Only channels where overlay and background differ are averaged; an equal channel would
        // divide by zero.
        double resultSum = 0;
        int channelCount = 0;
        if (overlayR != backR) {
            double resultRAlpha = (resultR - backR) / (overlayR - backR);
            resultSum += resultRAlpha;
            channelCount++;
        }
        if (overlayG != backG) {
            double resultGAlpha = (resultG - backG) / (overlayG - backG);
            resultSum += resultGAlpha;
            channelCount++;
        }
        if (overlayB != backB) {
            double resultBAlpha = (resultB - backB) / (overlayB - backB);
            resultSum += resultBAlpha;
            channelCount++;
        }

        // When every channel matches, any alpha gives the same colour, so the input alpha is
        // returned unchanged.
        result = channelCount > 0 ? resultSum / channelCount : alpha;

        return (float) result;
    }

    /**
     * Make a color darker by percent
     *
     * @param color to darken
     * @param percent to darken (0.20 for a 20% decrease in value)
     *
     * @return The darker color
     */
    public static int darken(int color, double percent) {
        // Alpha is read separately and put back unchanged; only RGB is scaled.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r = darkenChannel(r, percent);
        g = darkenChannel(g, percent);
        b = darkenChannel(b, percent);
        color = Color.argb(Color.alpha(color), r, g, b);
        return color;
    }
    private static int darkenChannel(int value, double percent) {
        // Multiplies by (1 − percent) and truncates, e.g. 200 at 0.20 gives 160; percent above 1
        // clamps to 0.
        return (int) Math.max(value - (percent*value), 0);
    }

    public static int getThemeColor(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        // Resolving with references followed lets a nonzero resourceId point at a colour resource
        // instead of an inline value.
        context.getTheme().resolveAttribute(attributeId, typedValue, true);

        if(typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        } else {
            // No resource id means the attribute held a literal colour, which TypedValue stores in
            // data.
            return typedValue.data;
        }
    }

    public static int lerp(int currentValue, int targetValue, float progress) {
        // Fixed-point weight from 0 to 256, so progress 1 gives exactly the target and 0 exactly
        // the current colour.
        int bindProgress = (int) (256 * progress);
        // Each channel is a weighted sum shifted down by 8. Example: progress 0.5 gives weight
        // 128, and blending 0 with 255 gives (255·128) >> 8 = 127.
        return Color.argb(
            (
                (Color.alpha(currentValue) * (256 - bindProgress)) +
                (Color.alpha(targetValue) * bindProgress)
            ) >> 8,
            (
                (Color.red(currentValue) * (256 - bindProgress)) +
                (Color.red(targetValue) * bindProgress)
            ) >> 8,
            (
                (Color.green(currentValue) * (256 - bindProgress)) +
                (Color.green(targetValue) * bindProgress)
            ) >> 8,
            (
                (Color.blue(currentValue) * (256 - bindProgress)) +
                (Color.blue(targetValue) * bindProgress)
            ) >> 8
        );
    }

    public static int parseColor(String colorString, int defaultColor) {
        if (colorString == null || colorString.isEmpty()) {
            return defaultColor;
        }

        // The closing position is the first ')', not the last.
        int firstParanthesesPosition = colorString.indexOf('(');
        int lastParanthesesPosition = colorString.indexOf(')');
        if (firstParanthesesPosition == -1 || lastParanthesesPosition == -1) {
            return defaultColor;
        }

        // The type is everything before '(' compared exactly, so uppercase or leading spaces fall
        // through to the default.
        String colorType = colorString.substring(0, firstParanthesesPosition);
        String colorValues = colorString.substring(
            firstParanthesesPosition + 1,
            lastParanthesesPosition
        );

        if (colorType.equals("rgb") || colorType.equals("rgba")) {
            // Splitting on a comma or a single whitespace leaves empty pieces for ", "; these are
            // dropped below.
            String[] numbers = colorValues.split(",|\\s");
            ArrayList<String> trimmedNumbers = new ArrayList<String>(4);
            for (String number : numbers) {
                if (!number.isEmpty()) {
                    trimmedNumbers.add(number);
                }
            }

            if (trimmedNumbers.size() == 3 || trimmedNumbers.size() == 4) {
                // Components must be integers; Integer.parseInt throws NumberFormatException
                // otherwise, and nothing here catches it.
                int r = Integer.parseInt(trimmedNumbers.get(0));
                int g = Integer.parseInt(trimmedNumbers.get(1));
                int b = Integer.parseInt(trimmedNumbers.get(2));
                int a = 255;
                if (trimmedNumbers.size() == 4) {
                    // Alpha is a 0–1 fraction scaled to 0–255 by truncation, e.g. 0.5 gives 127.
                    a = (int) (255 * Double.parseDouble(trimmedNumbers.get(3)));
                }
                return Color.argb(a, r, g, b);
            } else {
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }
}
