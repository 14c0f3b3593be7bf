/*
 * A coroutine block that reports a failed download: it shows a short toast with the error string
 * and then turns the activity's spinner off.
 */
package com.velrotor.reader

import android.widget.Toast
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.CoroutineScope

internal class ShowDownloadErrorBlock(
    private val baseActivity: BaseActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(baseActivity, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading), Toast.LENGTH_SHORT).show()
        baseActivity.setSpinnerState(false)
    }
}
