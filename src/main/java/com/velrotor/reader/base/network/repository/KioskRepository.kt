package com.velrotor.reader.base.network.repository

import android.content.Context
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.TitleItem
import com.velrotor.reader.base.model.TitlesKt
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.model.content.Provisional
import com.velrotor.reader.model.content.parsers.KioskContentParser
import com.velrotor.reader.utilities.StringHelper
import io.reactivex.Single
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The kiosk's issues ("provisionals") of the configured titles: a thin adapter that asks the
 * content server through [ContentApi] and reads the answers with the old layer's parsers
 * ([KioskContentParser] for the kiosk XML, [Provisional] for an issue's JSON).
 *
 * A title is "customer" or "customer/folder" (the app configuration's "titles").
 */
class KioskRepository(
    private val contentApi: ContentApi,
    private val databaseHelper: DatabaseHelper,
    private val teaserRepository: TeaserRepository,
    private val appResources: AppResources
) {

    private val context: Context
        get() = appResources.context

    /** The newest issues of the app's own title (customer prefix and folder), for the auto download. */
    fun getProvisionals(): Single<ProvisionalKt> {
        // A missing prefix or folder becomes "". The title is then just the customer, or an empty
        // customer.
        val customer = StringHelper.getCustomerPrefix() ?: ""
        val folder = StringHelper.getFolderId(context) ?: ""
        val title = if (folder.isEmpty()) customer else "$customer/$folder"
        // "tomorrow" includes an issue already published for the next day, as well as today's.
        return getProvisionals(arrayOf(title), "tomorrow", DEFAULT_COUNT)
    }

    /** The issues of the titles on the date and before it (date: yyyy-MM-dd, "today", "tomorrow"), newest first. */
    fun getProvisionals(titles: Array<String>, date: String, count: Int): Single<ProvisionalKt> =
        getProvisionals(titles, date, count, "", 0)

    /**
     * The issues of the titles from the date in a direction ([com.velrotor.reader.base.network.ApiDateDirections.direction]:
     * "past" it and before, "future" it and after), newest first; the server skips offset (the issues of
     * that date the list already holds) of them.
     */
    fun getProvisionals(titles: Array<String>, date: String, count: Int, direction: String, offset: Int): Single<ProvisionalKt> {
        // A count of zero or less sends no rows limit, so the server's default applies, and the
        // result is not cut.
        val rows = if (count > 0) count else null
        // offset is sent only with a direction; with bias "" it is left out.
        val answers = titles.map { title -> kiosk(title, date, direction, rows, offset.takeIf { direction.isNotEmpty() }) }
        // Answers an empty list here, because Single.zip over no sources does not emit a list.
        if (answers.isEmpty()) {
            return Single.just(ProvisionalKt())
        }
        // One failing title fails the whole answer. The same issue reached through two titles is
        // kept once, and the merge is cut back to count. For example, 3 titles with count 14 give
        // up to 42 items and 14 are kept.
        return Single.zip(answers) { lists ->
            @Suppress("UNCHECKED_CAST")
            val items = lists.flatMap { it as List<ProvisionalItem> }
                .distinctBy { it.customer to it.catalog }
                .sortedByDescending { it.publicationDate }
            ProvisionalKt(if (count > 0) items.take(count) else items)
        }
    }

    /** Issues related to the titles by tags (see the seven-argument form). */
    fun getRelated(titles: Array<String>, tags: String?, matchTags: String?, tagsMode: String?): Single<ProvisionalKt> =
        getRelated(titles, arrayOf(), tags, matchTags, tagsMode, 0, null)

    fun getRelated(
        titles: Array<String>, excludes: Array<String>, tags: String?, matchTags: String?, tagsMode: String?, limit: Int
    ): Single<ProvisionalKt> = getRelated(titles, excludes, tags, matchTags, tagsMode, limit, null)

    /**
     * Issues related to the titles, without the excluded ones ("customer/catalog"), at most limit
     * (0: the default count). The content server keeps no tags, so the related issues are the
     * titles' newest issues; tags, matchTags, tagsMode and dates are sent on when a server has them.
     */
    fun getRelated(
        titles: Array<String>,
        excludes: Array<String>,
        tags: String?,
        matchTags: String?,
        tagsMode: String?,
        limit: Int,
        dates: String?
    ): Single<ProvisionalKt> {
        // Asks for count plus the number of excludes, so up to count issues remain after
        // filtering. For example, limit 5 with 2 excludes asks for 7.
        val count = if (limit > 0) limit else DEFAULT_COUNT
        val excluded = excludes.toSet()
        return getProvisionals(titles, "tomorrow", count + excluded.size).map { answer ->
            ProvisionalKt(answer.provisionalItems.filter { "${it.customer}/${it.catalog}" !in excluded }.take(count))
        }
    }

    /** The demo issues of a title ("customer" or "customer/folder"); empty when it has none. */
    fun getDemoProvisional(title: String): Single<ProvisionalKt> =
        contentApi.getDemo(customerOf(title)).map { body ->
            val items = JSONObject(body.use { it.string() }).optJSONArray("items")
            // A missing "items" array or a non-object entry gives no issues instead of an error.
            val provisionals = (0 until (items?.length() ?: 0)).mapNotNull { items?.optJSONObject(it) }.map { Provisional(it) }
            ProvisionalKt.from(provisionals)
        }

    /** One issue; an empty answer when the server does not have it. */
    fun getSingleProvisional(customer: String, catalog: Int): Single<ProvisionalKt> =
        contentApi.getItem(customer, catalog)
            .map { body -> ProvisionalKt.from(listOf(Provisional(JSONObject(body.use { it.string() })))) }
            .onErrorResumeNext { error: Throwable ->
                if (error is HttpException && error.code() == 404) Single.just(ProvisionalKt()) else Single.error(error)
            }

    /** The titles of the title picker, each with its newest issue. */
    fun getTitles(titles: List<String>): Single<TitlesKt> {
        // Same reason as in getProvisionals: zip over no sources emits no list.
        if (titles.isEmpty()) {
            return Single.just(TitlesKt())
        }
        val answers = titles.map { title ->
            kiosk(title, "tomorrow", "", 1).map { items ->
                TitleItem(title, items.firstOrNull()?.copy(isFromTitles = true))
            }
        }
        return Single.zip(answers) { items -> TitlesKt(items.map { it as TitleItem }) }
    }

    /** The kiosk list of one title. */
    private fun kiosk(title: String, date: String, bias: String, rows: Int?, offset: Int? = null): Single<List<ProvisionalItem>> {
        // The saved login goes with each kiosk request as query parameters. An unset value is sent
        // as "".
        val credentials = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
        return contentApi.getKiosk(
            customer = customerOf(title),
            folder = folderOf(title),
            date = date,
            bias = bias,
            rows = rows,
            offset = offset,
            udid = ReaderPreferenceUtilities.getPreferencesString("preference_unique_id"),
            email = credentials.getString("user_email", ""),
            password = credentials.getString("user_password", ""),
            subscription = credentials.getString("user_subscription_number", "")
        ).map { body -> parseKiosk(body) }
    }

    private fun parseKiosk(body: ResponseBody): List<ProvisionalItem> =
        body.use { KioskContentParser(it.byteStream(), context).provisionals.map { p -> ProvisionalItem.from(p) } }

    companion object {
        private const val DEFAULT_COUNT = 14
        private const val USER_PREFERENCES = "user_preferences"

        /** The customer of a title "customer[/folder]". */
        @JvmStatic
        fun customerOf(title: String): String = title.substringBefore('/').trim()

        /** The folder of a title "customer/folder"; "" (any) without one. */
        @JvmStatic
        fun folderOf(title: String): String = if ('/' in title) title.substringAfter('/').trim() else ""
    }
}
