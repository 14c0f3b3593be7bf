/*
 * Declares an abstract module that inherits the core view-model module and adds nothing.
 */
package com.velrotor.reader.spid.di

import com.velrotor.reader.base.di.factory.CoreViewModelModule

abstract class SpidViewModelModule : CoreViewModelModule()
