/*
 * Audio for an article: content hash, size, duration in seconds, and URL.
 */
package se.synenia.domain.model

data class ArticleAudio(
    val hash: String,
    val fileSize: Int,
    val duration: Int,
    val url: String
)
