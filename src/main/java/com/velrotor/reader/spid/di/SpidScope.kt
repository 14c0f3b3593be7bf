package com.velrotor.reader.spid.di

import javax.inject.Scope

/** Lives as long as the SPiD sign-in screen's component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SpidScope
