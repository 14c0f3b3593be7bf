/*
 * Binds ViewModelFactory as the ViewModelProvider.Factory that CoreComponent hands out.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelFactoryModule {
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
