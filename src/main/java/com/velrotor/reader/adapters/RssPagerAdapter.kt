/*
 * Pages through a list of FullRSS items, one RssDetailFragment for each item in list order, with
 * each item's category as its page title.
 */
package com.velrotor.reader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.model.content.FullRSS
import com.velrotor.reader.fragments.RssDetailFragment

class RssPagerAdapter(fm: FragmentManager, private val rssList: List<FullRSS>) : RegisteringFragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return rssList.size
    }

    override fun getItem(position: Int): Fragment {
        // Builds a new fragment on each call; position must be from 0 to rssList.size minus one.
        return RssDetailFragment.newInstance(rssList[position])
    }

    override fun getPageTitle(position: Int): CharSequence {
        return rssList[position].category
    }
}
