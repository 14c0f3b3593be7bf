/*
 * Bundles start page articles with the title, issue and publication date they belong to.
 */
package se.synenia.domain.model.startpage

import org.joda.time.LocalDate

data class ArticlesComponentData(
    val titleId: Int,
    val issueId: String,
    val issueName: String,
    val publicationDate: LocalDate,
    val articles: List<StartPageArticle>
)
