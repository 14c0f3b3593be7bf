package se.synenia.media.reader.audio

/** An article of an issue, read aloud. */
data class ArticleAudioItem(
    val issueId: String,
    val articleId: Long,
) : AudioItem()
