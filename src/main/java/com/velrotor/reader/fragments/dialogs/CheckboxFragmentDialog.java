/*
 * Builds a non-cancelable AlertDialog whose title is inflated from a layout resource and whose
 * body is a list of checkboxes labelled from string resource ids, all starting unchecked. The ids
 * travel in the fragment's arguments Bundle and are read back when the dialog is built. Each
 * checkbox toggle and each yes/no click is forwarded to the hosting activity, which must implement
 * CheckboxDialogCallback or the cast throws ClassCastException.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.velrotor.reader.R;

/**
 * A helper class for showing a DialogFragment based AlertDialog with checkboxes.
 * Static method <code>newInstance</code> can be used, to instantiate and customize the
 * AlertDialog.
 */

public class CheckboxFragmentDialog extends DialogFragment {
  private int[] checkboxText;
  private int layout;

  /**
   * A callback interface to be implemented by users of the CheckboxFragmentDialog
   * to listen for dialog events
   */
  public interface CheckboxDialogCallback {
    void onPositiveClick(String tag);

    void onNegativeClick(String tag);

    void setChecked(int index, boolean value);

  }

  /**
   * The framework re-creates the fragment through this empty constructor and restores the
   * arguments Bundle.
   */
  public CheckboxFragmentDialog() {
  }

  /**
   * Any number of text ids may be given; their order sets the checkbox indices reported later.
   */
  public CheckboxFragmentDialog(int layout_id, int... checkbox_text_id){
    Bundle arguments = new Bundle();
    arguments.putInt("layout", layout_id);
    arguments.putIntArray("checkbox_text", checkbox_text_id);
    setArguments(arguments);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The fields are refilled from the arguments on every build, so they hold nothing before this
    // runs.
    layout = getArguments().getInt("layout");
    checkboxText = getArguments().getIntArray("checkbox_text");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    builder.setCustomTitle(inflater.inflate(layout, null));
    // With the dialog not cancelable, back or an outside touch does not close it; only the two
    // buttons do.
    builder.setCancelable(false);

    String[] text = new String[checkboxText.length];
    boolean[] checked = new boolean[checkboxText.length];

    for (int i = 0; i < checkboxText.length; i++) {
      text[i] = getString(checkboxText[i]);
      checked[i] = false;
    }

    // For example, with ids {a, b}, ticking the second row calls setChecked(1, true).
    builder.setMultiChoiceItems(text, checked, new DialogInterface.OnMultiChoiceClickListener() {
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        ((CheckboxDialogCallback) getActivity()).setChecked(which, isChecked);
      }
    });

    // Both buttons report the same fixed tag, whatever layout or texts were passed.
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        ((CheckboxDialogCallback) getActivity()).onNegativeClick("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
      }
    });

    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        ((CheckboxDialogCallback) getActivity()).onPositiveClick("DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
      }
    });

    return builder.create();
  }

  /**
   * Passes exactly one checkbox text id; use the constructor for several.
   */
  public static CheckboxFragmentDialog newInstance(int layout_id, int checkbox_text_id) {
    return new CheckboxFragmentDialog(layout_id, checkbox_text_id);
  }
}
