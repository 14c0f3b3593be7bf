package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;

/**
 * The reader's name for the flavour's {@link com.velrotor.areader.utilities.ApplicationUtility}, which
 * opens another app (or its Play Store page): the same work, reached under the import its callers use.
 */
public final class ApplicationUtility {

    /**
     * Static delegates only; it is never instantiated.
     */
    private ApplicationUtility() {
    }

    /** Asks, then opens the app of this package, or its store page when it is not installed. */
    public static void openExternalApplication(Activity activity, String targetPackageName) {
        // The arguments are passed unchanged; the flavour class asks and opens.
        com.velrotor.areader.utilities.ApplicationUtility.openExternalApplication(activity, targetPackageName);
    }

    /** Looks up (in the background) whether the store offers this package. */
    public static void availableOnGooglePlay(String packageName, Context context) {
        com.velrotor.areader.utilities.ApplicationUtility.availableOnGooglePlay(packageName, context);
    }

    /**
     * Answers as the flavour class does, with no checks added here.
     */
    public static boolean isAppInstalledOnDevice(String targetPackageName, Context context) {
        return com.velrotor.areader.utilities.ApplicationUtility.isAppInstalledOnDevice(targetPackageName, context);
    }
}
