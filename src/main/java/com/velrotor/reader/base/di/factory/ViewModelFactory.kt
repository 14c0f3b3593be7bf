/*
 * Creates view models from a map of class to provider. It tries an exact key lookup first, then
 * the first registered class that is a subtype of the requested one, and returns a new instance
 * from that provider.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import javax.inject.Provider

class ViewModelFactory(private var creators: MutableMap<Class<out ViewModel>, Provider<BaseViewModel<*>>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<BaseViewModel<*>>? = creators[modelClass]
        if (creator == null) {
            for ((key, value) in creators) {
                // For example, asking for BaseViewModel matches whichever registered subclass the
                // map yields first.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        // With no match at all it throws, so every view model requested through this factory must
        // be bound into the map.
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            return creator.get() as T
        } catch (e: Exception) {
            // Any exception from the provider is rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }

    }
}
