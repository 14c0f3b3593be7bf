/*
 * Nav drawer entry that opens another app by its application id and then records a screen view for
 * tracking.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet

import com.velrotor.reader.utilities.TrackingUtilities
import com.velrotor.areader.utilities.ApplicationUtility

/**
 * A navigation item that can start an external app.
 */
open class NavDrawerItemAppLink : NavDrawerItemLayout {

    var applicationId: String? = null

    var tracking: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    public override fun startActivity() {
        // With no application id set, nothing opens and nothing is tracked.
        applicationId?.let { appId ->
            ApplicationUtility.openExternalApplication(mActivity, appId)
            trackScreen()
        }
    }

    fun trackScreen() {
        // Uses the tracking name first and falls back to the title only if it is non-empty, so
        // with neither nothing is recorded.
        val screenName = tracking ?: if (mTitle?.isNotEmpty() == true) mTitle else null
        screenName?.let { TrackingUtilities.trackScreenOpening(it) }
    }
}
