/*
 * Tracks which articles count as read, keeping one string set per catalog in a private shared
 * preferences file and using the catalog id as text for the key, so catalog 7 is stored under "7".
 */
package com.velrotor.reader.fragments.helper.article

import android.content.Context

import com.velrotor.reader.Application

object ArticleStatusHelper {

    private const val ARTICLE_PREFERENCES = "article_preferences"

    @JvmStatic
    fun clearRead(catalogId: Int) {
        val context = Application.getAppContext()
        val preferences = context.getSharedPreferences(ARTICLE_PREFERENCES, Context.MODE_PRIVATE)
        // Drops the catalog's whole set, so every article in it reads as unread again. apply
        // writes in the background.
        preferences.edit()
            .remove(catalogId.toString())
            .apply()
    }

    @JvmStatic
    fun isRead(catalogId: Int, articleRefId: String): Boolean {
        val context = Application.getAppContext()
        val preferences = context.getSharedPreferences(ARTICLE_PREFERENCES, Context.MODE_PRIVATE)
        val articleRefIdSet = preferences.getStringSet(catalogId.toString(), HashSet())
        return articleRefIdSet != null && articleRefIdSet.contains(articleRefId)
    }

    @JvmStatic
    fun setRead(catalogId: Int, articleRefId: String) {
        // Skips the write when the id is already stored, so a repeat call makes no edit.
        if (!isRead(catalogId, articleRefId)) {
            val context = Application.getAppContext()
            val preferences = context.getSharedPreferences(ARTICLE_PREFERENCES, Context.MODE_PRIVATE)
            val articleRefIdsSet = preferences.getStringSet(catalogId.toString(), HashSet()) ?: emptyList()
            // Copies into a new set before adding, because the set returned by getStringSet must
            // not be changed in place.
            val modifiedSet = HashSet(articleRefIdsSet).apply { add(articleRefId) }
            preferences.edit().putStringSet(catalogId.toString(), modifiedSet).apply()
        }
    }
}
