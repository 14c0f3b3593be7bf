package com.velrotor.reader.base.model

import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.model.content.Provisional
import com.velrotor.reader.utilities.DateHelper
import java.io.Serializable


/**
 * A kiosk answer: the issues ("provisionals") of one or more titles, newest first. The new layer's
 * form of the old [Provisional] list that [com.velrotor.reader.model.content.parsers.KioskContentParser]
 * reads; [from] joins the two.
 */
class ProvisionalKt(items: List<ProvisionalItem> = emptyList()) : Serializable {

    /** Mutable: the kiosk screens remove excluded items from it. */
    val provisionalItems: MutableList<ProvisionalItem> = ArrayList(items)

    /**
     * One issue of a title as the kiosk shows it. Equal when customer, catalog and versions are
     * equal; the flags set by the screens ([showNewBadge], [topStory], ...) are no part of it.
     */
    data class ProvisionalItem(
        val customer: String,
        val catalog: Int,
        val title: String,
        /** yyyy-MM-dd */
        val publicationDate: String,
        val folderId: Long,
        val frontPages: List<ProvisionalSectionFrontPage>,
        val spreadVersion: Int = 0,
        /** The version of the teasers/articles on the server; null when unknown. */
        val contentVersion: Int? = null,
        val edition: String = "",
        val pages: Int = 0,
        val width: Int = 0,
        val height: Int = 0,
        val isArchive: Boolean = false,
        /** Whether the item stands for a title (title picker) rather than one dated issue. */
        val isFromTitles: Boolean = false,
        /** Whether the server holds the articles (teasers can be shown). */
        val isArticlesImported: Boolean = true,
        /** Issues that this one replaces on the device once it is downloaded. */
        val replaceList: List<ProvisionalReplace>? = null
    ) : Serializable {

        var canThisReplaceAnExistingCatalog: Boolean = false

        var showNewBadge: Boolean = false

        @Transient
        var topStory: Teaser? = null

        /** The front page image with the most pixels of the first front page. */
        val largestFrontPage: ProvisionalImage?
            get() = frontPages.firstOrNull()?.findImageWithHighestResolution()

        val coverImageUrl: String?
            get() = largestFrontPage?.url

        /** The title without a date prefix or suffix. */
        val titleWithNoDate: String
            get() = title

        /** The publication date in the kiosk's date format. */
        val formattedPublicationDate: String
            get() = DateHelper.convertYYYYMMDD2Format(
                publicationDate,
                Application.getAppContext().getString(R.string.kiosk_date),
                Application.getAppContext().getString(R.string.custom_locale)
            )

        /** The old layer's form of this item (for the old download and reading path). */
        fun toProvisional(): Provisional {
            val oldFrontPages = frontPages.map { Provisional.FrontPage(it.pageNumber, it.findImageWithHighestResolution()?.url) }
            val provisional = Provisional(
                customer, title, "", publicationDate, catalog, pages, spreadVersion, width, height, 0,
                folderId.toString(), isArchive, edition, oldFrontPages
            )
            oldFrontPages.forEach { it.provisional = provisional }
            return provisional
        }

        override fun toString(): String = "ProvisionalItem($customer/$catalog, $publicationDate)"

        companion object {
            private const val serialVersionUID = 1L

            /** The new form of an old kiosk item. */
            @JvmStatic
            fun from(provisional: Provisional, fromTitles: Boolean = false): ProvisionalItem {
                val frontPages = provisional.frontPages.orEmpty().map {
                    ProvisionalSectionFrontPage(
                        it.page,
                        listOf(ProvisionalImage(it.url ?: "", provisional.width, provisional.height))
                    )
                }
                return ProvisionalItem(
                    customer = provisional.customer,
                    catalog = provisional.catalog,
                    title = provisional.title ?: "",
                    publicationDate = provisional.published ?: "",
                    folderId = provisional.folderId?.toLongOrNull() ?: 0L,
                    frontPages = frontPages,
                    spreadVersion = provisional.version,
                    contentVersion = provisional.version,
                    edition = provisional.edition ?: "",
                    pages = provisional.pages,
                    width = provisional.width,
                    height = provisional.height,
                    isArchive = provisional.isArchive,
                    isFromTitles = fromTitles
                )
            }
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        /** The new form of an old kiosk list. */
        @JvmStatic
        fun from(provisionals: List<Provisional>): ProvisionalKt =
            ProvisionalKt(provisionals.map { ProvisionalItem.from(it) })
    }
}

/** One picture of a front page, in one size. */
data class ProvisionalImage(val url: String, val width: Int, val height: Int) : Serializable

/** A section's front page: its page number and its picture in the sizes the server has. */
data class ProvisionalSectionFrontPage(
    val pageNumber: Int,
    val images: List<ProvisionalImage> = emptyList(),
    val name: String = ""
) : Serializable {
    fun findImageWithHighestResolution(): ProvisionalImage? = images.maxByOrNull { it.width.toLong() * it.height }
}

/** An issue that a newer one replaces on the device. */
data class ProvisionalReplace(val customer: String, val catalog: Int) : Serializable
