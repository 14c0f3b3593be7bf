package com.velrotor.reader.base

import android.content.Context
import com.velrotor.reader.Application
import com.velrotor.reader.utilities.android.VolatileResources

/**
 * The application context and its resources for code that is not injected (adapters, receivers,
 * card helpers): `ContextHolder.instance.appResources`.
 */
class ContextHolder private constructor(val context: Context) {

    /** The app's overridable resources. */
    val vlResources: VolatileResources = Application.getVR()

    /** The new layer's resources facade over [vlResources]. */
    @JvmField
    val appResources: AppResources = AppResources(context, vlResources)

    companion object {
        // Volatile, so a holder written by one thread is seen by readers that skip the lock.
        @Volatile
        private var holder: ContextHolder? = null

        /** The holder of the running application, made on first use. */
        val instance: ContextHolder
            get() {
                val context = Application.getAppContext()
                val current = holder
                // Compared by identity: a holder made for another application context object is
                // not reused but made anew.
                if (current != null && current.context === context) {
                    return current
                }
                // Building is locked so that only one holder is made at a time.
                return synchronized(this) {
                    ContextHolder(context).also { holder = it }
                }
            }
    }
}
