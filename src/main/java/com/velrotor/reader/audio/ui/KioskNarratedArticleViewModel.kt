/*
 * Loads a catalog's narrated articles for the kiosk grid and forwards play requests to the audio
 * player manager, with the front page as tracking source. The load runs on the io scheduler and
 * posts its result into streamOfAdapterItems, which the fragment observes. Both play calls
 * dereference dialogHelper with !!, so it has to be set before any click arrives.
 */
package com.velrotor.reader.audio.ui

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.exception.NoInternetException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException

class KioskNarratedArticleViewModel(
    private val audioRepository: AudioRepository,
    private val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<Any>() {

    /**
     * Holds no value until the first fetch posts one; each later fetch reaches observers as a new
     * list.
     */
    var streamOfAdapterItems = MutableLiveData<List<NarratedArticle>>()

    fun fetchAudioTracksForCatalog(customer: String, catalog: Int) {
        // postValue is used because the emission arrives on an io thread; the subscription is
        // handed to disposeOnDestroy so it ends with the view model.
        disposeOnDestroy(
            audioRepository
                .getTeasersWithNarratedArticles(customer, catalog)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    streamOfAdapterItems.postValue(it)
                })
        )
    }

    /**
     * Sends the whole list in one request; errors are logged, and a CancellationException, which
     * this code treats as a cancelled login, also gets a debug line.
     */
    fun onPlayAllButtonClick(listOfSongs: List<NarratedArticle>) {
        audioPlayerManager
            .playAllSongs(listOfSongs, AudioTrackingSource.FrontPage, dialogHelper!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {
                    Logging.error(this, "", it)
                    if (it is CancellationException) Logging.debug(this, "onPlayAllButtonClick: User canceled login")
                }
            )
    }

    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        audioPlayerManager
            .playAudioItem(narratedArticle, AudioTrackingSource.FrontPage, dialogHelper!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                {
                    // Only two failures get a reaction: a cancelled login is logged at debug
                    // level, and NoInternetException opens a dismissible network-error dialog,
                    // whose result is subscribed to so that it shows.
                    if (it is CancellationException) Logging.debug(
                        this,
                        "onPlayPauseAudioItemClicked: User canceled login"
                    )
                    else if (it is NoInternetException) dialogHelper?.showDismissibleDialog(
                        R.string.network_error,
                        R.string.no_network
                    )?.subscribe()
                }
            )
    }
}
