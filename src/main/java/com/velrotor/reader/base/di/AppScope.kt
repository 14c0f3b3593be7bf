/*
 * Scope annotation on CoreComponent; bindings marked with it are kept once per component, and
 * CoreComponentWrapper keeps one component for the process.
 */
package com.velrotor.reader.base.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope
