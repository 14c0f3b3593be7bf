package com.velrotor.reader.activityhelper;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: cancels the dialog.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            // cancel() rather than dismiss(), so the dialog's cancel listener runs too.
            dialog.cancel();
        }
    }
}
