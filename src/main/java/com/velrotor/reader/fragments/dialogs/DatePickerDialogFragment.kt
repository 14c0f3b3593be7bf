/*
 * Shows a system date picker that opens on the current date and is limited to optional minimum and
 * maximum dates given through setDates. The bounds are saved in onSaveInstanceState and read back
 * in onCreateDialog when the dialog is recreated. A picked date is checked against the bounds
 * again in onDateSet: a date outside them shows a toast, and one inside is forwarded to the target
 * KioskGridFragment when its archive is enabled.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

import java.util.Calendar
import java.util.Date

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Created with the fragment, so it holds the current date and time of day; the dialog opens on
     * this day and onDateSet writes the pick into it.
     */
    private val calendar: Calendar = Calendar.getInstance()
    var mMinDate: Date? = null
    var mMaxDate: Date? = null
    var datePickerDialog: DatePickerDialog? = null
    private val RESTORE_MIN_DATE = "restore_min_date"
    private val RESTORE_MAX_DATE = "restore_max_date"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calendar months are zero-based, which is the form DatePickerDialog expects, so the
        // values pass straight through.
        datePickerDialog = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { view: DatePicker, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth) }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        if (savedInstanceState != null) {
            mMinDate = savedInstanceState.getSerializable(RESTORE_MIN_DATE) as Date
            mMaxDate = (savedInstanceState.getSerializable(RESTORE_MAX_DATE) as Date)
        }
        // Each bound is applied only when set, so without setDates the picker has no limit on that
        // side.
        if (mMinDate != null) {
            val datePicker = datePickerDialog!!.datePicker
            datePicker.minDate = mMinDate!!.time
        }
        if (mMaxDate != null) {
            val datePicker = datePickerDialog!!.datePicker
            datePicker.maxDate = mMaxDate!!.time
        }
        return datePickerDialog!!
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Sets year, month and day while keeping the time of day already held by calendar.
        calendar[year, month] = dayOfMonth
        // Both bounds must be set before a date is picked; the comparison is in milliseconds,
        // including that kept time of day.
        if ((mMaxDate!!.time < calendar.time.time ||
                mMinDate!!.time > calendar.time.time)) {
            Toast.makeText(context, R.string.unable_to_pick_date, Toast.LENGTH_LONG).show()
        } else {
            val fragment = targetFragment
            if (fragment is KioskGridFragment) {
                val kioskFragment = fragment
                if (kioskFragment.mArchiveEnable) {
                    kioskFragment.findProvisionalOnTheSelectedDate(calendar, true)
                    kioskFragment.mCalender[year, month] = dayOfMonth
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(RESTORE_MIN_DATE, mMinDate)
        outState.putSerializable(RESTORE_MAX_DATE, mMaxDate)
    }

    fun setDates(minDate: Date, maxDate: Date) {
        mMinDate = minDate
        mMaxDate = maxDate
    }
}
