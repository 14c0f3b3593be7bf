/*
 * Names every place the app can navigate to: argument-free destinations are singletons, while the
 * data classes carry the ids, slugs or issue identifiers that pick out the target, so destinations
 * with equal arguments compare equal.
 */
package se.synenia.domain.model

sealed interface Destination {

    /**
     * Unknown is the only member that implements Destination directly; every other member
     * implements a grouping interface.
     */
    data object Unknown : Destination

    data object Home : ScreenDestination

    data object ChooseTitle : ScreenDestination

    data object Titles : TabDestination

    data object Search : TabDestination

    data object MyContent : TabDestination

    data object Settings : TabDestination

    data object Podcast : TabDestination

    data class Title(val titleId: Int) : ScreenDestination

    data class Publication(val issueIdentifier: IssueIdentifier) : ReplicaDestination

    data class ReplicaOverview(val issueIdentifier: IssueIdentifier) : ReplicaDestination

    data class CollectiveWork(val issueIdentifier: IssueIdentifier) : ReplicaDestination

    /**
     * Unlike the other replica destinations, this one holds a title id rather than an
     * IssueIdentifier.
     */
    data class LatestPublication(val titleId: Int) : ReplicaDestination

    data class Article(
        val issueIdentifier: IssueIdentifier,
        val articleId: Int,
    ) : ReplicaDestination

    data class SectionPage(
        val issueIdentifier: IssueIdentifier,
        val sectionId: Int
    ) : ScreenDestination

    data class ReplicaSpread(
        val issueIdentifier: IssueIdentifier,
        val spreadNumber: Int,
        val pageNumbers: Int
    ) : ReplicaDestination

    data class PodcastChannel(val channelSlug: String) : ScreenDestination

    data class PodcastChannelEpisode(
        val channelSlug: String,
        val episodeSlug: String
    ) : ScreenDestination
}
