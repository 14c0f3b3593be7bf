/*
 * Maps the raw pageFormatType id on an ArticleInfo to its PageFormatType constant, or to null when
 * the id matches neither known format.
 */
package se.synenia.media.reader.utils

import se.synenia.domain.model.ArticleInfo

object ArticleInfoUtil {
    fun ArticleInfo.determinePageFormatType(): ArticleInfo.PageFormatType? {
        return when (pageFormatType) {
            ArticleInfo.PageFormatType.PRENLY_DOCUMENT.id -> ArticleInfo.PageFormatType.PRENLY_DOCUMENT
            ArticleInfo.PageFormatType.MUSTACHE_TEMPLATE.id -> ArticleInfo.PageFormatType.MUSTACHE_TEMPLATE
            else -> null // Unknown format type
        }
    }
}
