/*
 * Builds a ViewModelFactory from a map that ties each ViewModel class to a provider of its
 * BaseViewModel. get() reads the map from the stored provider on every call and passes it through
 * newInstance, so each call returns a new factory. create wraps a map provider, and newInstance
 * builds a factory straight from a map already in hand.
 */
package com.velrotor.reader.base.di.factory;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider;

  public ViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  public static ViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider) {
    return new ViewModelFactory_Factory(creatorsProvider);
  }

  public static ViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>> creators) {
    return new ViewModelFactory(creators);
  }

  @Override
  public ViewModelFactory get() {
    return newInstance(creatorsProvider.get());
  }
}
