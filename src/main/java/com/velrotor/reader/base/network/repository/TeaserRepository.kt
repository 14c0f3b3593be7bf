package com.velrotor.reader.base.network.repository

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.model.content.parsers.CatalogXmlParser
import io.reactivex.Single
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * The teasers (article cards) of an issue: read from the content XML, which the content
 * server gives through [ContentApi.getContent] and the old layer's [CatalogXmlParser] reads.
 */
class TeaserRepository(
    private val contentApi: ContentApi,
    private val resources: AppResources,
    private val database: DatabaseHelper
) {

    /** The top-level articles as teasers, in the order of the content XML. */
    fun getTeasers(customer: String, catalog: Int): Single<List<Teaser>> =
        content(customer, catalog).map { parser ->
            val categories = parser.categories.orEmpty().associate { it.number to it.name }
            val published = parser.catalog?.published
            parser.articles.orEmpty()
                .filter { it.parentArticle <= 0 }
                .map { article ->
                    Teaser.from(article, customer, catalog, published, categories[article.categoryNumber])
                }
        }

    /**
     * The version of the articles on the server, asked when the local one is [localVersion];
     * the caller updates the issue when it is newer.
     */
    fun checkForTeaserUpdates(customer: String, catalog: Int, localVersion: Int): Single<Int> =
        content(customer, catalog).map { parser -> parser.catalog?.version ?: localVersion }

    private fun content(customer: String, catalog: Int): Single<CatalogXmlParser> =
        contentApi.getContent(customer, catalog, ReaderPreferenceUtilities.getPreferencesString("preference_unique_id"))
            .map { body -> parse(body) }

    private fun parse(body: ResponseBody): CatalogXmlParser {
        val parser = CatalogXmlParser()
        try {
            parser.parse(body.byteStream())
        } catch (e: XmlPullParserException) {
            throw IOException(e.message, e)
        } finally {
            body.close()
        }
        return parser
    }
}

/** The teasers' categories, each once, in the order they first occur; teasers without one are left out. */
fun getCategories(teasers: List<Teaser>): MutableList<String> =
    teasers.mapNotNull { it.category?.takeIf { category -> category.isNotBlank() } }.distinct().toMutableList()

/** The teasers of one category, in their order. */
fun getTeasersByCategory(teasers: List<Teaser>, category: String?): MutableList<Teaser> =
    teasers.filter { it.category == category }.toMutableList()
