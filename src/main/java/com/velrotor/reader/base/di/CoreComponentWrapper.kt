/*
 * Holds the single CoreComponent for the process, built lazily on first request with
 * double-checked locking.
 */
package com.velrotor.reader.base.di

import android.app.Application

class CoreComponentWrapper private constructor() {
    private var coreComponent: CoreComponent? = null


    private fun initializeAppComponent(app: Application) {
        this.coreComponent = DaggerCoreComponent.builder()
                .application(app)
                .build()
    }

    companion object {
        @Volatile
        private var coreComponentWrapper: CoreComponentWrapper? = null

        /**
         * Only the first caller's Application builds the graph; later arguments are ignored.
         */
        fun getCoreComponent(app: Application): CoreComponent = getInstance(app).coreComponent!!

        fun getInstance(app: Application): CoreComponentWrapper {
            if (coreComponentWrapper == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (coreComponentWrapper == null) {
                        val wrapper = CoreComponentWrapper()
                        wrapper.initializeAppComponent(app)
                        // Assigned only after the component is built, so a thread that skips the
                        // lock never sees a wrapper with a null component.
                        coreComponentWrapper = wrapper
                    }
                }
            }
            return coreComponentWrapper!!
        }
    }
}
