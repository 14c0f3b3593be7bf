package com.velrotor.reader.model;

import com.velrotor.reader.R;

/**
 * The files stored for each page of an issue, each named by the string resource that formats its
 * local file name from the page number.
 */
public enum Bitmaps {
    VECTOR_FORMAT(R.string.local_vector_format),
    BACKGROUND(R.string.local_no_text_page),
    THUMBNAIL_PAGE(R.string.local_thumbnail_page_small),
    LARGE_THUMBNAIL_PAGE(R.string.local_thumbnail_page),
    ARCHIVE_LARGE(R.string.local_archive_large);

    private final int value;

    Bitmaps(int value) {
        this.value = value;
    }

    /** The string resource of this file's local name format. */
    public int getValue() {
        return value;
    }

    /** The page file whose local name format is the given string resource, or null. */
    public static Bitmaps getBitmap(int value) {
        // The five constants are searched in order; the first with this resource wins.
        for (Bitmaps bitmap : values()) {
            if (bitmap.value == value) {
                return bitmap;
            }
        }
        // A resource that no constant names gives null, so callers must check for it.
        return null;
    }
}
