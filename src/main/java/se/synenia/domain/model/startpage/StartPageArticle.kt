/*
 * Carries one start-page article's display data, with page, section, thumbnail and audio optional.
 */
package se.synenia.domain.model.startpage

import se.synenia.domain.model.ArticleAudioInfo
import se.synenia.domain.model.Media

data class StartPageArticle(
    val id: Long,
    val titleId: Int,
    val issueId: String,
    val headline: String,
    val excerpt: String,
    val pageNumber: Int?,
    val sectionName: String?,
    val thumbnail: Media?,
    val audio: ArticleAudioInfo?,
) {
    /**
     * Set once at construction from the immutable audio field.
     */
    val hasAudio = audio != null
}
