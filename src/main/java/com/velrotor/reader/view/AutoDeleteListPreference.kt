/*
 * A list preference for auto delete intervals. Every constructor runs the same setup, which sets
 * the title and dialog title from a string filled with the default publications term and sets the
 * default value from resources. show opens the dialog from code.
 */
package com.velrotor.reader.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.preference.ListPreference
import android.util.AttributeSet

import com.velrotor.reader.R
import com.velrotor.reader.utilities.android.ResourcesUtilities

/**
 * A dialog listing the various auto delete intervals.
 */
class AutoDeleteListPreference : ListPreference {
    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    private fun setup() {
        title = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.auto_delete_title)
        dialogTitle = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.auto_delete_title)
        // As with any Preference default, this value applies only while nothing has been saved for
        // the key.
        setDefaultValue(context.resources.getString(R.string.auto_delete_default_value))
    }

    fun show() {
        showDialog(null)
    }
}
