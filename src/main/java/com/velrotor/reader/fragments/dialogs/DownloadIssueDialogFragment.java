/*
 * Warns that the number of downloaded catalogs has passed a stored threshold and lets the user go
 * to the library, postpone the warning, or turn it off. newInstance compares the catalog count
 * from the database with the threshold saved in default shared preferences under
 * NUMBER_OF_DOWNLOADS. When the count exceeds it, newInstance posts a new instance to the
 * activity's handler to be shown. The static context, downloadCount and dialogRunning are shared
 * by all instances. newInstance sets them, and each list action or the Cancel button clears
 * dialogRunning so the check can run again.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.LibraryActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;

import java.util.List;

/**
 * A dialog warning the user when the number of downloaded issues exceeds the
 * stored limit.
 */

public class DownloadIssueDialogFragment extends DialogFragment {

  /**
   * Application context kept from the last newInstance call; the preference writes below depend on
   * it being set first.
   */
  private static Context context;
  public final static String NUMBER_OF_DOWNLOADS = "number_of_downloads";
  /**
   * Threshold read in newInstance and shown in the warning text.
   */
  private static int downloadCount;
    
  /**
   * True from the moment the dialog is posted until a list action or Cancel clears it.
   */
  private static boolean dialogRunning;
    
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
         
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(R.string.warning_on_number_of_downloads_title);
       
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.download_warning_when_limit_reached, null);
    TextView number_of_downloads_view = (TextView) layout.findViewById(R.id.warning_on_number_of_downloads_view);
    // The number shown is the stored threshold, not the current number of catalogs.
    String text = getResources().getString(R.string.warning_on_number_of_downloads,downloadCount, getResources().getString(R.string.defaultPublicationsTerm), getResources().getString(R.string.defaultPublicationsTerm));
    number_of_downloads_view.setText(text);
      
    builder.setCustomTitle(layout);
      
    String[] action = {
        getResources().getString(R.string.go_to_remove),
        getResources().getString(R.string.remind_me_later),
        getResources().getString(R.string.do_not_show_message)
    };
      
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, action);

    // Positions follow the action array: 0 opens the library, 1 reminds later, 2 never shows the
    // warning again.
    builder.setAdapter(adapter, new DialogInterface.OnClickListener(){      
      public void onClick(DialogInterface dialog, int pos) {
        if (pos == 0) {
          goToLibraryActivity();
        }
        if (pos == 1) {
          remindMeLater();
        }
        if (pos == 2) {
          doNotShowMessageAgain();
        }
      }
    });
      
    builder.setCancelable(true);
      
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        cancelDialogBox();
      }
    });
      
    return builder.create();
  }

  /**
   * Raises the threshold by one before opening the library. For example, with threshold 10 and 11
   * catalogs, the threshold becomes 11, so the warning waits for a twelfth catalog.
   */
  private void goToLibraryActivity() {
    addOneToDownloadCount();
    LibraryActivity.startLibraryActivity(getActivity(), false, -1);
    dialogRunning = false;
  }
    
  /**
   * Moves the threshold up by the configured step. For example, a stored 10 and a step of 5 give
   * 15, so the warning returns once there are more than 15 catalogs.
   */
  private void remindMeLater() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    Integer numberOfDownloads = preferences.getInt(NUMBER_OF_DOWNLOADS, 0);
    Integer number_of_downloads_before_warning = getResources().getInteger(R.integer.number_of_downloads_before_warning);
    Integer nextTimeToShowWarning = numberOfDownloads + number_of_downloads_before_warning;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(NUMBER_OF_DOWNLOADS, nextTimeToShowWarning);
    editor.commit();
    dialogRunning = false;
  }
     
  /**
   * Stores 9999, so the check in newInstance stays false until the catalog count exceeds that
   * value.
   */
  private void doNotShowMessageAgain() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(NUMBER_OF_DOWNLOADS, 9999);
    editor.commit();
    dialogRunning = false;
  }
    
  private void cancelDialogBox() {
    addOneToDownloadCount();
    dialogRunning = false;
  }

  /**
   * Reads with a default of 0, unlike newInstance, which uses -1; with nothing stored this writes
   * 1.
   */
  private void addOneToDownloadCount() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    Integer numberOfDownloads = preferences.getInt(NUMBER_OF_DOWNLOADS, 0) + 1;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(NUMBER_OF_DOWNLOADS, numberOfDownloads);
    editor.commit();
  }
  
  // Returns null while the warning dialog is already running
  public static DownloadIssueDialogFragment newInstance(final AbstractServerActivity activity) {  
    DownloadIssueDialogFragment fragment = null;
    if (!dialogRunning) {
      context = activity.getApplicationContext();
      
      // With nothing stored this is -1, so any catalog count, even zero, passes the check below.
      downloadCount = PreferenceManager.getDefaultSharedPreferences(context).getInt(NUMBER_OF_DOWNLOADS, -1);
      DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(activity.getApplicationContext());
      List<CatalogID> catalogs =  databaseHelper.getCatalogs(null, null, null);

      if (catalogs.size() > downloadCount) {
        // Showing the dialog is posted to the activity's handler rather than done here. The flag
        // is set right after posting, before the dialog actually appears.
        activity.getHandler().post(new Runnable() {
          @Override
          public void run() {
            DownloadIssueDialogFragment dialog = new DownloadIssueDialogFragment();
            dialog.show(activity.getFragmentManager(), "DOWNLOAD_VIA_MOBILE_NETWORK_DIALOG");
          }
        });
        dialogRunning = true;
      }
      // A separate, unshown instance is returned whether or not a warning was posted.
      fragment = new DownloadIssueDialogFragment();
    }
    return fragment;
  }
    
}
