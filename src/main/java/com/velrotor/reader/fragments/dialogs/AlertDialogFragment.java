/*
 * Builds a configurable alert dialog from values stored in the fragment's argument bundle and
 * reports button presses and cancellation to the host activity. The static newInstance factories
 * write the tag, title, message, icon, button labels and cancel flag into the bundle.
 * onCreateDialog reads them back, treating -1 as an absent resource ID and null as an absent
 * string. The tag is kept in a field so each callback can tell the activity which dialog fired.
 * Callbacks reach the activity only when it implements AlertDialog2Activity; otherwise the buttons
 * just dismiss the dialog.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A helper class for showing a DialogFragment based AlertDialog. Static methods
 * <code>newInstance</code> can be used, to instantiate and customize the
 * AlertDialog.
 */

public class AlertDialogFragment extends DialogFragment {

  /**
   * Identifies this dialog in every callback; it is set when the dialog is built.
   */
  private String tag = null;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    tag = getArguments().getString("com.velrotor.reader.dialog_tag");

    // A non-empty tag is expected, but the assert checks this only when Java assertions are
    // enabled.
    assert (tag != null && tag.length() != 0);

    // Missing keys fall back to -1, meaning no resource. For example, the String-title factory
    // stores no title ID, so titleID reads -1 here.
    int titleID = getArguments().getInt("com.velrotor.reader.title_id", -1);
    int messageID = getArguments().getInt("com.velrotor.reader.message_id", -1);
    String title = getArguments().getString("com.velrotor.reader.title");
    String message = getArguments().getString("com.velrotor.reader.message");
    int icon = getArguments().getInt("com.velrotor.reader.icon_id", -1);
    int positive = getArguments().getInt("com.velrotor.reader.positive_id", -1);
    int negative = getArguments().getInt("com.velrotor.reader.negative_id", -1);
    boolean cancelable = getArguments().getBoolean("com.velrotor.reader.cancelable", true);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(cancelable);

    if (titleID != -1) {
      builder.setTitle(titleID);
    }
    // A string title or message is applied after its resource ID, so when both are present the
    // string wins.
    if (title != null) {
      builder.setTitle(title);
    }
    if (messageID != -1) {
      builder.setMessage(messageID);
    }
    if (message != null) {
      builder.setMessage(message);
    }
    if (icon != -1) {
      builder.setIcon(icon);
    }

    // No button is added when its label ID is -1. The short factories pass -1 for the positive
    // button, which gives a dialog with a single negative button.
    if (positive != -1) {
      builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          if (getActivity() instanceof AlertDialog2Activity) {
            ((AlertDialog2Activity) getActivity()).onPositiveClick(tag);
          }
          // The activity is told first, then the dialog is dismissed.
          dismiss();
        }
      });
    }

    if (negative != -1) {
      builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          if (getActivity() instanceof AlertDialog2Activity) {
            ((AlertDialog2Activity) getActivity()).onNegativeClick(tag);
          }
          dismiss();
        }
      });
    }

    return builder.create();
  }

  /**
   * Runs when the user cancels the dialog, which is possible only when the cancelable argument was
   * true. The activity gets the same tag as in the button callbacks.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);

    if (getActivity() instanceof AlertDialog2Activity) {
      ((AlertDialog2Activity) getActivity()).onAlertDialogCancel(tag);
    }
  }

  /**
   * A callback interface to be implemented by users of the AlertDialogFragment
   * to listen for AlertDialog events
   */
  public interface AlertDialog2Activity {

    /**
     * Each method receives the tag that was given to newInstance.
     */
    void onPositiveClick(String tag);
    void onNegativeClick(String tag);
    void onAlertDialogCancel(String tag);

  }

  /**
   * Produces a cancelable dialog with no icon and only a negative button.
   */
  public static AlertDialogFragment newInstance(String tag, int titleID, int messageID, int negativeID) {
    return newInstance(tag, titleID, messageID, true, -1, -1, negativeID);
  }

  /**
   * Both title and message come from resource IDs; pass -1 to omit either one.
   */
  public static AlertDialogFragment newInstance(String tag, int titleID, int messageID, boolean cancelable, int iconID, int positiveID, int negativeID) {
    AlertDialogFragment aDialog = new AlertDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putString("com.velrotor.reader.dialog_tag", tag);
    arguments.putInt("com.velrotor.reader.title_id", titleID);
    arguments.putInt("com.velrotor.reader.message_id", messageID);
    arguments.putBoolean("com.velrotor.reader.cancelable", cancelable);
    arguments.putInt("com.velrotor.reader.icon_id", iconID);
    arguments.putInt("com.velrotor.reader.positive_id", positiveID);
    arguments.putInt("com.velrotor.reader.negative_id", negativeID);
    aDialog.setArguments(arguments);
    return aDialog;
  }

  public static AlertDialogFragment newInstance(String tag, int titleID, String message, int negativeID) {
    return newInstance(tag, titleID, message, true, -1, -1, negativeID);
  }

  /**
   * Works like the resource-ID factory, but the message is a literal string stored under the
   * message key instead of the message ID.
   */
  public static AlertDialogFragment newInstance(String tag, int titleID, String message, boolean cancelable, int iconID, int positiveID, int negativeID) {
    AlertDialogFragment aDialog = new AlertDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putString("com.velrotor.reader.dialog_tag", tag);
    arguments.putInt("com.velrotor.reader.title_id", titleID);
    arguments.putString("com.velrotor.reader.message", message);
    arguments.putBoolean("com.velrotor.reader.cancelable", cancelable);
    arguments.putInt("com.velrotor.reader.icon_id", iconID);
    arguments.putInt("com.velrotor.reader.positive_id", positiveID);
    arguments.putInt("com.velrotor.reader.negative_id", negativeID);
    aDialog.setArguments(arguments);
    return aDialog;
  }

  /**
   * Stores no title or message ID, so onCreateDialog uses only the given strings; a null string
   * leaves that part unset.
   */
  public static AlertDialogFragment newInstance(String tag, String title, String message, boolean cancelable, int iconID, int positiveID, int negativeID) {
    AlertDialogFragment aDialog = new AlertDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putString("com.velrotor.reader.dialog_tag", tag);
    arguments.putString("com.velrotor.reader.title", title);
    arguments.putString("com.velrotor.reader.message", message);
    arguments.putBoolean("com.velrotor.reader.cancelable", cancelable);
    arguments.putInt("com.velrotor.reader.icon_id", iconID);
    arguments.putInt("com.velrotor.reader.positive_id", positiveID);
    arguments.putInt("com.velrotor.reader.negative_id", negativeID);
    aDialog.setArguments(arguments);
    return aDialog;
  }

}
