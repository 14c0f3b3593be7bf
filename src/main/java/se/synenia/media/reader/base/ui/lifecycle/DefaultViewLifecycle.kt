/*
 * Lifecycle backed by a LifecycleRegistry whose state is set from outside through updateState,
 * rather than by observing the owner's events.
 */
package se.synenia.media.reader.base.ui.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope

internal class DefaultViewLifecycle(
    lifecycleOwner: LifecycleOwner
) : ViewLifecycle() {
    private val registry = LifecycleRegistry(lifecycleOwner)

    override fun addObserver(observer: LifecycleObserver) {
        registry.addObserver(observer)
    }

    override fun getCurrentState(): State = registry.currentState

    /**
     * The scope comes from the registry, so it is cancelled once updateState moves the state to
     * DESTROYED.
     */
    override fun getViewLifecycleScope(): CoroutineScope = registry.coroutineScope

    override fun removeObserver(observer: LifecycleObserver) {
        registry.removeObserver(observer)
    }

    fun updateState(state: Lifecycle.State) {
        registry.currentState = state
    }
}
