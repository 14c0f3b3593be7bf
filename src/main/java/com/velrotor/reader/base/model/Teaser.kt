package com.velrotor.reader.base.model

import android.content.Context
import com.velrotor.reader.Application
import com.velrotor.reader.model.content.Article
import com.velrotor.reader.model.content.Image
import java.io.Serializable

/**
 * An article of an issue as a kiosk card shows it (title, blurb, category, page, picture). Made from
 * the old layer's [Article] of the content XML ([from]).
 */
data class Teaser(
    val customer: String,
    val catalog: Int,
    val refID: String,
    val title: String?,
    val blurb: String?,
    val category: String?,
    val page: Int,
    val priority: Int,
    /** The publication date, yyyy-MM-dd. */
    val published: String?,
    val squareImages: List<Image>? = null,
    val landscapeImage: Image? = null,
    val portraitImage: Image? = null
) : Serializable {

    /** Same as [published]: the day the teaser belongs to. */
    val publishedDate: String?
        get() = published

    /** The picture the cards show: the square one first, then landscape, then portrait. */
    private val mainImage: Image?
        get() = squareImages?.firstOrNull() ?: landscapeImage ?: portraitImage

    val imageURL: String?
        get() = mainImage?.let { it.large ?: it.medium ?: it.small }

    val imageWidth: Int
        get() = mainImage?.width ?: 0

    val imageHeight: Int
        get() = mainImage?.height ?: 0

    fun hasImage(): Boolean = !imageURL.isNullOrEmpty()

    /** Whether the reader has opened the article (the article screens record it per catalog). */
    fun isRead(): Boolean {
        val preferences = Application.getAppContext()
            .getSharedPreferences(ARTICLE_PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getStringSet(catalog.toString(), null)?.contains(refID) == true
    }

    /** By page, then by priority (highest first). */
    class PageComparator : Comparator<Teaser> {
        override fun compare(t1: Teaser, t2: Teaser): Int =
            if (t1.page != t2.page) t1.page - t2.page else t2.priority - t1.priority
    }

    /** By priority, highest first. */
    class PriorityComparator : Comparator<Teaser> {
        override fun compare(t1: Teaser, t2: Teaser): Int = t2.priority - t1.priority
    }

    companion object {
        private const val serialVersionUID = 1L

        /** The preferences where ArticleStatusHelper records read articles (per catalog). */
        private const val ARTICLE_PREFERENCES = "article_preferences"

        /** A teaser of an old-layer article; category is its category's name (null when none). */
        @JvmStatic
        fun from(article: Article, customer: String, catalog: Int, published: String?, category: String?): Teaser =
            Teaser(
                customer = customer,
                catalog = catalog,
                refID = article.refID ?: "",
                title = article.title,
                blurb = article.blurb,
                category = category,
                page = article.page,
                priority = article.priority,
                published = published,
                squareImages = article.squareImages?.takeIf { it.isNotEmpty() },
                landscapeImage = article.landscapeImages?.firstOrNull(),
                portraitImage = article.portraitImages?.firstOrNull()
            )
    }
}
