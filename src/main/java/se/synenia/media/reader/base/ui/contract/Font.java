/*
 * Maps each font family to its typefaces for five weights and exposes a global default family in
 * `app`. `getTypeface` fills a per-constant map on its first call and serves every later call from
 * that map. Because enum constants are shared for the whole process, each family's map is built
 * once, using the `Context` passed on that first call. Later calls ignore their `Context`
 * argument.
 */
package se.synenia.media.reader.base.ui.contract;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import se.synenia.media.reader.base.R;

import androidx.core.content.res.ResourcesCompat;

public enum Font {
    BASKERVILLE, LATO, OPENSANS, ROBOTO;
    /**
     * Null until the first `getTypeface` call on this constant, then holds one entry for each of
     * the five `FontWeight` values.
     */
    private Map<FontWeight, Typeface> typeFaceMap;

    /**
     * Mutable process-wide default family, starting as `LATO`; any code can reassign it.
     */
    public static Font app = LATO;

    public static Font getApp() {
        return app;
    }

    Font() {
        typeFaceMap = null;
    }

    public Typeface getTypeface(Context context, FontWeight fontWeight) {
        // Once built, the map is reused, so a different `Context` on a later call has no effect.
        if (typeFaceMap != null) {
            return typeFaceMap.get(fontWeight);
        }
        typeFaceMap = new HashMap<>();
        if (this == BASKERVILLE) {
            typeFaceMap.put(FontWeight.BOLD, ResourcesCompat.getFont(context, R.font.libre_baskerville_bold));
            typeFaceMap.put(FontWeight.SEMIBOLD, ResourcesCompat.getFont(context, R.font.libre_baskerville_bold));
            typeFaceMap.put(FontWeight.ITALIC, ResourcesCompat.getFont(context, R.font.libre_baskerville_italic));
            // `BOLD_ITALIC` here loads the same bold resource as `BOLD`, and `SEMIBOLD` does too,
            // so this family has three distinct faces.
            typeFaceMap.put(FontWeight.BOLD_ITALIC, ResourcesCompat.getFont(context, R.font.libre_baskerville_bold));
            typeFaceMap.put(FontWeight.REGULAR, ResourcesCompat.getFont(context, R.font.libre_baskerville_regular));
        } else if (this == LATO) {
            typeFaceMap.put(FontWeight.BOLD, ResourcesCompat.getFont(context, R.font.lato_bold));
            typeFaceMap.put(FontWeight.SEMIBOLD, ResourcesCompat.getFont(context, R.font.lato_semi_bold));
            typeFaceMap.put(FontWeight.ITALIC, ResourcesCompat.getFont(context, R.font.lato_italic));
            typeFaceMap.put(FontWeight.BOLD_ITALIC, ResourcesCompat.getFont(context, R.font.lato_bold_italic));
            typeFaceMap.put(FontWeight.REGULAR, ResourcesCompat.getFont(context, R.font.lato_regular));
        } else if (this == OPENSANS) {
            typeFaceMap.put(FontWeight.BOLD, ResourcesCompat.getFont(context, R.font.open_sans_bold));
            typeFaceMap.put(FontWeight.SEMIBOLD, ResourcesCompat.getFont(context, R.font.open_sans_semibold));
            typeFaceMap.put(FontWeight.ITALIC, ResourcesCompat.getFont(context, R.font.open_sans_italic));
            typeFaceMap.put(FontWeight.BOLD_ITALIC, ResourcesCompat.getFont(context, R.font.open_sans_bold_italic));
            typeFaceMap.put(FontWeight.REGULAR, ResourcesCompat.getFont(context, R.font.open_sans_regular));
        } else if (this == ROBOTO) {
            // `ROBOTO` uses the platform's sans-serif typeface for every weight except `SEMIBOLD`,
            // which comes from a bundled medium resource.
            typeFaceMap.put(FontWeight.BOLD, Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            typeFaceMap.put(FontWeight.SEMIBOLD, ResourcesCompat.getFont(context, R.font.roboto_medium));
            typeFaceMap.put(FontWeight.ITALIC, Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
            typeFaceMap.put(FontWeight.BOLD_ITALIC, Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
            typeFaceMap.put(FontWeight.REGULAR, Typeface.SANS_SERIF);
        }
        return typeFaceMap.get(fontWeight);
    }
}
