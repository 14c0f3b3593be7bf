/*
 * Shows a yes/no AlertDialog and hands the chosen button to the host activity. Both buttons end in
 * answer, which reads the current activity when pressed, so an activity recreated meanwhile still
 * receives the answer. The dialog closes by itself after a button.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.HandleDialogInteractions;

/**
 * Asked when text to speech lacks its voice data: install it now?
 * The answer goes to the activity ({@link ButtonCallback}, else {@link HandleDialogInteractions} with this
 * dialog's tag).
 */
public class InstallT2SDialogFragment extends DialogFragment {

    /** The activity's answer to the two buttons. */
    public interface ButtonCallback {
        /**
         * Answer to the yes button.
         */
        void positiveInstallT2SButton();

        /**
         * Answer to the no button.
         */
        void negativeInstallT2SButton();
    }

    /**
     * No arguments, so recreation through the default constructor loses nothing.
     */
    public static InstallT2SDialogFragment newInstance() {
        return new InstallT2SDialogFragment();
    }

    /**
     * Everything shown comes from resources, so rebuilding after recreation gives the same dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.install_t2s_dialog_title)
                .setMessage(R.string.install_t2s_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes is routed through the shared dispatch.
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No is routed through the shared dispatch.
                        answer(false);
                    }
                })
                .create();
    }

    /**
     * The activity may be null or implement neither interface.
     */
    private void answer(boolean positive) {
        Activity activity = getActivity();
        // Checked before HandleDialogInteractions, so the dedicated methods win when both are
        // implemented.
        if (activity instanceof ButtonCallback) {
            if (positive) {
                ((ButtonCallback) activity).positiveInstallT2SButton();
            } else {
                ((ButtonCallback) activity).negativeInstallT2SButton();
            }
        } else if (activity instanceof HandleDialogInteractions) {
            // Passing getTag lets the activity know which dialog answered.
            if (positive) {
                ((HandleDialogInteractions) activity).positiveButtonClick(getTag());
            } else {
                ((HandleDialogInteractions) activity).negativeButtonClick(getTag());
            }
        } else {
            // Nothing can take the answer, so the dialog only closes, even after state is saved.
            dismissAllowingStateLoss();
        }
    }
}
