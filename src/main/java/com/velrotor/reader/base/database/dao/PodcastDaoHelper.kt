/*
 * Maps podcasts and their episodes to the rows of VelrotorDatabase and back. savePodcasts replaces
 * one feed file's podcasts in a single transaction, keeping the row id of each podcast whose title
 * stays, then rereads what it wrote through getPodcast. Every episode read is completed with two
 * values not stored in its row: its playback position, looked up in the positions table by media
 * id, and a local image path derived from its image URL. Positions are written apart from feeds by
 * saveLastKnownPosition, and savePodcasts leaves them alone.
 */
package com.velrotor.reader.base.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_AUDIO_URL
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_AUTHOR
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_DATE
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_DESCRIPTION
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_DIRECTORY
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_DURATION_SECONDS
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_FILE_NAME
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_ID
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_IMAGE_URL
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_MEDIA_ID
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_PODCAST_ID
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_POSITION
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_POSITION_MILLIS
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.COLUMN_TITLE
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.TABLE_AUDIO_POSITIONS
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.TABLE_EPISODES
import com.velrotor.reader.base.database.VelrotorDatabase.Companion.TABLE_PODCASTS
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.utilities.storage.Storage
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZonedDateTime

/**
 * Reads and writes the podcasts, their episodes and the playback positions in [VelrotorDatabase]
 * (what Room's DAOs did in the original app).
 */
class PodcastDaoHelper(
    private val vlDb: VelrotorDatabase,
    private val audioPreferences: AudioPreferences,
    private val storage: Storage,
    private val audioCache: Cache
) {

    /**
     * Stores the podcasts just read from the feed [directory]/[fileName] in place of what that feed
     * held before, and returns them as stored: with their ids, and each episode with its podcast's
     * id, its local image path and its playback position.
     */
    @Synchronized
    fun savePodcasts(directory: String, fileName: String, podcasts: List<Podcast>): List<Podcast> {
        val db = vlDb.writableDatabase
        val ids = ArrayList<Long>()
        // All deletes, updates and inserts commit together; an exception before
        // setTransactionSuccessful makes endTransaction roll every one of them back.
        db.beginTransaction()
        try {
            val titles = podcasts.map { it.title }
            val old = queryPodcastRows(db, "$COLUMN_DIRECTORY = ? AND $COLUMN_FILE_NAME = ?", arrayOf(directory, fileName))
            // A podcast whose title left the feed is deleted, and the cascade takes its episodes
            // with it; their saved positions stay.
            old.filter { it.title !in titles }.forEach {
                db.delete(TABLE_PODCASTS, "$COLUMN_ID = ?", arrayOf(it.id.toString()))
            }
            // The list index becomes the position column, so a feed [A, B] stores A at 0 and B at
            // 1 and is read back in that order.
            podcasts.forEachIndexed { position, podcast ->
                val values = ContentValues().apply {
                    put(COLUMN_DIRECTORY, directory)
                    put(COLUMN_FILE_NAME, fileName)
                    put(COLUMN_TITLE, podcast.title)
                    put(COLUMN_DESCRIPTION, podcast.description)
                    put(COLUMN_AUTHOR, podcast.author)
                    put(COLUMN_IMAGE_URL, podcast.imageUrl)
                    put(COLUMN_POSITION, position)
                }
                // Matching by title keeps an existing podcast's id. If a title that was not stored
                // before appears twice in the new list, the second insertOrThrow breaks the unique
                // constraint and the whole save rolls back.
                val existing = old.firstOrNull { it.title == podcast.title }
                val id = if (existing != null) {
                    db.update(TABLE_PODCASTS, values, "$COLUMN_ID = ?", arrayOf(existing.id.toString()))
                    existing.id
                } else {
                    db.insertOrThrow(TABLE_PODCASTS, null, values)
                }
                ids.add(id)
                // Episodes are rewritten from scratch, so an episode dropped from the feed
                // disappears.
                db.delete(TABLE_EPISODES, "$COLUMN_PODCAST_ID = ?", arrayOf(id.toString()))
                podcast.episodes.forEach { episode ->
                    db.insertWithOnConflict(TABLE_EPISODES, null, ContentValues().apply {
                        put(COLUMN_MEDIA_ID, episode.mediaId)
                        put(COLUMN_PODCAST_ID, id)
                        put(COLUMN_TITLE, episode.title)
                        put(COLUMN_DESCRIPTION, episode.description)
                        put(COLUMN_AUTHOR, episode.author)
                        // Stored as the date's ISO text, which queryEpisodes parses back with
                        // ZonedDateTime.parse.
                        put(COLUMN_DATE, episode.date.toString())
                        put(COLUMN_AUDIO_URL, episode.audioUrl)
                        put(COLUMN_IMAGE_URL, episode.imageUrl)
                        // Stored in whole seconds, truncated: 1500 milliseconds gives 1.
                        put(COLUMN_DURATION_SECONDS, episode.durationUnit.toSeconds(episode.duration))
                    }, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Read back after the transaction ends, so the result carries the stored ids, episode
        // order, positions and image paths; mapNotNull drops any id that is no longer found.
        return ids.mapNotNull { getPodcast(it) }
    }

    /** The podcasts last stored for the feed [directory]/[fileName], in the feed's order. */
    fun getPodcasts(directory: String, fileName: String): List<Podcast> {
        val db = vlDb.readableDatabase
        // Rows come in position order, and each podcast's episodes take one more query.
        return queryPodcastRows(db, "$COLUMN_DIRECTORY = ? AND $COLUMN_FILE_NAME = ?", arrayOf(directory, fileName))
            .map { it.toPodcast(getEpisodes(db, it.id)) }
    }

    fun getPodcast(id: Long): Podcast? {
        val db = vlDb.readableDatabase
        return queryPodcastRows(db, "$COLUMN_ID = ?", arrayOf(id.toString()))
            .firstOrNull()
            ?.let { it.toPodcast(getEpisodes(db, it.id)) }
    }

    fun getEpisode(mediaId: String): PodcastEpisode? {
        val db = vlDb.readableDatabase
        // The media id is the episodes table's key, so at most one row matches.
        return queryEpisodes(db, "$COLUMN_MEDIA_ID = ?", arrayOf(mediaId)).firstOrNull()
    }

    /** Where the player stopped in the audio item [mediaId], 0 if it never played. */
    fun getLastKnownPosition(mediaId: String): Long {
        // Reads the single row kept per media id; no row gives 0, and use closes the cursor.
        vlDb.readableDatabase.query(
            TABLE_AUDIO_POSITIONS, arrayOf(COLUMN_POSITION_MILLIS), "$COLUMN_MEDIA_ID = ?",
            arrayOf(mediaId), null, null, null
        ).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
    }

    fun saveLastKnownPosition(mediaId: String, positionInMillis: Long) {
        // Replacing keeps one row per media id, with the latest position winning.
        vlDb.writableDatabase.insertWithOnConflict(TABLE_AUDIO_POSITIONS, null, ContentValues().apply {
            put(COLUMN_MEDIA_ID, mediaId)
            put(COLUMN_POSITION_MILLIS, positionInMillis)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The local file that caches the picture at [url]. */
    fun localImagePath(url: String?): String {
        // A null or blank URL gives an empty string instead of a path.
        if (url.isNullOrBlank()) return ""
        return try {
            // The file name is the hex of the URL's String.hashCode, so a URL whose hash is 255
            // maps to podcast_images/ff, and two URLs with equal hashes share one file. A null
            // file or any exception gives an empty string.
            storage.getFilename(PODCAST_IMAGE_FOLDER + "/" + Integer.toHexString(url.hashCode()))?.absolutePath ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Newest episode first, by date.
     */
    private fun getEpisodes(db: SQLiteDatabase, podcastId: Long): List<PodcastEpisode> =
        queryEpisodes(db, "$COLUMN_PODCAST_ID = ?", arrayOf(podcastId.toString()))
            .sortedByDescending { it.date }

    private fun queryEpisodes(db: SQLiteDatabase, selection: String, args: Array<String>): List<PodcastEpisode> {
        val episodes = ArrayList<PodcastEpisode>()
        db.query(TABLE_EPISODES, null, selection, args, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                // Each episode costs one more query, for its position by this media id.
                val mediaId = cursor.string(COLUMN_MEDIA_ID)!!
                val imageUrl = cursor.string(COLUMN_IMAGE_URL)
                episodes.add(
                    PodcastEpisode(
                        mediaId = mediaId,
                        podcastId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_PODCAST_ID)),
                        title = cursor.string(COLUMN_TITLE) ?: "",
                        description = cursor.string(COLUMN_DESCRIPTION),
                        author = cursor.string(COLUMN_AUTHOR),
                        date = ZonedDateTime.parse(cursor.string(COLUMN_DATE)),
                        audioUrl = cursor.string(COLUMN_AUDIO_URL),
                        imageUrl = imageUrl,
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION_SECONDS)),
                        durationUnit = TimeUnit.SECONDS,
                        localImagePath = localImagePath(imageUrl),
                        lastKnowPositionInMillis = getLastKnownPosition(mediaId)
                    )
                )
            }
        }
        return episodes
    }

    private fun queryPodcastRows(db: SQLiteDatabase, selection: String, args: Array<String>): List<PodcastRow> {
        val rows = ArrayList<PodcastRow>()
        // Ordered by position, so callers get the feed's order.
        db.query(TABLE_PODCASTS, null, selection, args, null, null, COLUMN_POSITION).use { cursor ->
            while (cursor.moveToNext()) {
                rows.add(
                    PodcastRow(
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        directory = cursor.string(COLUMN_DIRECTORY) ?: "",
                        fileName = cursor.string(COLUMN_FILE_NAME) ?: "",
                        title = cursor.string(COLUMN_TITLE) ?: "",
                        description = cursor.string(COLUMN_DESCRIPTION),
                        author = cursor.string(COLUMN_AUTHOR),
                        imageUrl = cursor.string(COLUMN_IMAGE_URL)
                    )
                )
            }
        }
        return rows
    }

    private fun Cursor.string(column: String): String? {
        // Throws IllegalArgumentException if the column is missing; a SQL NULL becomes null.
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getString(index)
    }

    /**
     * Holds one podcasts row without its episodes, so savePodcasts can compare old titles and ids
     * without reading any episode.
     */
    private class PodcastRow(
        val id: Long,
        val directory: String,
        val fileName: String,
        val title: String,
        val description: String?,
        val author: String?,
        val imageUrl: String?
    ) {
        fun toPodcast(episodes: List<PodcastEpisode>) =
            Podcast(id, directory, fileName, title, description, author, imageUrl, episodes)
    }

    companion object {
        /**
         * Folder name passed to Storage.getFilename for cached podcast pictures.
         */
        private const val PODCAST_IMAGE_FOLDER = "podcast_images"
    }
}
