/*
 * A fragment base whose label can be overridden through its arguments bundle, falling back to a
 * string resource.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle

open class TopBarLabelFragment : BaseFragment {

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    fun getFragmentLabel(defaultLabelResource: Int): String {
        return arguments?.getString(ARG_EXTRA_LABEL) ?: getString(defaultLabelResource)
    }

    /**
     * Replaces the whole arguments bundle, so any other arguments set earlier are dropped.
     */
    fun setLabelParam(value: String?) {
        val args = Bundle().apply {
            putString(ARG_EXTRA_LABEL, value)
        }
        arguments = args
    }

    companion object {
        const val ARG_EXTRA_LABEL = "ARG_EXTRA_LABEL"
    }
}
