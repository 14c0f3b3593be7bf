package com.velrotor.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Follows whether the app is in the foreground: observe a lifecycle that starts when the app's
 * first screen starts and stops when its last one stops.
 */
class ForegroundBackgroundListener : LifecycleObserver {

    /** Whether the app is in the foreground. */
    var isInForeground: Boolean = false
        /**
         * Only the lifecycle events change this, and it stays false until the first ON_START.
         */
        private set

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        isInForeground = true
    }

    /**
     * Reports the background only once the observed lifecycle stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        isInForeground = false
    }
}
