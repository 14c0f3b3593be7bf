/*
 * Wraps turning off the archive search activity's spinner as a suspend block taking a
 * CoroutineScope, so coroutine launchers can run it.
 */
package com.velrotor.reader

import kotlinx.coroutines.CoroutineScope

// Hides the archive search spinner.
internal class HideArchiveSearchSpinnerBlock(
    private val activity: ArchiveSearchActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.setSpinnerState(false)
    }
}
