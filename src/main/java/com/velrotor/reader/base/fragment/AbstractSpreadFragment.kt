package com.velrotor.reader.base.fragment

import androidx.fragment.app.Fragment
import com.velrotor.reader.fragments.SpreadFragment

/** A page of the spread pager that is not a page image. */
abstract class AbstractSpreadFragment : Fragment(), SpreadFragment {
    abstract fun onVisibilityChanged(visible: Boolean)
    /**
     * The pager's visible() calls arrive here, so subclasses only implement onVisibilityChanged.
     */
    override fun visible(visible: Boolean) = onVisibilityChanged(visible)
}
