/*
 * Shows a date picker dialog limited to a first and last date and passes the chosen date to a
 * listener set from outside. newInstance stores the initial year, month and day in the argument
 * bundle. onCreateDialog reads them back, replaces the OK button so it reports the picker's
 * current values, and applies the date range.
 */
package com.velrotor.reader.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.DateHelper;

import java.util.Calendar;

public class DateDialogFragment extends DialogFragment {

  private static final String TAG = DateDialogFragment.class.toString();

  /**
   * Set through setOnDateChangedListener; when it is null, OK just closes the dialog without
   * reporting a date.
   */
  private DatePickerDialog.OnDateSetListener listener;
  private Calendar first, last;
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Bundle arguments = getArguments();
    int year = arguments.getInt("com.velrotor.reader.year");
    int month = arguments.getInt("com.velrotor.reader.month");
    int day = arguments.getInt("com.velrotor.reader.day");

    // No listener is given to the constructor, because the positive button below delivers the date
    // instead. The month follows DatePicker's zero-based numbering.
    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), null, year, month, day);

    datePickerDialog.setCancelable(true);
    datePickerDialog.setCanceledOnTouchOutside(true);

    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.date_picker_ok_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
        if (listener != null)
          listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
      }
    });

    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.date_picker_anuller_button), datePickerDialog);

    DatePicker datePicker = datePickerDialog.getDatePicker();

    // Bounds given through setFirstAndLastDate take effect only if they are set before the dialog
    // is built. Otherwise the range runs from DateHelper's first archive date up to the current
    // time.
    if (first == null)
      first = DateHelper.createFirstArchiveCalendar(getResources());
    datePicker.setMinDate(first.getTimeInMillis());

    if (last == null)
      last = Calendar.getInstance();
    datePicker.setMaxDate(last.getTimeInMillis());

    return datePickerDialog;
  }

  public void setOnDateChangedListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
    listener = onDateSetListener;
  }

  /**
   * Either argument may be null; a null bound falls back to the default chosen in onCreateDialog.
   */
  public void setFirstAndLastDate(Calendar first, Calendar last) {
    this.first = first;
    this.last = last;
  }

  public static DateDialogFragment newInstance(int year, int month, int day) {

    DateDialogFragment dateFragmentDialog = new DateDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putInt("com.velrotor.reader.year", year);
    arguments.putInt("com.velrotor.reader.month", month);
    arguments.putInt("com.velrotor.reader.day", day);
    dateFragmentDialog.setArguments(arguments);

    return dateFragmentDialog;

  }

}
