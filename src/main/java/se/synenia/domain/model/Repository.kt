/*
 * Declares the data operations the app relies on: configuration, issues, articles, titles and
 * favorites, archive search, start-page components, podcasts, audio and user state. Calls come in
 * two styles. Blocking ones return DataResult or ApiEmptyResponse directly, while reactive ones
 * return an RxJava Observable or Completable that the caller subscribes to. postRequest and
 * postImmediateRequest accept Runnables. observeUserInfo emits UserWithLoginStatus values, and
 * notifyUserInfoChanged takes a user together with a login flag.
 */
package se.synenia.domain.model

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import org.joda.time.LocalDate
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.net.ApiEmptyResponse
import se.synenia.domain.model.net.DataResult
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.domain.model.startpage.ArticlesComponentData
import se.synenia.media.reader.api.rest.response.EmptyResponse

interface Repository {
    fun postRequest(r: Runnable)
    fun postImmediateRequest(r: Runnable)

    // Config
    fun requestAppConfiguration(forceFetch: Boolean): DataResult<AppConfig>
    /**
     * The return type is nullable, so callers must handle the case where no configuration is
     * stored locally.
     */
    fun locallyStoredAppConfiguration(): AppConfig?

    fun requestUserInfo(): ApiEmptyResponse
    fun requestTemplateInfo(identifier: IssueIdentifier, templateNames: List<String>, backgroundCall: Boolean): Observable<DataResult<List<TemplateInfo>>>
    fun requestArticle(issueId: String, articleIds: Collection<Int>, backgroundCall: Boolean): DataResult<List<Article>>
    fun requestArticleWithDocument(issueId: String, articleIds: Collection<Int>, backgroundCall: Boolean): DataResult<List<Article>>
    fun requestIssue(issueIdentifier: IssueIdentifier, backgroundCall: Boolean): DataResult<Issue>
    fun requestIssueMetadata(issueIdentifier: IssueIdentifier): Observable<DataResult<IssueMetaData>>
    fun requestSupportCode(deviceInfo: Map<String, Any>): DataResult<SupportCodeResponse>
    fun requestTitles(params: TitlesRequestParams): Observable<DataResult<List<Title>>>
    fun requestTitleGroups(titles: List<Title>?): DataResult<List<TitleGroup>>
    fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>>
    /**
     * Both the issue identifier and the previous bundle token are nullable, so a caller may pass
     * neither.
     */
    fun requestBundleToken(issueIdentifier: IssueIdentifier?, prevBundleToken: String?, backgroundCall: Boolean): DataResult<BundleResponse>
    fun checkAccess(issueId: String?): Observable<DataResult<EmptyResponse>>
    fun requestCustomStrings(): DataResult<String>
    /**
     * This overload takes a Firebase instance id and returns ApiEmptyResponse directly. The
     * overload below takes no id and returns a Completable instead.
     */
    fun sendReport(firebaseInstanceId: String): ApiEmptyResponse
    fun sendReport(): Completable
    fun authenticate(username: String, password: String, ask_polite: Boolean): ApiEmptyResponse
    fun shareArticle(issueId: String, articleId: Int): DataResult<String>
    fun shareSpread(spreadId: Int): DataResult<String>
    fun userTokenValid(): ApiEmptyResponse
    fun clearContextTokenData()
    fun transferFavorites(): Observable<DataResult<TransferredFavorites>>
    fun getTokenByAuthorizationCode(authorizationCode: String, redirectUri: String?): ApiEmptyResponse

    fun removeFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun addFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>
    fun requestLatestIssues(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>
    fun requestHistoricalIssues(titleId: Int, durations: List<Duration>, limit: Int): Observable<DataResult<List<IssueInfo>>>
    fun requestIssues(titleId: Int, issueIds: List<String>): Observable<DataResult<List<IssueInfo>>>
    fun requestCarouselIssues(titleIds: List<Int>?, numberOfDays: Int, startDay: Int, countIssuesPerTitle: Boolean): Observable<DataResult<List<IssueInfo>>>
    fun requestInterstitialAds(titleId: Int): Observable<DataResult<TitleInterstitialAd>>
    /**
     * limit and offset page through the results, and the nullable fromDate and toDate leave either
     * end of the date range open.
     */
    fun requestIssueCollection(titleIds: List<Int>, limit: Int, offset: Int, fromDate: LocalDate?, toDate: LocalDate?): Observable<DataResult<IssueCollectionResult>>
    fun searchArchiveItems(
        enabledTitles: List<Int>,
        queryText: String,
        limit: Int,
        offset: Int,
        fromDate: LocalDate?,
        toDate: LocalDate?,
    ): Observable<DataResult<ArchiveSearchResult>>

    fun logout(): Observable<DataResult<EmptyResponse>>

    fun getUserDataJwt(): Observable<DataResult<String>>

    fun getStartPageComponentArticles(componentId: Int): Observable<DataResult<ArticlesComponentData>>

    /**
     * Yields the start-page episode model, which toPodcastEpisode turns into a full PodcastEpisode
     * when one is needed.
     */
    fun getStartPagePodcastEpisodes(componentId: Int): Observable<DataResult<List<PodcastStartPageEpisode>>>

    /**
     * Unlike the Observable-based calls, this returns its ApiEmptyResponse directly to the caller.
     */
    fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse

    // Podcast
    fun getPodcasts(): Observable<DataResult<List<Podcast>>>
    fun getPodcast(podcastSlug: String): Observable<DataResult<Podcast>>
    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisode>>
    /**
     * By default this asks for the first 20 episodes. For example, offset 20 with the default
     * limit of 20 asks for episodes 21 to 40.
     */
    fun getPodcastEpisodes(podcastSlug: String, limit: Int = 20, offset: Int = 0):
            Observable<DataResult<List<PodcastEpisode>>>

    fun getArticleAudio(issueId: String, articleId: Int): Observable<DataResult<ArticleAudio>>
    fun getPodcastEpisodeAudio(
        podcastSlug: String,
        episodeSlug: String
    ): Observable<DataResult<PodcastEpisodeAudio>>

    /**
     * Emits values of the same shape that notifyUserInfoChanged receives: a user paired with a
     * login status.
     */
    fun observeUserInfo(): Observable<UserWithLoginStatus>
    fun notifyUserInfoChanged(user: User, isLoggedIn: Boolean)
}
