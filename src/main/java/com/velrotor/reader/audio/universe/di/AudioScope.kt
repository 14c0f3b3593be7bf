/*
 * Scope annotation on AudioComponent; bindings marked with it are kept once per component.
 */
package com.velrotor.reader.audio.universe.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AudioScope
