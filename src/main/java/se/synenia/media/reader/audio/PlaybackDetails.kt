/*
 * Holds a playback snapshot whose helpers check the play state and, for article items, whether a
 * given issue and article match.
 */
package se.synenia.media.reader.audio

/**
 * Snapshot of the player's playback status.
 */
data class PlaybackDetails(
    val state: PlaybackState,
    val duration: Long = 0,
    val audioItem: AudioItem?,
    val mediaId: String,
    val position: Long,
    val playbackSpeed: Float,
    val lastPositionUpdateTime: Long,
) {

    fun isPlaying(): Boolean = state == PlaybackState.Playing

    /**
     * True only while playing an ArticleAudioItem matching both ids, so the default null articleId
     * always yields false.
     */
    fun isPlayingSame(issueId: String? = null, articleId: Long? = null): Boolean =
        audioItem is ArticleAudioItem && state == PlaybackState.Playing && isSameArticle(audioItem, issueId, articleId)

    fun isPausedSame(issueId: String? = null, articleId: Long? = null): Boolean =
        audioItem is ArticleAudioItem && state == PlaybackState.Paused && isSameArticle(audioItem, issueId, articleId)

    /**
     * A null issueId matches only an item whose issueId is null, but articleId must be non-null
     * and equal.
     */
    private fun isSameArticle(article: ArticleAudioItem, issueId: String?, articleId: Long?) =
        article.issueId == issueId && articleId != null && article.articleId == articleId

}
