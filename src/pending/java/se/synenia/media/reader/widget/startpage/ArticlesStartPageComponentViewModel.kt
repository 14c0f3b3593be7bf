/*
 * Builds the state for a start-page component that lists articles, and handles the user's open,
 * play and queue actions on them. init combines each fetched article result with the player state
 * and the set of issues being opened, and writes a Success or Error state into uiState. Each
 * action reads the current uiState and acts only when it is a Success, whose map is keyed by
 * article id. Play and queue actions first get the article's issue through ensureIssue, which
 * wraps IssueSource around IssueDownloadService.fetchIssueLazily, and then pass the issue to
 * PlayerStateHolder. Each action keeps its own subscription field and disposes the previous one
 * first, and onCleared disposes all four.
 */
package se.synenia.media.reader.widget.startpage

import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.audio.isArticleInTheQueue
import se.synenia.media.reader.audio.isPlayingSame
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.media.reader.job.FetchIssueLazyJob
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.service.issuedownloadservice.OpeningIssue
import se.synenia.media.reader.utils.ConfigurationRepositoryFactory
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.startpage.ArticlesComponentData

import unnamed.Ar0
import unnamed.ConfigurationRepository
import unnamed.CurrentPlayerState
import unnamed.DE0
import unnamed.DF0
import unnamed.Fp0
import unnamed.Hh
import unnamed.IE0
import unnamed.Iz0
import unnamed.JE0
import unnamed.Nu1
import unnamed.RL
import unnamed.X41
import unnamed.Y61
import unnamed.bF0
import unnamed.bK0
import unnamed.dB
import unnamed.f10
import unnamed.hR
import unnamed.hq
import unnamed.jE0
import unnamed.m10
import unnamed.qE0
import unnamed.wF0
import unnamed.x51
import unnamed.y8

class ArticlesStartPageComponentViewModel : Nu1() {

    /**
     * Created on first use, which happens in init; its configurationUpdates stream is one of the
     * triggers for refetching the article data.
     */
    private val configRepository: ConfigurationRepository by lazy { ConfigurationRepositoryFactory.getRepo() }

    /**
     * The action methods read this value and do nothing beyond logging unless it currently holds a
     * Success.
     */
    private val uiState = Iz0<ArticlesStartPageComponentUiState>()

    private var articlesSubscription: RL? = null
    /**
     * The three action subscriptions are each disposed before a new request of the same kind
     * starts, so at most one play, one single-queue and one queue-all request run at a time.
     */
    private var playIssueSubscription: RL? = null
    private var queueArticleSubscription: RL? = null
    private var queueAllArticlesSubscription: RL? = null

    /**
     * The article data for componentId is fetched again whenever the trigger stream yields true.
     * The mapper receives an article data result, the player state and the set of opening issues,
     * and it rebuilds the whole item map from them.
     */
    fun init(componentId: Int) {
        articlesSubscription = jE0.e(
            jE0.g(jE0.k(true), DE0(configRepository.configurationUpdates, 5))
                .i { it }
                .s { RepositoryFactory.getRepo().fetchArticlesComponentData(componentId) },
            PlayerStateHolder.playerState,
            jE0.g(jE0.k(emptySet<OpeningIssue>()), IssueDownloadService.issueOpenInProgressFlow),
            m10<
                    DataResult<ArticlesComponentData>,
                    CurrentPlayerState,
                    Set<OpeningIssue>,
                    ArticlesStartPageComponentUiState
                    >
            { articlesComponentDataResult, playerState, issuesBeingOpen ->

                if (articlesComponentDataResult.indicatesSuccess()) {
                    // associateBy keys the items by article id, so if two articles share an id,
                    // only the last one is kept in the map.
                    val articleItemData = articlesComponentDataResult.data.articles.map { article ->
                        val identifier = IssueIdentifier(article.titleId, article.issueId)
                        // One identifier built from titleId and issueId is used for the thumbnail
                        // and for the playing check. A null sectionName becomes an empty string,
                        // and the playing, queued and being-opened flags are worked out from the
                        // other two inputs.
                        ArticlesStartPageComponentAdapter.ArticleItemData(
                            article.id,
                            identifier,
                            article.sectionName ?: "",
                            article.pageNumber,
                            article.audio?.duration,
                            article.headline,
                            article.excerpt,
                            IssueMediaThumbnail(identifier, article.thumbnail),
                            article.hasAudio,
                            playerState.isPlayingSame(identifier.issueId, article.id),
                            playerState.queue.isArticleInTheQueue(article.issueId, article.id),
                            isArticleBeingOpen(article.id.toInt(), issuesBeingOpen),
                            false
                        )
                    }.associateBy { it.articleId }
                    // Each rebuild creates a fresh Success, so loading or queue-all flags set
                    // earlier by the action methods through copy are replaced by the values built
                    // here.
                    ArticlesStartPageComponentUiState.Success(articleItemData, false)
                } else {
                    // Any unsuccessful result replaces the list with Error, and every action then
                    // only logs until a successful result arrives.
                    ArticlesStartPageComponentUiState.Error
                }
            }
        )
            .m(y8.a())
            .p(dB<ArticlesStartPageComponentUiState> { uiState.value = it }, bK0.f)
    }

    /**
     * Disposing here stops the callbacks from writing to uiState after the view model is cleared,
     * and the safe calls skip fields that were never set.
     */
    override fun onCleared() {
        super.onCleared()
        articlesSubscription?.dispose()
        articlesSubscription = null
        playIssueSubscription?.dispose()
        playIssueSubscription = null
        queueArticleSubscription?.dispose()
        queueArticleSubscription = null
        queueAllArticlesSubscription?.dispose()
        queueAllArticlesSubscription = null
    }

    /**
     * This does not touch uiState. The being-opened flag for the article comes back through
     * issueOpenInProgressFlow, which init feeds into the rebuild.
     */
    fun openArticleClicked(issueIdentifier: IssueIdentifier, articleId: Long) {
        IssueDownloadService.forIssue(issueIdentifier)
            .setArticleId(articleId.toInt())
            .open()

    }

    /**
     * Both prepares the issue if needed (downloads), and then starts listening on audio.
     */
    fun playArticleClicked(articleId: Long) {
        // The snapshot is taken once, and the loading flag is first set on this value.
        val savedValue = uiState.value

        if (savedValue is ArticlesStartPageComponentUiState.Success) {
            val articleItemData = savedValue.articleItemData[articleId]

            // An id that is not in the current map is logged and ignored.
            if (articleItemData == null) {
                Y61.t()
                return
            }

            val issueIdentifier = articleItemData.issueIdentifier

            // The item is marked as loading before either branch runs, so the pause path sets the
            // flag as well.
            updateArticleAudioLoadingState(savedValue, articleId, true)

            // Cancels an earlier play request, so only the most recently tapped article goes on to
            // start playback.
            playIssueSubscription?.dispose()
            // isPlaying was worked out from the player state at the last rebuild, so tapping a
            // playing article pauses it instead of restarting it.
            if (articleItemData.isPlaying) {
                PlayerStateHolder.pause()
            } else {
                playIssueSubscription =
                    ensureIssue(issueIdentifier)
                        .m(y8.a())
                        .p(
                            dB<IssueOpeningStatus> { issueOpenStatus ->
                                when (issueOpenStatus) {
                                    is IssueOpeningStatus.Success -> {
                                        // The article is looked up in the fetched issue by its Int
                                        // id, and an id that is not found is only logged.
                                        val issue = issueOpenStatus.issue
                                        val articleInfo = issue.getArticleInfo(articleId.toInt())
                                        if (articleInfo == null) {
                                            Y61.n()
                                        } else {
                                            PlayerStateHolder.startOrResume(
                                                issue,
                                                articleInfo.getId(),
                                                articleInfo.getHeadline(),
                                                null
                                            )
                                        }
                                    }

                                    // Restarted puts the loading flag back on the current state,
                                    // not on the snapshot, because uiState may have been rebuilt
                                    // since the tap.
                                    IssueOpeningStatus.Restarted -> {
                                        uiState.value.successOrNull()?.let {
                                            updateArticleAudioLoadingState(
                                                it,
                                                articleId,
                                                true
                                            )
                                        }
                                    }

                                    // Error clears the loading flag on the current state, so the
                                    // item stops showing progress for this attempt.
                                    IssueOpeningStatus.Error -> {
                                        uiState.value.successOrNull()?.let {
                                            updateArticleAudioLoadingState(
                                                it,
                                                articleId,
                                                false
                                            )
                                        }
                                    }
                                }
                            },
                            dB<Throwable> { throwable ->
                                Y61.f(
                                    throwable,
                                    "getting issue failed for playing. Means the issue download failed."
                                )
                            }
                        )
            }
        } else {
            Y61.t()
        }
    }

    /**
     * Groups every listed article by issue id, so each issue is fetched once and all its articles
     * are queued together. For example, articles A1 and A2 in issue X and B1 in issue Y form
     * groups X:[A1, A2] and Y:[B1]; X is fetched and A1 and A2 are queued, then Y is handled the
     * same way.
     */
    fun queueAllArticles() {
        val savedValue = uiState.value
        if (savedValue is ArticlesStartPageComponentUiState.Success) {
            queueAllArticlesSubscription?.dispose()
            // The in-progress flag is written first, so the item map read just below comes from
            // this same copied state.
            uiState.value = savedValue.copy(queueAllInProgress = true)
            val articleItemData =
                uiState.value.successOrNull()?.articleItemData?.values
                    ?.groupBy { it.issueIdentifier.issueId }
                    ?.entries
                    ?: emptyList()
            val articleGroups: jE0<Map.Entry<String?, List<ArticlesStartPageComponentAdapter.ArticleItemData>>> =
                hq(articleItemData, 4)
            // groupBy never makes an empty group, so the first item always supplies the group's
            // issue identifier. On Success, each article whose info is found is added to the queue
            // in list order, and articles without info are skipped silently.
            val issueFlowMapper =
                f10<
                        Map.Entry<String?, List<ArticlesStartPageComponentAdapter.ArticleItemData>>,
                        wF0<IssueOpeningStatus>
                        >
                { groupedArticleItemData ->
                    ensureIssue(groupedArticleItemData.value.get(0).issueIdentifier)
                        .l { issueOpening ->
                            if (issueOpening is IssueOpeningStatus.Success) {
                                for (articleItem in groupedArticleItemData.value) {
                                    val articleInfo = issueOpening.issue.getArticleInfo(articleItem.articleId.toInt())
                                    if (articleInfo != null) {
                                        PlayerStateHolder.addToQueue(
                                            issueOpening.issue,
                                            articleInfo.getId(),
                                            articleInfo.getHeadline()
                                        )
                                    }
                                }
                            }
                            // The status is passed on unchanged, so the stream downstream still
                            // sees Restarted and Error values.
                            issueOpening
                        }
                }
            // Issues are opened one after another, in the order of the groups.
            Fp0.Y0(2, "bufferSize")
            // When the groups are an X41, its single value is mapped directly, and a null value
            // gives JE0.j, so no issue is fetched.
            val issueFlows = if (articleGroups is X41<*>) {
                val singleGroup = articleGroups.get()
                if (singleGroup == null) JE0.j else Hh(3, singleGroup, issueFlowMapper)
            } else {
                qE0(articleGroups, issueFlowMapper, 2, hR.IMMEDIATE)
            }
            val queuedIssues = issueFlows
                .m(y8.a())
                .h({ }, bK0.e, bK0.d)
            Fp0.Y0(16, "capacityHint")
            queueAllArticlesSubscription =
                DF0(queuedIssues)
                    .c({ },
                        dB<Throwable> {
                            // On error, the in-progress flag is cleared on the snapshot taken when
                            // the call began, and the failure is logged.
                            uiState.value = savedValue.copy(queueAllInProgress = false)
                            Y61.o()
                        })


        }
    }

    /**
     * Toggles the article's place in the audio queue: an article already queued is removed, and
     * any other article is fetched and added.
     */
    fun queueArticleClicked(articleId: Long) {
        val savedValue = uiState.value
        if (savedValue is ArticlesStartPageComponentUiState.Success) {
            val articleItemData = savedValue.articleItemData[articleId]

            if (articleItemData == null) {
                Y61.t()
                return
            }

            val issueIdentifier = articleItemData.issueIdentifier

            queueArticleSubscription?.dispose()
            // The check uses the live player queue, not the item's queued flag, and both calls
            // require the issue id to be non-null.
            if (PlayerStateHolder.isArticleInAudioQueue(articleItemData.articleId, articleItemData.issueIdentifier.issueId!!)) {
                PlayerStateHolder.removeItemFromQueueByArticleId(articleItemData.articleId, articleItemData.issueIdentifier.issueId!!)
            } else {
                // Only Success is handled here. Restarted and Error are ignored, and no loading
                // flag is set for queueing.
                queueArticleSubscription =
                    ensureIssue(issueIdentifier)
                        .m(y8.a())
                        .p(
                            dB<IssueOpeningStatus> { issueOpening ->
                                if (issueOpening is IssueOpeningStatus.Success) {
                                    val issue = issueOpening.issue
                                    val articleInfo = issue.getArticleInfo(articleId.toInt())
                                    if (articleInfo != null) {
                                        PlayerStateHolder.addToQueue(
                                            issue,
                                            articleInfo.getId(),
                                            articleInfo.getHeadline()
                                        )
                                    } else {
                                        Y61.n()
                                    }
                                }
                            },
                            dB<Throwable> { throwable ->
                                Y61.f(
                                    throwable,
                                    "getting issue failed for queueing. Means the issue download failed."
                                )
                            }
                        )
            }
        } else {
            Y61.t()
        }
    }

    /**
     * Returns the same holder that init and the action methods write to.
     */
    fun uiState(): Ar0<ArticlesStartPageComponentUiState> {
        return uiState
    }

    /**
     * Narrows a state that may be null to a Success, or gives null for Error and for an unset
     * value.
     */
    private fun ArticlesStartPageComponentUiState?.successOrNull(): ArticlesStartPageComponentUiState.Success? =
        if (this is ArticlesStartPageComponentUiState.Success) {
            this
        } else {
            null
        }

    /**
     * Writes only when the flag actually changes, so repeated calls with the same value emit no
     * new state. The map is copied before the change, so the map inside state is left as it was.
     */
    private fun updateArticleAudioLoadingState(
        state: ArticlesStartPageComponentUiState.Success,
        articleId: Long,
        isAudioLoading: Boolean
    ) {
        if (state.articleItemData.containsKey(articleId)) {
            val articleItemData = state.articleItemData[articleId]
            if (articleItemData?.isAudioLoading != isAudioLoading) {
                articleItemData?.copy(isAudioLoading = isAudioLoading)?.let { updatedItemData ->
                    val updatedArticleItemData = state.articleItemData.toMutableMap()
                    updatedArticleItemData[articleId] = updatedItemData
                    uiState.value = state.copy(articleItemData = updatedArticleItemData)
                }
            }
        }
    }

    /**
     * Matches on article id alone: an opening issue in any issue whose article id equals id marks
     * this item as being opened.
     */
    private fun isArticleBeingOpen(id: Int, issuesCurrentlyBeingOpen: Set<OpeningIssue>): Boolean =
        issuesCurrentlyBeingOpen.any { it.articleId == id }

    /**
     * Each call creates a new IssueSource, so every request starts its own fetch for the
     * identifier.
     */
    private fun ensureIssue(issueIdentifier: IssueIdentifier): jE0<IssueOpeningStatus> {
        return hq(IssueSource(issueIdentifier), 1)
            .r(x51.b)
    }

    /**
     * Turns the fetch-job callbacks into a stream of statuses. subscribe stores the emitter and
     * starts the fetch. restart emits Restarted and fetches again. onIssueReady emits Success and
     * completes, while onFail emits Error and does not complete.
     */
    class IssueSource(private val issueIdentifier: IssueIdentifier) : bF0<IssueOpeningStatus>,
        FetchIssueLazyJob.Callback {
        /**
         * Stays null until subscribe is called, so any callback that arrives before then is
         * dropped by the safe calls.
         */
        private var emitter: IE0<IssueOpeningStatus>? = null

        override fun subscribe(emitter: IE0<IssueOpeningStatus>) {
            this.emitter = emitter
            fetchIssue()
        }

        override fun restart() {
            emitter?.onNext(IssueOpeningStatus.Restarted)
            fetchIssue()
        }

        override fun onIssueReady(issue: Issue) {
            emitter?.onNext(IssueOpeningStatus.Success(issue)) // Propagate the result to the Observer
            emitter?.onComplete() // When the Observable on the emitter side is done, use onComplete to notify the Observer.
        }

        override fun onFail() {
            emitter?.onNext(IssueOpeningStatus.Error)
        }

        private fun fetchIssue() {
            IssueDownloadService.fetchIssueLazily(issueIdentifier, this)
        }
    }

    /**
     * Only Success carries an issue, and callers check for it before using issue data.
     */
    sealed class IssueOpeningStatus {
        data class Success(val issue: Issue) : IssueOpeningStatus()
        object Restarted : IssueOpeningStatus()
        object Error : IssueOpeningStatus()
    }
}
