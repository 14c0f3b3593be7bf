package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

/**
 * The synchronisation of the reader's bookmarks with the server: when it last took the server's
 * bookmarks (the {@code [LAST_SYNC]} of the sync URL).
 */
public final class BookmarkUtility {

    /** When the bookmarks were last synchronised (milliseconds since the epoch; absent: never). */
    public static final String LAST_BOOKMARK_SYNC = "com.velrotor.reader.bookmark.last_sync";

    private BookmarkUtility() {
    }

    /** The time of the last synchronisation, 0 when there was none. */
    public static long getLastBookmarkSync(Context context) {
        // Returns 0 both when no sync has happened and after resetBookmarkSync.
        return preferences(context).getLong(LAST_BOOKMARK_SYNC, 0L);
    }

    public static void setLastBookmarkSync(Context context, long time) {
        // apply() writes to disk in the background. The value reads back at once, but a crash
        // right after may lose it.
        preferences(context).edit().putLong(LAST_BOOKMARK_SYNC, time).apply();
    }

    /**
     * Forgets the last synchronisation (another user logged in), so that the next one takes all of
     * the server's bookmarks.
     */
    public static void resetBookmarkSync(Context context) {
        preferences(context).edit().remove(LAST_BOOKMARK_SYNC).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // The application context avoids holding on to a passed Activity. This is the same file
        // that ReaderPreferenceUtilities uses.
        return context.getApplicationContext().getSharedPreferences(ReaderPreferenceUtilities.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
