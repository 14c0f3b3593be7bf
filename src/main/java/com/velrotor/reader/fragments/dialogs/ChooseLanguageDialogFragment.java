/*
 * Builds a yes/no AlertDialog and routes the button pressed to the hosting activity. Both buttons
 * lead to answer, which looks up the activity at the moment of the press. A recreated activity
 * therefore receives the answer. The AlertDialog closes itself after either button.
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
 * Asked when text to speech has no voice for the device's language: read the article in English instead?
 * The answer goes to the activity ({@link ButtonCallback}, else {@link HandleDialogInteractions} with this
 * dialog's tag).
 */
public class ChooseLanguageDialogFragment extends DialogFragment {

    /** The activity's answer to the two buttons. */
    public interface ButtonCallback {
        /**
         * Called for the yes button.
         */
        void positiveChooseLanguageButton();

        /**
         * Called for the no button.
         */
        void negativeChooseLanguageButton();
    }

    /**
     * Carries no arguments, so the system can recreate the fragment with its default constructor.
     */
    public static ChooseLanguageDialogFragment newInstance() {
        return new ChooseLanguageDialogFragment();
    }

    /**
     * Built from string resources only, so a recreated dialog looks the same.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_language_dialog_title)
                .setMessage(R.string.choose_language_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes goes through answer, so both buttons share one dispatch path.
                        answer(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No goes through the same dispatch as yes.
                        answer(false);
                    }
                })
                .create();
    }

    /**
     * The host is checked at press time and may be null or of any type.
     */
    private void answer(boolean positive) {
        Activity activity = getActivity();
        // ButtonCallback is checked first, so an activity implementing both interfaces gets only
        // its own methods.
        if (activity instanceof ButtonCallback) {
            if (positive) {
                ((ButtonCallback) activity).positiveChooseLanguageButton();
            } else {
                ((ButtonCallback) activity).negativeChooseLanguageButton();
            }
        } else if (activity instanceof HandleDialogInteractions) {
            // The tag is the one this dialog was shown with, which lets one activity tell several
            // dialogs apart.
            if (positive) {
                ((HandleDialogInteractions) activity).positiveButtonClick(getTag());
            } else {
                ((HandleDialogInteractions) activity).negativeButtonClick(getTag());
            }
        } else {
            // With neither interface there is no one to answer, so the dialog just closes. This
            // does not throw after the activity has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
