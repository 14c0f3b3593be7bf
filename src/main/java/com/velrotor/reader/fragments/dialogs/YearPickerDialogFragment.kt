/*
 * Lets the user pick a year between the years of the minimum and maximum dates given through
 * setDates, using a NumberPicker inside an alert dialog. The bounds are saved with the instance
 * state and restored before the picker is set up. Pressing OK turns the chosen year into a date
 * and passes it to the target KioskGridFragment when its archive is enabled. onDateSet repeats the
 * range check and forwarding used for full dates.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.os.Bundle
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class YearPickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var yearPickerDialog: AlertDialog? = null
    private var calendar: Calendar = Calendar.getInstance()
    var mMinDate: Date? = null
    var mMaxDate: Date? = null
    private val RESTORE_MIN_DATE = "restore_min_date"
    private val RESTORE_MAX_DATE = "restore_max_date"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The layout's root view must be a NumberPicker, since the inflated result is cast to it.
        var numberPicker = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)?.let { (it as LayoutInflater).inflate(R.layout.archive_year_picker, null) } as NumberPicker

        if (savedInstanceState != null) {
            mMinDate = savedInstanceState.getSerializable(RESTORE_MIN_DATE) as Date
            mMaxDate = (savedInstanceState.getSerializable(RESTORE_MAX_DATE) as Date)
        }
        // Years are read in this fixed zone, so a bound close to midnight at a year's turn lands
        // in the year as seen there.
        calendar.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")

        // setDates must have been called, or the bounds restored, before the dialog is created;
        // the picker opens on the maximum year.
        calendar.time = mMaxDate!!
        numberPicker.setMaxValue(calendar[Calendar.YEAR])
        numberPicker.value = calendar.get(Calendar.YEAR)

        // calendar is left on the minimum date, which the OK handler below relies on.
        calendar.time = mMinDate!!
        numberPicker.minValue = calendar[Calendar.YEAR]
        yearPickerDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.choose_a_year)
                .setView(numberPicker)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface?, which: Int ->
                    if (numberPicker.value == calendar[Calendar.YEAR]) {
                        calendar.time = mMinDate
                    } else {
                        // Month 0 is January; this sets the year, January 1st, and hour, minute
                        // and second to 0.
                        calendar[numberPicker.value, 0, 1, 0, 0] = 0
                    }

                    val fragment = targetFragment
                    if (fragment is KioskGridFragment) {
                        val kioskFragment = fragment
                        if (kioskFragment.mArchiveEnable) {
                            kioskFragment.findProvisionalOnTheSelectedDate(calendar, false)
                        }
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int -> }
                .create()

        return yearPickerDialog!!
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Keeps the time of day already in calendar; the bounds are then compared in milliseconds.
        calendar[year, month] = dayOfMonth
        if ((mMaxDate!!.time < calendar.time.time ||
                mMinDate!!.time > calendar.time.time)) {
            Toast.makeText(context, R.string.unable_to_pick_date, Toast.LENGTH_LONG).show()
        } else {
            val fragment = targetFragment
            if (fragment is KioskGridFragment) {
                if (fragment.mArchiveEnable) {
                    fragment.findProvisionalOnTheSelectedDate(calendar, true)
                    fragment.mCalender[year, month] = dayOfMonth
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
