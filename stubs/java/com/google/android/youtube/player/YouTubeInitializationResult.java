/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which cannot be had:
 * no package registry serves it. Only what YoutubeDialogActivity uses: why a player could not be set up.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why a player failed to initialise. */
public enum YouTubeInitializationResult {
    /** No YouTube service on the device; the user can mend it by installing one. */
    SERVICE_MISSING(true),
    /** The developer key was empty or refused. */
    DEVELOPER_KEY_INVALID(false);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /** A dialog telling the user what went wrong; {@code requestCode} is kept for the API's shape. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube player unavailable: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
