/*
 * Reports a failed download with a short toast and turns off the activity's spinner.
 */
package com.velrotor.reader

import android.widget.Toast
import com.velrotor.reader.utilities.android.ResourcesUtilities

suspend fun showDownloadError(baseActivity: BaseActivity){
    Toast.makeText(baseActivity, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading), Toast.LENGTH_SHORT).show()
    baseActivity.setSpinnerState(false)
}
