package com.velrotor.reader.core.di.app

import javax.inject.Scope

/** The lifetime of the objects of [GenericComponent]: one per component, as long as the app runs. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class GenericScope
