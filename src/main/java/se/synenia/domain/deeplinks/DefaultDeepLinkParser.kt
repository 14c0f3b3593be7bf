/*
 * Turns an incoming deep-link Uri into a Destination by comparing its path segments with a fixed
 * list of route patterns. parse tries each pattern in turn through uriMatcher. uriMatcher captures
 * the "{name}" segments into a Matcher. The closure for the matched route reads those captures
 * through the Matcher extension getters, which convert them to ints, slugs or an IssueIdentifier.
 * Every outcome is delivered as a Single: work runs on the io scheduler, results arrive on the
 * Android main thread, and failures collapse to Destination.Unknown.
 */
package se.synenia.domain.deeplinks

import android.net.Uri
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.annotation.Singleton
import se.synenia.domain.model.Destination
import se.synenia.domain.model.IssueIdentifier

@Singleton
class DefaultDeepLinkParser : DeepLinkParser {
    /**
     * These keys must equal the names written inside braces in parse's patterns, for example
     * "{title_id}", or the getters find nothing.
     */
    companion object {
        private const val TITLE_ID = "title_id"
        private const val ISSUE_UID = "issue_uid"
        private const val ARTICLE_ID = "article_id"
        private const val SECTION_ID = "section_id"
        private const val SPREAD_NUMBER = "spread_number"
        private const val PAGE_NUMBERS = "page_numbers"
        private const val CHANNEL_SLUG = "channel_slug"
        private const val EPISODE_SLUG = "episode_slug"
    }

    /**
     * Inline wrapper around the captured segment map; the route closures take it as their receiver
     * so the getters below can be called unqualified.
     */
    @JvmInline
    value class Matcher(val parameters: Map<String, String> = emptyMap())

    // Matches the path segments against the pattern: "{name}" captures a segment,
    // "*" accepts any segment, anything else must match literally.
    // Returns null when the path doesn't match, otherwise the result of r or Unknown.
    private fun uriMatcher(
        pattern: String,
        uri: Uri,
        r: Matcher.() -> Destination? = DefaultDeepLinkParserUriMatcherClosure,
    ): Destination? {
        /**
         * Path and pattern must have the same number of segments, so "user/my-content" only
         * matches a two-segment path.
         */
        val patternSegments = pattern.split("/")
        val segments = uri.pathSegments
        if (segments.size != patternSegments.size) return null

        /**
         * If a pattern repeated a placeholder name, the later segment would overwrite the earlier
         * one.
         */
        val matched = HashMap<String, String>()
        patternSegments.forEachIndexed { index, pat ->
            val seg = segments[index].trim()
            when {
                pat.startsWith("{") && pat.endsWith("}") -> {
                    matched[pat.substring(1, pat.length - 1)] = seg
                }

                pat == "*" -> {}

                pat == seg -> {}

                else -> return null
            }
        }
        /**
         * Once the shape matches, the result is never null, which stops parse's elvis chain even
         * when the parameters are invalid.
         */
        return Matcher(matched).r() ?: Destination.Unknown
    }

    /**
     * A non-numeric segment such as "abc" gives null, which the route closures turn into Unknown.
     */
    private fun Matcher.getTitleId() = parameters[TITLE_ID]?.toIntOrNull()

    /**
     * An empty captured segment counts as missing.
     */
    private fun Matcher.getIssueId() = parameters[ISSUE_UID]?.ifBlank { null }

    private fun Matcher.getArticleId() = parameters[ARTICLE_ID]?.toIntOrNull()

    private fun Matcher.getSectionId() = parameters[SECTION_ID]?.toIntOrNull()

    private fun Matcher.getSpreadNumber() = parameters[SPREAD_NUMBER]?.toIntOrNull()

    /**
     * Only the first number of a range is kept: "4-5" gives 4, "7" gives 7, and "-5" splits to an
     * empty first part and gives null.
     */
    private fun Matcher.getPageNumbers(): Int? {
        val pageNumbers = parameters[PAGE_NUMBERS]?.ifBlank { null } ?: return null
        return pageNumbers.split("-")[0].toIntOrNull()
    }

    private fun Matcher.getChannelSlug() = parameters[CHANNEL_SLUG]

    private fun Matcher.getEpisodeSlug() = parameters[EPISODE_SLUG]

    /**
     * Both parts are required; either one missing yields null rather than a partial identifier.
     */
    private fun Matcher.getIssueIdentifier(): IssueIdentifier? {
        val titleId = getTitleId() ?: return null
        val issueUid = getIssueId() ?: return null
        return IssueIdentifier(titleId, issueUid)
    }

    /**
     * Single.just holds the uri, but the mapping runs only on subscription, on an io thread.
     */
    override fun parse(uri: Uri): Single<Destination> =
        Single.just(uri)
            .map { u ->
                if (u.pathSegments.isEmpty()) {
                    // A Uri with no path, such as a bare host, opens Home instead of going through
                    // the patterns.
                    Destination.Home
                } else {
                    // The first pattern whose segment count and literals fit wins. A fitting route
                    // with bad values yields Unknown and does not fall through to later patterns.
                    uriMatcher("settings", u) { Destination.Settings }
                        ?: uriMatcher("search", u) { Destination.Search }
                        ?: uriMatcher("user/my-content", u) { Destination.MyContent }
                        ?: uriMatcher("titles", u) { Destination.Titles }
                        ?: uriMatcher("titles/preferred/choose", u) { Destination.ChooseTitle }
                        ?: uriMatcher("title/{title_slug}/{title_id}", u) {
                            // "title/news/42" gives Title(42), while "title/news/abc" fits the
                            // shape but gives Unknown.
                            getTitleId()?.let { Destination.Title(it) } ?: Destination.Unknown
                        }
                        ?: uriMatcher("podcasts", u) { Destination.Podcast }
                        ?: uriMatcher("podcasts/{channel_slug}/episodes", u) {
                            // The channel slug is passed through as captured, with no blank check.
                            getChannelSlug()?.let(Destination::PodcastChannel) ?: Destination.Unknown
                        }
                        ?: uriMatcher(
                            "podcasts/{channel_slug}/episodes/{episode_slug}",
                            u
                        ) {
                            val channelSlug = getChannelSlug()
                            val episodeSlug = getEpisodeSlug()
                            // Both captures exist whenever this shape matches, so the Unknown
                            // branch only guards the nullable map lookups.
                            if (channelSlug != null && episodeSlug != null) {
                                Destination.PodcastChannelEpisode(channelSlug, episodeSlug)
                            } else {
                                Destination.Unknown
                            }
                        }
                        ?: uriMatcher("p/{title_slug}/latest/{title_id}", u) {
                            getTitleId()?.let { Destination.LatestPublication(it) } ?: Destination.Unknown
                        }
                        ?: uriMatcher("p/{title_slug}/{issue_slug}/p/{title_id}/{issue_uid}", u) {
                            // "p/t/i/p/12/abc" gives Publication(IssueIdentifier(12, "abc")).
                            getIssueIdentifier()?.let(Destination::Publication) ?: Destination.Unknown
                        }
                        ?: uriMatcher(
                            "p/{title_slug}/{issue_slug}/a/{article_slug}/{title_id}/{issue_uid}/{article_id}",
                            u
                        ) {
                            val issueIdentifier = getIssueIdentifier()
                            val articleId = getArticleId()
                            if (issueIdentifier != null && articleId != null) {
                                Destination.Article(issueIdentifier, articleId)
                            } else {
                                Destination.Unknown
                            }
                        }
                        ?: uriMatcher(
                            "p/{title_slug}/{issue_slug}/s/{section_slug}/{title_id}/{issue_uid}/{section_id}",
                            u
                        ) {
                            val issueIdentifier = getIssueIdentifier()
                            val sectionId = getSectionId()
                            if (issueIdentifier != null && sectionId != null) {
                                Destination.SectionPage(issueIdentifier, sectionId)
                            } else {
                                Destination.Unknown
                            }
                        }
                        ?: uriMatcher(
                            "p/{title_slug}/{issue_slug}/r/{spread_number}/{page_numbers}/{title_id}/{issue_uid}",
                            u
                        ) {
                            val issueIdentifier = getIssueIdentifier()
                            val spreadNumber = getSpreadNumber()
                            val pageNumbers = getPageNumbers()
                            // "p/t/i/r/3/4-5/12/abc" gives ReplicaSpread with issue (12, "abc"),
                            // spread 3 and page 4.
                            if (issueIdentifier != null && spreadNumber != null && pageNumbers != null) {
                                Destination.ReplicaSpread(issueIdentifier, spreadNumber, pageNumbers)
                            } else {
                                Destination.Unknown
                            }
                        }
                        ?: uriMatcher("p/{title_slug}/{issue_slug}/o/{title_id}/{issue_uid}", u) {
                            // The single-letter segment after the issue slug ("p", "a", "s", "r",
                            // "o", "c") chooses among the publication routes.
                            this.getIssueIdentifier()?.let(Destination::ReplicaOverview) ?: Destination.Unknown
                        }
                        ?: uriMatcher("p/{title_slug}/{issue_slug}/c/{title_id}/{issue_uid}", u) {
                            getIssueIdentifier()?.let(Destination::CollectiveWork) ?: Destination.Unknown
                        }
                        ?: Destination.Unknown
                }
            }
            .onErrorReturnItem(Destination.Unknown)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
