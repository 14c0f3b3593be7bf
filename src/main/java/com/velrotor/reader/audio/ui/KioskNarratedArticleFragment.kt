/*
 * Shows a grid of narrated articles for one kiosk catalog and keeps each visible row's play, pause
 * and buffering indicators in step with the audio player. The arguments set in newInstance are
 * read in onCreateView. That method starts the fetch on a view model obtained through
 * getSharedViewModel and builds the adapter. onViewCreated then attaches the adapter, turns the
 * view model's article list into adapter items and subscribes to the player's state stream. Scroll
 * offsets go to the hosting context, which must implement the scrolled-listener interface; the
 * listener is added on start and removed on stop.
 */
package com.velrotor.reader.audio.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.extensions.setSpanCountOnRecyclerView
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import javax.inject.Inject

class KioskNarratedArticleFragment : BaseFragment(), NotifyKioskContent, KioskFragment, NarratedArticlesItemCallback {

    /**
     * Filled in by injectDaggerComponent. Its stateStream drives the row indicators set up in
     * onViewCreated.
     */
    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper
    /**
     * Looked up from the current view on every access, so it is null until a view exists and after
     * the view is gone.
     */
    private val recyclerView : RecyclerView?
        get() = view?.findViewById<View>(R.id.audio_grid_view) as? RecyclerView
    /**
     * Set from the host context in onAttach and cleared in onDetach, so scroll events outside that
     * window are dropped.
     */
    private var scrollListener: KioskFragment.OnScrolledListener? = null
    /**
     * A new listener is built on each onStart, and onStop removes the most recent one.
     */
    private var onScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Created on first access; onCreateView is the first use.
     */
    private val viewModel: KioskNarratedArticleViewModel by lazy {
        getSharedViewModel(KioskNarratedArticleViewModel::class.java)
    }

    private var adapter: NarratedArticlesGridAdapter? = null
    /**
     * Stays -1 when no position argument was given, and is passed unchanged to the host with every
     * scroll event.
     */
    private var positionInKiosk: Int = -1

    companion object {

        private const val CUSTOMER_KEY = "customer.kiosk.audio.fragment"
        private const val CATALOG_KEY = "catalog.kiosk.audio.fragment"
        private const val POSITION_KEY = "position.kiosk.audio.fragment"

        /**
         * Values travel in the arguments bundle, which Android restores when the fragment is
         * recreated, so onCreateView can read them again.
         */
        fun newInstance(customer: String, catalog: Int, positionInKiosk: Int) =
            KioskNarratedArticleFragment().apply {
                arguments = Bundle().apply {
                    putString(CUSTOMER_KEY, customer)
                    putInt(CATALOG_KEY, catalog)
                    putInt(POSITION_KEY, positionInKiosk)
                }
            }
    }

    private fun scrollToTop() {
        val rv = recyclerView
        // The isAdded check skips the scroll when the fragment is not attached to an activity.
        if (rv != null && isAdded) {
            rv.scrollToPosition(0)
            // Repeats the jump to position 0 after 100 ms on the same view.
            rv.postDelayed({ rv.scrollToPosition(0) }, 100)
        }
    }

    private fun setupOnScrollListener() {
        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // empty
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Nothing is reported until at least one child is laid out.
                val firstChild = recyclerView.getChildAt(0)
                firstChild?.let {
                    // The offset is the total vertical scroll so far, while dy is only the change
                    // since the previous callback.
                    val offset = recyclerView.computeVerticalScrollOffset()
                    scrollListener?.scrollContent(positionInKiosk, offset, dy)
                }
            }
        }
        // If no view exists yet, the listener is built but never added.
        recyclerView?.let {
            it.addOnScrollListener(onScrollListener!!)
        }
    }

    override fun notifyKioskFragmentReset() {
        scrollToTop()
    }

    override fun getTitle() = ""

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(
            requireActivity().application
        ).inject(this)
    }

    override fun notifyKioskFragmentSelected() {
        // empty
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface makes attach fail with a message that
            // names the context.
            scrollListener = context as KioskFragment.OnScrolledListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnScrolledListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val args = arguments
        if (args != null) {
            // Data is fetched only when both customer and catalog are present. The position is
            // optional and falls back to -1.
            if (args.containsKey(CUSTOMER_KEY)
                && args.containsKey(CATALOG_KEY)
            ) {
                val customerKey = args.getString(CUSTOMER_KEY, "")
                val catalog = args.getInt(CATALOG_KEY, -1)
                positionInKiosk = args.getInt(POSITION_KEY, -1)
                viewModel.fetchAudioTracksForCatalog(customerKey, catalog)
            } else {
                Logging.debug(this, "Arguments in KioskNarratedArticleFragment doesn't contain data")
            }
        }
        // Glide is bound to this fragment, and a fresh adapter is made each time a view is
        // created.
        val glide = Glide.with(this)
        adapter = NarratedArticlesGridAdapter(glide)
        // The state lookups in onViewCreated ask for ids built from each article's hashCode, so
        // they find rows only if the adapter reports those same ids.
        adapter!!.setHasStableIds(true)
        return inflater.inflate(R.layout.kiosk_narrated_article_fragment, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        scrollListener = null
    }

    override fun onPlayAllButtonClick() {
        // Plays every article the adapter currently holds, in list order. Nothing happens while
        // the adapter or its list is null.
        val list = adapter?.listOfItems?.map {
            it.narratedArticle
        }
        list?.let { viewModel.onPlayAllButtonClick(it) }
    }

    override fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModel.onPlayPauseAudioItemClicked(narratedArticle)
    }

    override fun onStart() {
        super.onStart()
        setupOnScrollListener()
    }

    override fun onStop() {
        super.onStop()
        // Removes the listener added in onStart, so a later onStart does not leave two listeners
        // reporting each scroll.
        if (onScrollListener != null) recyclerView?.removeOnScrollListener(onScrollListener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.adapter = adapter
        // Two columns on tablets, one otherwise.
        recyclerView?.setSpanCountOnRecyclerView(if (appResources.isTablet()) 2 else 1)
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed.
        // Each emission rebuilds every item with this fragment as its callback and replaces the
        // whole adapter list.
        viewModel.streamOfAdapterItems.observe(viewLifecycleOwner, Observer { list ->
            val listOfItems = list.mapTo(ArrayList<NarratedArticleItem>()) {
                NarratedArticleItem(
                    narratedArticle = it,
                    resources = appResources,
                    callback = this
                )
            }
            adapter?.submitList(listOfItems)
        })

        // Set the state for the play/pause icon and buffering progress bar
        audioPlayerHelper.stateStream
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<AudioPlayerHelper.AudioPlayerState> { state ->
                when (state) {
                    is AudioPlayerHelper.AudioPlayerState.Buffering -> {
                        // The subscriber runs on the main thread because of observeOn, so holders
                        // can be changed directly. Only rows that currently have a view holder are
                        // updated; with 20 items and 6 on screen, only those 6 change. Rebound
                        // rows get their state from the item itself.
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val holder = recyclerView?.findViewHolderForItemId(
                                narratedArticleItem.narratedArticle.hashCode()
                                    .toLong()
                            )
                            if (holder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                                // Exactly the row whose mediaId matches the state shows buffering,
                                // and every other visible row hides it. This clears a stale
                                // spinner when a different track starts buffering.
                                narratedArticleItem.toggleBufferVisibility(holder, isBuffering = state.mediaId == narratedArticleItem.narratedArticle.mediaId)
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Playing -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val holder = recyclerView?.findViewHolderForItemId(
                                narratedArticleItem.narratedArticle.hashCode()
                                    .toLong()
                            )
                            if (holder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                                // Marks the matching row as playing and all other visible rows as
                                // not playing, so switching tracks moves the icon.
                                narratedArticleItem.toggleIsPlaying(holder, isPlaying = state.mediaId == narratedArticleItem.narratedArticle.mediaId)
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Pause -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val holder = recyclerView?.findViewHolderForItemId(
                                narratedArticleItem.narratedArticle.hashCode()
                                    .toLong()
                            )
                            if (holder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                                // A pause carries no media id here, so every visible row is reset
                                // to not playing.
                                narratedArticleItem.toggleIsPlaying(holder, isPlaying = false)
                            }
                        }
                    }
                    is AudioPlayerHelper.AudioPlayerState.Idle -> {
                        adapter?.listOfItems?.forEach { narratedArticleItem ->
                            val holder = recyclerView?.findViewHolderForItemId(
                                narratedArticleItem.narratedArticle.hashCode()
                                    .toLong()
                            )
                            if (holder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                                // Idle is handled like pause: every visible row is reset to not
                                // playing.
                                narratedArticleItem.toggleIsPlaying(holder, isPlaying = false)
                            }
                        }
                    }
                }
            })
    }
}
