/*
 * Lazily builds one GenericComponent per process and holds it, wiring it to the CoreComponent that
 * CoreComponentWrapper returns for the same application.
 */
package com.velrotor.reader.core.di.app

import android.app.Application

import com.velrotor.reader.base.di.CoreComponentWrapper

class GenericComponentWrapper private constructor() {

    private var genericComponent: GenericComponent? = null

    private fun initializeAppComponent(app: Application) {
        genericComponent = DaggerGenericComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(app))
            .build()
    }

    companion object {
        private var genericComponentWrapper: GenericComponentWrapper? = null

        /**
         * Double-checked creation: the unlocked read serves later calls, and the locked path
         * checks again before creating. Only the first call's app is used; later app arguments are
         * ignored.
         */
        fun getInstance(app: Application) = genericComponentWrapper ?: synchronized(GenericComponentWrapper::class) {
            genericComponentWrapper ?: GenericComponentWrapper().also { genericComponentWrapper = it }.apply { initializeAppComponent(app) }
        }.let { genericComponentWrapper!! }

        /**
         * Goes through getInstance, so the first call here also builds the component.
         */
        fun getGenericComponent(app: Application) = getInstance(app).genericComponent!!
    }
}
