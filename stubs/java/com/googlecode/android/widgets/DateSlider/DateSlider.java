/*
 * Stand-in for DateSlider (com.googlecode.android.widgets.DateSlider), an old googlecode widget that no
 * package registry serves. Only what utilities/DateChooserFactory calls: a dialog to pick a date between
 * a first and a last one, here shown with the platform's date picker instead of sliding scales.
 */
package com.googlecode.android.widgets.DateSlider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/** A dialog that picks a date in [minDate, maxDate] and hands it to its {@link OnDateSetListener}. */
public class DateSlider extends DialogFragment {

    /** Told the chosen date. */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private final int layoutId;
    private final OnDateSetListener listener;
    private final Calendar date;
    private final Calendar minDate;
    private final Calendar maxDate;

    public DateSlider() {
        this(0, null, Calendar.getInstance(), null, null);
    }

    /**
     * @param layoutId the slider layout the original widget inflates (kept, not used by this stand-in)
     */
    public DateSlider(int layoutId, OnDateSetListener listener, Calendar date, Calendar minDate, Calendar maxDate) {
        this.layoutId = layoutId;
        this.listener = listener;
        this.date = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /** The date shown, moved into [minDate, maxDate]. */
    public Calendar getTime() {
        Calendar shown = (Calendar) date.clone();
        if (minDate != null && shown.before(minDate)) {
            shown = (Calendar) minDate.clone();
        }
        if (maxDate != null && shown.after(maxDate)) {
            shown = (Calendar) maxDate.clone();
        }
        return shown;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar shown = getTime();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            Calendar selected = Calendar.getInstance();
            selected.clear();
            selected.set(year, month, dayOfMonth);
            if (listener != null) {
                listener.onDateSet(DateSlider.this, selected);
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        return dialog;
    }
}
