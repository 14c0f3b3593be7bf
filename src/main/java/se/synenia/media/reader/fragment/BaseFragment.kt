package se.synenia.media.reader.fragment

import androidx.fragment.app.Fragment

/** The base of the layer's fragments. */
open class BaseFragment : Fragment {
    constructor() : super()
    /**
     * AndroidX Fragment inflates this layout resource in onCreateView.
     */
    constructor(contentLayoutId: Int) : super(contentLayoutId)
}
