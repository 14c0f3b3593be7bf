package com.velrotor.reader.mvvm.core.viewmodel

import androidx.lifecycle.ViewModel
import com.velrotor.reader.mvvm.core.DialogHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The new layer's view model: keeps the subscriptions it starts and disposes of them with the
 * screen or view they belong to, and shows dialogs through the [DialogHelper] of the screen that
 * currently hosts it.
 *
 * [T] is the kind of view the model serves (Any when it serves none in particular).
 */
abstract class BaseViewModel<T> : ViewModel() {

    /** The dialogs of the hosting screen; null while no screen is attached. */
    var dialogHelper: DialogHelper? = null

    /** The view currently bound, if the model has one. */
    var view: T? = null
        private set

    /**
     * Two lifetimes: the model's own, and that of the screen currently attached.
     */
    private val destroyDisposables = CompositeDisposable()
    private val detachDisposables = CompositeDisposable()

    /** Binds the model to a screen (its dialogs) and optionally a view. */
    open fun onAttach(dialogHelper: DialogHelper?, view: T? = null) {
        // Attaching again replaces the helper and the view. Subscriptions kept for an earlier
        // screen stay until onDetach.
        this.dialogHelper = dialogHelper
        this.view = view
    }

    /** Unbinds the screen: disposes of what was started for it. */
    open fun onDetach() {
        // Cleared, not disposed, so the composite still takes subscriptions for the next screen.
        detachDisposables.clear()
        dialogHelper = null
        view = null
    }

    /** Keeps [disposable] until the model is destroyed. */
    fun disposeOnDestroy(disposable: Disposable): Disposable {
        destroyDisposables.add(disposable)
        return disposable
    }

    /** Keeps [disposable] until the screen detaches (or the model is destroyed). */
    fun disposeOnDetach(disposable: Disposable): Disposable {
        detachDisposables.add(disposable)
        return disposable
    }

    override fun onCleared() {
        // Disposed for good: anything added afterwards is disposed at once.
        detachDisposables.dispose()
        destroyDisposables.dispose()
        dialogHelper = null
        view = null
        super.onCleared()
    }
}
