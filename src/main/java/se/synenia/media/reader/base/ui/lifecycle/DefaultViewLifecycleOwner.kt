/*
 * Derives a View's lifecycle from the lifecycle owner of its view tree, and holds it at CREATED or
 * below while the view is detached from its window. Parent lifecycle events and attach/detach
 * callbacks both call updateState on one DefaultViewLifecycle, and they share the
 * isAttachedToWindow flag. When the parent reaches DESTROYED, the owner unregisters from both
 * sources.
 */
package se.synenia.media.reader.base.ui.lifecycle

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import kotlinx.coroutines.CoroutineScope

internal class DefaultViewLifecycleOwner(
    private val view: View
) : ViewLifecycleOwner,
    LifecycleEventObserver,
    View.OnAttachStateChangeListener {

    /**
     * Construction throws IllegalStateException unless a ViewTreeLifecycleOwner can be found from
     * the view.
     */
    private val parentLifecycleOwner: LifecycleOwner =
        ViewTreeLifecycleOwner.get(view)
            ?: throw IllegalStateException("Please setViewTreeLifecycleOwner on the View")

    private var isAttachedToWindow = false

    private val _lifecycle = DefaultViewLifecycle(this)

    override fun getLifecycle(): ViewLifecycle = _lifecycle

    override fun getViewLifecycleScope(): CoroutineScope = _lifecycle.getViewLifecycleScope()

    init {
        parentLifecycleOwner.lifecycle.addObserver(this)
        view.addOnAttachStateChangeListener(this)

        // The view might already be attached
        if (view.isAttachedToWindow) {
            onViewAttachedToWindow(view)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Cap at CREATED while the view is not attached to the window
        var state = event.targetState
        // Example: a RESUMED parent gives CREATED while the view is detached. Once the view is
        // attached, the parent's state passes through unchanged.
        if (!isAttachedToWindow && state > Lifecycle.State.CREATED) {
            state = Lifecycle.State.CREATED
        }
        _lifecycle.updateState(state)

        if (event.targetState == Lifecycle.State.DESTROYED) {
            parentLifecycleOwner.lifecycle.removeObserver(this)
            view.removeOnAttachStateChangeListener(this)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        isAttachedToWindow = true
        // When attached, we should pick up the state since we might have missed
        // state changes when the View was not attached.
        val parentState = parentLifecycleOwner.lifecycle.currentState
        // Only states of STARTED or above are copied. Lower parent states were never capped, so
        // onStateChanged has already applied them.
        if (parentState.isAtLeast(Lifecycle.State.STARTED)) {
            _lifecycle.updateState(parentState)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        isAttachedToWindow = false
        if (_lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            _lifecycle.updateState(Lifecycle.State.CREATED)
        }
    }
}
