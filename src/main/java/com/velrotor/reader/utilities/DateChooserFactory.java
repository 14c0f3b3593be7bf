package com.velrotor.reader.utilities;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.widget.DatePicker;

import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.velrotor.reader.R;
import com.velrotor.reader.fragments.dialogs.DateDialogFragment;
import com.velrotor.reader.listener.OnDateChosenListener;

import java.util.Calendar;

/**
 * Static factory only; the private constructor prevents instances.
 */
public class DateChooserFactory {

	private DateChooserFactory() {
	}

	private static final String TAG = DateChooserFactory.class.toString();

	/**
	 * @param useDateSlider
	 *            Whether to show the date slider instead of the standard date picker
	 * @param minDate
	 *            The smallest date that the user can choose
	 * @param maxDate
	 *            The largest date that the user can choose
	 * @param date
	 *            The default date to show
	 * @param onDatedChosenLister
	 *            The listener to call when the date is selected
	 */
	public static DialogFragment getDateChooser(final boolean useDateSlider, final Calendar minDate, final Calendar maxDate, final Calendar date,
			final OnDateChosenListener onDatedChosenLister) {
		// Both dialogs report the chosen date with a 1-based month, so the listener never needs to
		// know which one was shown.
		return useDateSlider ? createDateSliderDialog(minDate, maxDate, date, onDatedChosenLister) : createStandardDatePickerDialog(minDate, maxDate,
				date, onDatedChosenLister);
	}

	private static DialogFragment createDateSliderDialog(final Calendar minDate, final Calendar maxDate, final Calendar date,
			final OnDateChosenListener onDatedChosenLister) {

		DateSlider.OnDateSetListener onDateChangedListener = new DateSlider.OnDateSetListener() {

			@Override
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				int year = selectedDate.get(Calendar.YEAR);
				// Calendar months are 0-based. Adding one makes March (2) arrive as 3.
				int month = selectedDate.get(Calendar.MONTH) + 1;
				int day = selectedDate.get(Calendar.DAY_OF_MONTH);
				onDatedChosenLister.onDateChosen(year, month, day);
			}
		};

		DialogFragment dialogFragment = new DateSlider(R.layout.vertical_date_slider, onDateChangedListener, date, minDate, maxDate);
		return dialogFragment;
	}

	private static DialogFragment createStandardDatePickerDialog(final Calendar minDate, final Calendar maxDate, final Calendar date,
			final OnDateChosenListener onDatedChosenLister) {

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker also gives a 0-based month, so it is shifted the same way as in the
				// slider path.
				onDatedChosenLister.onDateChosen(year, monthOfYear + 1, dayOfMonth);
			}
		};

		// The fragment takes the Calendar month as it is, still 0-based.
		DateDialogFragment fragment = DateDialogFragment.newInstance(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		fragment.setOnDateChangedListener(onDateSetListener);
		fragment.setFirstAndLastDate(minDate, maxDate);
		return fragment;
	}
}
