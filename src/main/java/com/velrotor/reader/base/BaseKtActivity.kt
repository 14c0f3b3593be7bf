package com.velrotor.reader.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.factory.ViewModelFactory
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/**
 * The new layer's activity: injected by its Dagger component before it is created, with the
 * resources, the view models and the audio player every screen shares.
 */
abstract class BaseKtActivity : RxAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var appResources: AppResources

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    /**
     * Keyed by class name, "/" and the id. These view models live only as long as this activity
     * instance and are detached in onDestroy.
     */
    private val uniqueViewModels = HashMap<String, ViewModel>()

    /**
     * This ensures a view model gets onAttach only once per activity instance, however often it is
     * looked up.
     */
    private val attachedViewModels = HashSet<ViewModel>()

    /** Has the screen's Dagger component inject it. */
    open fun injectDaggerComponent() {
    }

    /**
     * This injects before super.onCreate, which may restore fragments that use these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectDaggerComponent()
        super.onCreate(savedInstanceState)
    }

    /** The view model of this screen of the given class, shared with its fragments. */
    fun <T : ViewModel> getSharedViewModel(modelClass: Class<T>): T =
        ViewModelProvider(this, viewModelFactory).get(modelClass).also { attach(it) }

    /** A view model of the given class kept for one id (e.g. one card of a list). */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getUniqueViewModel(modelClass: Class<T>, id: String): T =
        uniqueViewModels.getOrPut(modelClass.name + "/" + id) { viewModelFactory.create(modelClass).also { attach(it) } } as T

    /** Gives a view model this screen's dialogs. */
    private fun attach(viewModel: ViewModel) {
        (viewModel as? BaseViewModel<*>)?.let { if (attachedViewModels.add(it)) it.onAttach(DialogHelper(this)) }
    }

    override fun onDestroy() {
        // Only the unique view models are detached here.
        uniqueViewModels.values.forEach { (it as? BaseViewModel<*>)?.onDetach() }
        uniqueViewModels.clear()
        super.onDestroy()
    }
}
