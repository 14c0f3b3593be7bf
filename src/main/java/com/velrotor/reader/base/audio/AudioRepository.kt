package com.velrotor.reader.base.audio

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.podcastTimeFormatterFromFeed
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Single
import java.io.InputStream
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZonedDateTime
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The audio the app offers: the podcasts of a feed on the content server (read, stored in
 * [PodcastDaoHelper] and served from there when the server cannot be reached), their episodes, and
 * the narrated articles of an issue.
 */
class AudioRepository(
    private val database: DatabaseHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val appResources: AppResources,
    private val teaserRepository: TeaserRepository,
    private val cacheApi: CacheApi,
    private val audioPreferences: AudioPreferences
) {

    /**
     * The podcasts of the feed [directory]/[filename] (podcast RSS: one podcast per `<channel>`),
     * with their episodes newest first. Without an answer from the server, the podcasts stored from
     * the last reading of that feed; the error when there are none.
     */
    fun getPodcasts(directory: String, filename: String): Single<List<Podcast>> =
        cacheApi.getPodcastFeed(directory, filename)
            .map { body -> body.use { parsePodcastFeed(it.byteStream(), directory, filename) } }
            .map { podcastDaoHelper.savePodcasts(directory, filename, it) }
            .onErrorResumeNext { error: Throwable ->
                val stored = podcastDaoHelper.getPodcasts(directory, filename)
                // Without stored podcasts the original error goes on to the subscriber.
                if (stored.isEmpty()) {
                    Single.error(error)
                } else {
                    Logging.error(this, "Could not read podcast feed $directory/$filename; using the stored one", error)
                    Single.just(stored)
                }
            }

    fun getPodcastForId(podcastId: Long): Podcast? = podcastDaoHelper.getPodcast(podcastId)

    /** The stored audio item [mediaId] (a podcast episode) with its last playback position. */
    fun getAudioItemForMediaId(mediaId: String): AudioItem? = podcastDaoHelper.getEpisode(mediaId)

    /** Keeps where the player stopped in [audioItem]. */
    fun saveLastKnownPosition(audioItem: AudioItem, positionInMillis: Long) {
        // Positions are kept by mediaId alone.
        podcastDaoHelper.saveLastKnownPosition(audioItem.mediaId, positionInMillis)
    }

    /**
     * The narrated articles of the issue [customer]/[catalog]: its teasers that come with a reading.
     * The content server lists an issue's readings as podcast RSS at `narrated/<customer>/<catalog>.xml`
     * (an item's guid is the article's refid); the teasers give title, category, page and picture.
     * An issue without readings (or an unreachable list) has none.
     */
    fun getTeasersWithNarratedArticles(customer: String, catalog: Int): Single<List<NarratedArticle>> =
        cacheApi.getPodcastFeed("$NARRATED_DIRECTORY/$customer", "$catalog.xml")
            .map { body -> body.use { parsePodcastFeed(it.byteStream(), NARRATED_DIRECTORY, "$catalog.xml") } }
            .map { podcasts -> podcasts.flatMap { it.episodes } }
            .zipWith(teaserRepository.getTeasers(customer, catalog)) { readings, teasers ->
                teasers.mapNotNull { teaser ->
                    readings.firstOrNull { it.mediaId == teaser.refID }?.let { reading ->
                        NarratedArticle(
                            mediaId = "$customer/$catalog/${teaser.refID}",
                            title = teaser.title ?: reading.title,
                            author = reading.author,
                            category = teaser.category,
                            page = teaser.page,
                            imageUrl = teaser.imageURL,
                            audioUrl = reading.audioUrl,
                            duration = reading.duration,
                            durationUnit = reading.durationUnit,
                            lastKnowPositionInMillis = podcastDaoHelper.getLastKnownPosition("$customer/$catalog/${teaser.refID}"),
                            customer = customer,
                            catalog = catalog
                        )
                    }
                }
            }
            .onErrorReturn { error ->
                Logging.debug(this, "No narrated articles for $customer/$catalog: ${error.message}")
                // Any failure of the list or the teasers (zipWith needs both) gives an empty list.
                // Teasers without a reading are left out and the rest keep the teasers' order. The
                // article's mediaId is not the reading's guid: customer "abc", catalog 12, refID
                // "r7" give "abc/12/r7".
                emptyList()
            }

    companion object {

        /** Where the content server keeps the issues' lists of narrated articles. */
        const val NARRATED_DIRECTORY = "narrated"

        /**
         * Reads podcast RSS: per `<channel>` its title, description, itunes:author and image; per
         * `<item>` its guid, title, description, pubDate ([podcastTimeFormatterFromFeed]), audio
         * enclosure, itunes:duration ([[h:]m:]s) and itunes:author/image (the channel's when it has
         * none). Items without a guid use their enclosure url as id; items without a date are left
         * out. Ids are 0 until stored.
         */
        @JvmStatic
        fun parsePodcastFeed(input: InputStream, directory: String, filename: String): List<Podcast> {
            // The factory's parser is not namespace-aware by default, so names keep their prefix,
            // as in "itunes:duration".
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // A null encoding lets the parser take the encoding from the document.
            parser.setInput(input, null)
            val podcasts = ArrayList<Podcast>()
            var channel: ChannelBuilder? = null
            var item: ItemBuilder? = null
            val text = StringBuilder()
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        // Text is reset at every start tag, so an end tag sees only the text after
                        // the last start tag, not its parent's.
                        text.setLength(0)
                        when (parser.name) {
                            "channel" -> channel = ChannelBuilder()
                            "item" -> item = ItemBuilder()
                            "enclosure" -> item?.audioUrl = parser.getAttributeValue(null, "url")
                            "itunes:image" -> {
                                val href = parser.getAttributeValue(null, "href")
                                // Inside an item the image is the item's; otherwise the channel's.
                                // It is set without checking, while a channel's <url> is set only
                                // when none is set, so itunes:image wins in either order.
                                if (item != null) item.imageUrl = href else channel?.imageUrl = href
                            }
                        }
                    }
                    // Text that arrives in several events is joined until the end tag.
                    XmlPullParser.TEXT, XmlPullParser.CDSECT -> text.append(parser.text)
                    XmlPullParser.END_TAG -> {
                        val value = text.toString().trim()
                        val currentItem = item
                        val currentChannel = channel
                        when {
                            // An item outside a channel is dropped.
                            parser.name == "item" && currentItem != null -> {
                                currentChannel?.items?.add(currentItem)
                                item = null
                            }
                            // A channel without a title gives no podcast.
                            parser.name == "channel" && currentChannel != null -> {
                                currentChannel.build(directory, filename)?.let { podcasts.add(it) }
                                channel = null
                            }
                            // Tags inside an item go to the item alone, so an item's title never
                            // reaches the channel.
                            currentItem != null -> when (parser.name) {
                                "guid" -> currentItem.guid = value
                                "title" -> currentItem.title = value
                                "description" -> currentItem.description = value
                                "pubDate" -> currentItem.pubDate = value
                                "itunes:duration" -> currentItem.duration = parseDuration(value)
                                "itunes:author" -> currentItem.author = value
                            }
                            // Only the first channel title is kept, so a later <image><title> does
                            // not replace it.
                            currentChannel != null -> when (parser.name) {
                                "title" -> if (currentChannel.title == null) currentChannel.title = value
                                "description" -> currentChannel.description = value
                                "itunes:author" -> currentChannel.author = value
                                "url" -> if (currentChannel.imageUrl == null) currentChannel.imageUrl = value
                            }
                        }
                        text.setLength(0)
                    }
                }
                event = parser.next()
            }
            return podcasts
        }

        /** itunes:duration "h:mm:ss", "mm:ss" or seconds, in seconds; 0 when unreadable. */
        @JvmStatic
        fun parseDuration(value: String): Long =
            value.split(":").fold(0L) { seconds, part ->
                val number = part.trim().toDoubleOrNull() ?: return 0L
                // Each part moves the total up one unit of 60. Example: "1:02:03" gives
                // (1*60+2)*60+3 = 3723; "12.5" gives 12. An unreadable part returns 0 from
                // parseDuration itself.
                seconds * 60 + number.toLong()
            }

        private class ChannelBuilder {
            var title: String? = null
            var description: String? = null
            var author: String? = null
            var imageUrl: String? = null
            val items = ArrayList<ItemBuilder>()

            fun build(directory: String, filename: String): Podcast? {
                val podcastTitle = title ?: return null
                // Items without an id or a readable date are dropped; the rest are sorted newest
                // first.
                val episodes = items.mapNotNull { it.build(this) }.sortedByDescending { it.date }
                // The id is 0 until the podcast is stored.
                return Podcast(0L, directory, filename, podcastTitle, description, author, imageUrl, episodes)
            }
        }

        private class ItemBuilder {
            var guid: String? = null
            var title: String? = null
            var description: String? = null
            var pubDate: String? = null
            var audioUrl: String? = null
            var imageUrl: String? = null
            var author: String? = null
            var duration: Long = 0L

            fun build(channel: ChannelBuilder): PodcastEpisode? {
                // A blank guid falls back to the enclosure url; with neither, the item is dropped.
                val id = guid?.takeIf { it.isNotBlank() } ?: audioUrl ?: return null
                val date = try {
                    // A missing pubDate drops the item without a log; an unreadable one is logged
                    // and dropped.
                    ZonedDateTime.parse(pubDate ?: return null, podcastTimeFormatterFromFeed)
                } catch (e: Exception) {
                    Logging.error(this, "Unreadable pubDate '$pubDate' of podcast episode $id", e)
                    return null
                }
                return PodcastEpisode(
                    mediaId = id,
                    podcastId = 0L,
                    title = title ?: "",
                    description = description,
                    author = author?.takeIf { it.isNotBlank() } ?: channel.author,
                    date = date,
                    audioUrl = audioUrl,
                    imageUrl = imageUrl ?: channel.imageUrl,
                    duration = duration,
                    durationUnit = TimeUnit.SECONDS
                )
            }
        }
    }
}
