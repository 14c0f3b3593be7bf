/*
 * Lifecycle owner whose lifecycle is a ViewLifecycle and which also provides its coroutine scope.
 */
package se.synenia.media.reader.base.ui.lifecycle

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

interface ViewLifecycleOwner : LifecycleOwner {
    override fun getLifecycle(): ViewLifecycle
    fun getViewLifecycleScope(): CoroutineScope
}
