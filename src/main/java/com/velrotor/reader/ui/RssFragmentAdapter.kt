package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.adapters.RegisteringSupportFragmentPagerAdapter
import com.velrotor.reader.model.content.FullRSS

open class RssFragmentAdapter(
    supportFragmentManager: FragmentManager,
    rssItems: List<FullRSS>?,
    private val categories: List<String>?
) : RegisteringSupportFragmentPagerAdapter(supportFragmentManager) {

    private val titles = ArrayList<String>()
    private val rssData = ArrayList<List<FullRSS>>()

    init {
        // Fill the rssData with the content needed
        if (!rssItems.isNullOrEmpty()) {
            // Check if we are using categories
            if (useCategories()) {
                // Fill the rssData with the rss items grouped by category
                if (categories != null) {
                    addRssDataByCategory(rssItems, categories)
                } else {
                    throw NullPointerException()
                }
            } else {
                // Fill the rssData with the rss items and add a single RSS tab
                titles.add("")
                rssData.add(rssItems)
            }
        }
    }

    private fun addRssDataByCategory(rssItems: List<FullRSS>, categories: List<String>) {
        // Tabs follow the order of categories. Items whose category is not listed are dropped, and
        // a repeated category name gives a repeated tab.
        categories.forEach {category ->
            val itemsByCategory = ArrayList<FullRSS>()
            rssItems.forEach {
                if (category == it.category) {
                    itemsByCategory.add(it)
                }
            }

            // Add the items and tab only if we have items
            if (itemsByCategory.isNotEmpty()) {
                titles.add(category)
                rssData.add(itemsByCategory)
            }
        }
    }

    private fun useCategories(): Boolean {
        // Check the app config for the use categories setting
        val useCategories = Application.getVR().getBoolean(R.bool.show_rss_tab_with_categories)
        // Only use categories if we have more than one
        return useCategories && (categories?.size ?: 0) > 1
    }

    /**
     * Null or empty rssItems give zero pages.
     */
    override fun getCount(): Int = rssData.size

    override fun getItem(position: Int): Fragment {
        val items = rssData[position]
        return RssContentFragment.newInstance(items)
    }

    override fun getPageTitle(position: Int): CharSequence {
        val title = titles[position]
        return if (useCategories()) title else Application.getVR().getString(R.string.rss)
    }
}
