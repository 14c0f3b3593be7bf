/*
 * Resolves the item to show for a ShowInterstitialAd action. It searches the page-mode items for
 * the interstitial matching the issue, page number and ad id, and falls back to the issue's first
 * page item. The issue data is read from initialState, while the search uses the state returned by
 * impl.getLoadedValueOrNull(process). Missing issue data or an empty pageItems list raises through
 * the NullableRaise.
 */
package se.synenia.media.reader.replica.screens.state

import arrow.core.raise.NullableRaise
import arrow.core.recover
import arrow.core.toOption
import kotlinx.coroutines.CoroutineScope
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import se.synenia.media.reader.replica.screens.InterstitialItem
import se.synenia.media.reader.replica.screens.ReplicaItem

internal class ReplicaScreenActionProcessorImplProcessNavigatePageItemClosure16x1(
    private val thisNullable: NullableRaise,
    private val initialState: ReplicaScreenState.Loaded,
    private val action: ReplicaScreenAction.ShowInterstitialAd,
    private val impl: ReplicaScreenActionProcessorImpl,
    private val process: SimpleSyntax<ReplicaScreenState, ReplicaScreenSideEffect>,
) : suspend (CoroutineScope) -> ReplicaItem {
    override suspend fun invoke(scope: CoroutineScope): ReplicaItem {
        val issueData = thisNullable.ensureNotNull(initialState.getIssueData(action.issueId))
        val loadedState = impl.getLoadedValueOrNull(process)!!
        // Falls back to the first page item of the issue when the interstitial is not among the loaded items
        return with(thisNullable) {
            loadedState.replicaItems(ReplicaScreenMode.Page)
                .firstOrNull {
                    // All three keys must match, so an interstitial on the same page with another
                    // ad id is skipped.
                    it is InterstitialItem &&
                        it.issueId == action.issueId &&
                        it.pageNumber == action.pageNumber &&
                        it.adToShowOnPage.id == action.interstitialAdId
                }
                .toOption()
                .recover { issueData.pageItems.getOrNull(0).toOption().bind() }
                .bind()
        }
    }
}
