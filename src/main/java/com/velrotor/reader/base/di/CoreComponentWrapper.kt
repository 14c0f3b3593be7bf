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
        private var coreComponentWrapper: CoreComponentWrapper? = null

        fun getCoreComponent(app: Application): CoreComponent = getInstance(app).coreComponent!!

        fun getInstance(app: Application): CoreComponentWrapper {
            if (coreComponentWrapper == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (coreComponentWrapper == null) {
                        coreComponentWrapper = CoreComponentWrapper()
                        coreComponentWrapper?.initializeAppComponent(app)
                    }
                }
            }
            return coreComponentWrapper!!
        }
    }
}
