/*
 * Checks whether a catalog's teasers have a newer server version and, if so, refreshes the locally
 * stored catalog. checkForUpdates reads the local teaser version from the database and compares it
 * with the provisional item's content version. Only when the remote version is higher does it ask
 * the teaser repository. On a newer version, a fully downloaded catalog has its content deleted,
 * its XML downloaded again and the article cache cleared. The Single emits a bit mask: 2 means the
 * teaser data changed and 0 means nothing changed.
 */
package com.velrotor.reader.model.network

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.model.content.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Single

class UpdateTeasersAndCatalogTask(
    private val provisional: ProvisionalItem,
    private val teaserRepository: TeaserRepository
) {

    /**
     * Resolved on first use, so building the task does not touch the database.
     */
    private val db: DatabaseHelper by lazy { DatabaseHelper.getDatabaseHelper() }

    /**
     * Blank pages are pruned only when every catalog file is present, and a log line is written
     * only when deletePotentialBlankPages returns true.
     */
    private fun deletePotentialBlankPages(catalog: Catalog) {
        if (catalog.checkAllFilesExist() && catalog.deletePotentialBlankPages()) {
            Logging.debug(this, "Some blank pages removed")
        }
    }

    /**
     * Order matters: stored content is removed before the XML download refills it, and the article
     * cache is cleared last so no stale article data stays held.
     */
    private fun updateCatalog(catalog: Catalog) {
        // delete catalog content
        DatabaseHelper.getDatabaseHelper().deleteCatalogContent(catalog)

        DownloadManager().downloadXml(catalog)
        // clear data for cache holder
        ArticleDataHolder.getInstance().clear()
    }


    fun checkForUpdates(): Single<Int> {

        var dataMask = 0
        val customer = provisional.customer
        val catalogId = provisional.catalog
        val localTeaserVersion = db.getArticleTeaserVersion(customer, catalogId)
        // Zero means no local teaser version exists, so nothing can be compared and the mask stays
        // 0.
        if (localTeaserVersion == 0) {
            // no local teaser version yet
            return Single.just(dataMask)
        }

        // Example: with local version 5, a content version of null or 5 returns 0 without a
        // request, while 7 goes on to ask the repository.
        if (provisional.contentVersion.let { it == null || it <= localTeaserVersion }) {
            // remote version is unknown, the same or older - no use asking for changes
            return Single.just(dataMask)
        }

        Logging.debug(this, "UpdateTeasersTask, catalog=$catalogId")
        try {
            // This blocks the calling thread for two seconds before the Single is built.
            Thread.sleep(2000)

            return teaserRepository.checkForTeaserUpdates(
                customer,
                catalogId,
                localTeaserVersion
            ).map { newTeaserVersion ->
                when {
                    // Example: local 5, repository answers 6, so the catalog is refreshed and the
                    // mask becomes 2; an answer of 5 or less leaves it at 0.
                    newTeaserVersion > localTeaserVersion -> {

                        // do we have a catalog object
                        val catalog = db.getCatalog(customer, catalogId)
                        // If no catalog is stored, nothing is refreshed, but bit 2 is still set
                        // below.
                        if (catalog != null) {
                            // yes, we have a catalog object

                            if (catalog.partialContent == AbstractCatalogData.PartialContent.Full) {

                                // was the file fully downloaded, ie only update if was fully down loaded before
                                if (provisional.spreadVersion > catalog.spreadVersion) {
                                    // Blank pages are pruned only when the provisional spread
                                    // version is newer than the stored catalog's.
                                    deletePotentialBlankPages(catalog)
                                }

                                updateCatalog(catalog)
                            }
                        }

                        // Mark that data has changed
                        Logging.debug(this, "Teaser data updated from $localTeaserVersion to $newTeaserVersion")
                        // dataMask is the local var captured by the map lambda, so the value
                        // emitted below includes this bit.
                        dataMask = dataMask or 2
                    }
                    else -> {
                        Logging.debug(this, "No new teasers, version=$localTeaserVersion")
                    }
                }

                dataMask

            }

        } catch (e: Exception) {
            // Only failures thrown while the Single is being built reach this catch; errors inside
            // map travel down the Single's own error path.
            Logging.log(e, UpdateTeasersAndCatalogTask::class.java)
            return Single.error(e)
        }

    }

}
