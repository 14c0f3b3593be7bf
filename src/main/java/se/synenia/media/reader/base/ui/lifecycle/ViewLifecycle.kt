/*
 * Lifecycle type that also requires implementations to expose a coroutine scope.
 */
package se.synenia.media.reader.base.ui.lifecycle

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

abstract class ViewLifecycle : Lifecycle() {
    abstract fun getViewLifecycleScope(): CoroutineScope
}
