package se.synenia.media.reader.audio

import unnamed.dw
import unnamed.pw
import unnamed.up5

/**
 * Snapshot of the player's playback status.
 */
data class PlaybackDetails(
    val state: pw,
    val duration: Long = 0,
    val audioItem: dw?,
    val mediaId: String,
    val position: Long,
    val playbackSpeed: Float,
    val lastPositionUpdateTime: Long,
) {

    fun isPlaying(): Boolean = state == pw.Playing

    fun isPlayingSame(issueId: String? = null, articleId: Long? = null): Boolean =
        audioItem is up5 && state == pw.Playing && isSameArticle(audioItem, issueId, articleId)

    fun isPausedSame(issueId: String? = null, articleId: Long? = null): Boolean =
        audioItem is up5 && state == pw.Paused && isSameArticle(audioItem, issueId, articleId)

    private fun isSameArticle(article: up5, issueId: String?, articleId: Long?) =
        article.t == issueId && articleId != null && article.G == articleId

}
