/*
 * Shows the provisionals passed in its arguments as a grid under a full-width header, using
 * RelatedPublicationsAdapter. newInstance packs a Spread and the list into the arguments bundle,
 * onCreate unpacks them, and onCreateView builds the grid with one or two columns depending on
 * screen size and orientation. The spread is kept only to derive the item id.
 */
package com.velrotor.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.model.content.Spread
import com.velrotor.reader.utilities.Screen

import java.util.ArrayList

class RelatedPublicationsFragment : AbstractSpreadFragment() {

    companion object {
        const val EXTRA_SPREAD = "extra_spread"
        const val EXTRA_PROVISIONALS = "extra_provisionals"

        /**
         * Create instances through this factory so onCreate finds both arguments; the list is an
         * ArrayList because putSerializable needs a Serializable value.
         */
        fun newInstance(spread: Spread, provisionals: ArrayList<ProvisionalItem>): RelatedPublicationsFragment {
            val fragment = RelatedPublicationsFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_SPREAD, spread)
            bundle.putSerializable(EXTRA_PROVISIONALS, provisionals)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var spread: Spread? = null
    private lateinit var provisionals: List<ProvisionalItem>
    /**
     * Evaluated once when the fragment object is constructed: a small screen in portrait gets one
     * column, while a big screen or any landscape screen gets two.
     */
    private val amountOfGridSpans: Int = if (Screen.isBigScreen().not() && Screen.isInLandscape().not()) 1 else 2

    /**
     * Hash of the spread, or 0 while no spread is set.
     */
    override fun getItemId() = spread?.hashCode() ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the list falls back to empty, so the grid shows only the header.
        provisionals = (arguments?.getSerializable(EXTRA_PROVISIONALS) ?: emptyList<ProvisionalItem>()) as List<ProvisionalItem>
        spread = arguments?.getParcelable(EXTRA_SPREAD) as Spread
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.related_publications_fragment, container, false)
        val context = Application.getAppContext()
        val layoutManager = GridLayoutManager(context, amountOfGridSpans)
        val adapter = RelatedPublicationsAdapter(activity as BaseActivity, provisionals)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The header spans the full row, items take one span each
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // 0 is TYPE_HEADER; with two spans the header fills the first row and items pair up,
            // e.g. positions 1 and 2 share the second row.
            override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == 0) {
                amountOfGridSpans
            } else {
                1
            }
        }

        return root
    }

    override fun onVisibilityChanged(visible: Boolean) {
        /* NOOP */
    }

}
