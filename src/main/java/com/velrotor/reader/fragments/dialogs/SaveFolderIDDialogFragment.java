/*
 * Shows a yes/no question that cannot be cancelled and hands the answer to the host activity
 * through HandleDialogInteractions. The activity reports whether it dealt with the answer, and
 * this dialog dismisses itself only when it did not.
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
 * Asked when an edition is chosen: open this edition at every start? The activity answers through
 * {@link HandleDialogInteractions} with this dialog's tag (it saves the folder id on yes, opens the edition
 * either way, and dismisses this dialog).
 */
public class SaveFolderIDDialogFragment extends DialogFragment {

    /**
     * No arguments are stored, so recreation keeps nothing.
     */
    public static SaveFolderIDDialogFragment newInstance() {
        return new SaveFolderIDDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps do not close it, so the user has to pick a button.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_folder_id_dialog_title)
                .setMessage(R.string.save_folder_id_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes and no share one dispatch through answer.
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .create();
    }

    /**
     * The host activity is read at press time and may be missing or lack the interface.
     */
    private void answer(boolean positive) {
        Activity activity = getActivity();
        boolean handled = false;
        if (activity instanceof HandleDialogInteractions) {
            // The activity's return value says whether it took care of the answer, including the
            // dismissal.
            handled = positive ? ((HandleDialogInteractions) activity).positiveButtonClick(getTag())
                    : ((HandleDialogInteractions) activity).negativeButtonClick(getTag());
        }
        // isAdded avoids dismissing a fragment that is no longer attached.
        if (!handled && isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
