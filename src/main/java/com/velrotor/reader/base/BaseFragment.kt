package com.velrotor.reader.base

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.trello.rxlifecycle3.components.support.RxFragment
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/**
 * The new layer's fragment: injected by its Dagger component when it is attached.
 */
abstract class BaseFragment : RxFragment() {

    /**
     * This is set by the screen's injector in onAttach. Reading it before then throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    /** Has the fragment's Dagger component inject it. */
    open fun injectDaggerComponent() {
    }

    /**
     * This injects before super.onAttach, so the fields are set for onCreate and every later
     * callback.
     */
    override fun onAttach(context: Context) {
        injectDaggerComponent()
        super.onAttach(context)
    }

    /** The view model of the hosting screen of the given class, shared with its other fragments. */
    fun <T : ViewModel> getSharedViewModel(modelClass: Class<T>): T =
        ViewModelProvider(requireActivity(), viewModelFactory).get(modelClass).also { viewModel ->
            (viewModel as? BaseViewModel<*>)?.let { if (it.dialogHelper?.activity !== requireActivity()) it.onAttach(DialogHelper(requireActivity())) }
        }
}
