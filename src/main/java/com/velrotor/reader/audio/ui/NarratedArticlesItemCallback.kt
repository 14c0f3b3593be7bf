/*
 * Receives clicks from NarratedArticleItem: one article's play/pause, or play all.
 */
package com.velrotor.reader.audio.ui

import com.velrotor.reader.base.model.NarratedArticle

interface NarratedArticlesItemCallback {
    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle)
    fun onPlayAllButtonClick()
}
