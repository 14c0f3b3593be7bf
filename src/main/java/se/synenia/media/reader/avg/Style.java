/*
 * Paint style enum, each constant tied to a lowercase name used for lookup from strings.
 */
package se.synenia.media.reader.avg;

public enum Style {
    FILL("fill"),
    FILL_AND_STROKE("fill_and_stroke"),
    STROKE("stroke");

    private final String mName;

    Style(String name) {
        mName = name;
    }

    /**
     * Case-sensitive match against the names, e.g. "stroke" gives STROKE but "Stroke" or null
     * gives defaultValue.
     */
    public static Style fromString(String str, Style defaultValue) {
        if (FILL.equals(str)) return FILL;
        else if (FILL_AND_STROKE.equals(str)) return FILL_AND_STROKE;
        else if (STROKE.equals(str)) return STROKE;
        else return defaultValue;
    }

    public boolean equals(String str) {
        return mName.equals(str);
    }

    public String getName() {
        return mName;
    }
};
