/*
 * Keeps the library screen's state in a ViewModel, so the catalogs, search query and results, top
 * story covers and library mode outlive configuration changes.
 */
package com.velrotor.reader.ui.librarycontent

import androidx.lifecycle.ViewModel

import com.velrotor.reader.model.content.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.ui.LibraryActivity

class LibraryViewModel : ViewModel() {
    var searchQuery: String? = null
    val catalogs: MutableList<Catalog> = mutableListOf()
    /**
     * Starts empty with zero capacity.
     */
    val topStories: HashMap<Long, TopStoryCoverData> = HashMap(0)
    var hasArticles: Boolean = false
    var stateOfLibrary: LibraryActivity.StateOfLibrary = LibraryActivity.StateOfLibrary.NORMAL
    val searchResults: MutableList<Article> = mutableListOf()
}
