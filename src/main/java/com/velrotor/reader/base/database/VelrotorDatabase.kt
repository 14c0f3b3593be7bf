/*
 * Opens velrotor.db through SQLiteOpenHelper: the three tables are created on first open, foreign
 * keys are switched on for every connection, and any version change drops all tables and builds
 * them anew. The table and column name constants are the ones PodcastDaoHelper queries with, so
 * renaming one changes both the schema and the queries.
 */
package com.velrotor.reader.base.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The new layer's own database (audio): the podcasts of the feeds read so far, their episodes and
 * where the player stopped in each audio item. A plain SQLite file beside the old layer's `data.db`;
 * [com.velrotor.reader.base.database.dao.PodcastDaoHelper] reads and writes it.
 */
class VelrotorDatabase(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // A podcast is unique by directory, file name and title, so one feed file cannot hold two
        // podcasts of the same title.
        db.execSQL(
            "CREATE TABLE $TABLE_PODCASTS (" +
                "$COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COLUMN_DIRECTORY TEXT NOT NULL, " +
                "$COLUMN_FILE_NAME TEXT NOT NULL, " +
                "$COLUMN_TITLE TEXT NOT NULL, " +
                "$COLUMN_DESCRIPTION TEXT, " +
                "$COLUMN_AUTHOR TEXT, " +
                "$COLUMN_IMAGE_URL TEXT, " +
                "$COLUMN_POSITION INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE ($COLUMN_DIRECTORY, $COLUMN_FILE_NAME, $COLUMN_TITLE))"
        )
        // Episodes are keyed by media id alone and belong to one podcast; deleting a podcast
        // deletes its episodes through the cascade.
        db.execSQL(
            "CREATE TABLE $TABLE_EPISODES (" +
                "$COLUMN_MEDIA_ID TEXT PRIMARY KEY, " +
                "$COLUMN_PODCAST_ID INTEGER NOT NULL REFERENCES $TABLE_PODCASTS($COLUMN_ID) ON DELETE CASCADE, " +
                "$COLUMN_TITLE TEXT NOT NULL, " +
                "$COLUMN_DESCRIPTION TEXT, " +
                "$COLUMN_AUTHOR TEXT, " +
                "$COLUMN_DATE TEXT NOT NULL, " +
                "$COLUMN_AUDIO_URL TEXT, " +
                "$COLUMN_IMAGE_URL TEXT, " +
                "$COLUMN_DURATION_SECONDS INTEGER NOT NULL)"
        )
        // Positions have no link to episodes, so they outlive the deletion of a podcast or
        // episode.
        db.execSQL(
            "CREATE TABLE $TABLE_AUDIO_POSITIONS (" +
                "$COLUMN_MEDIA_ID TEXT PRIMARY KEY, " +
                "$COLUMN_POSITION_MILLIS INTEGER NOT NULL)"
        )
    }

    override fun onConfigure(db: SQLiteDatabase) {
        // SQLite leaves foreign keys off unless they are asked for on each connection; without
        // this the cascade from podcasts to episodes would not run.
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only cached feeds live here: start again.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_AUDIO_POSITIONS")
        // The episodes, which reference podcasts, are dropped before the podcasts; the saved
        // positions are lost as well.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_EPISODES")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PODCASTS")
        onCreate(db)
    }

    companion object {
        const val DATABASE_NAME = "velrotor.db"
        /**
         * Raising this number wipes the whole file on the next open, through onUpgrade.
         */
        const val DATABASE_VERSION = 1

        const val TABLE_PODCASTS = "podcasts"
        const val TABLE_EPISODES = "podcast_episodes"
        const val TABLE_AUDIO_POSITIONS = "audio_positions"

        const val COLUMN_ID = "id"
        const val COLUMN_DIRECTORY = "directory"
        const val COLUMN_FILE_NAME = "file_name"
        const val COLUMN_TITLE = "title"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_AUTHOR = "author"
        const val COLUMN_IMAGE_URL = "image_url"
        /** A podcast's place in its feed file. */
        const val COLUMN_POSITION = "position"
        const val COLUMN_MEDIA_ID = "media_id"
        const val COLUMN_PODCAST_ID = "podcast_id"
        const val COLUMN_DATE = "date"
        const val COLUMN_AUDIO_URL = "audio_url"
        const val COLUMN_DURATION_SECONDS = "duration_seconds"
        const val COLUMN_POSITION_MILLIS = "position_millis"
    }
}
