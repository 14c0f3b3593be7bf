/*
 * A suspend function object that, when invoked on any scope, shows a short network-error toast and
 * turns the activity's spinner off.
 */
package com.velrotor.reader

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ShowNetworkErrorBlock(
    private val baseActivity: BaseActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(baseActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
        baseActivity.setSpinnerState(false)
    }
}
