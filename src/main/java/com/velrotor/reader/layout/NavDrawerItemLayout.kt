package com.velrotor.reader.layout

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.velrotor.reader.BaseActivity

/**
 * An item of the navigation drawer, declared in the drawer's layout XML (its title in `android:text`).
 * A click closes the drawer and starts the item's screen ([startActivity]); an item that needs a
 * subscriber ([requiresValidation]) first has [NavDrawerValidateUserTask] check the saved login, and
 * asks the reader to log in or buy ([handleValidationNoAccess]) when the login gives no access.
 */
abstract class NavDrawerItemLayout : LinearLayout, View.OnClickListener {

    /** The item's title, also its screen name for tracking. */
    var mTitle: String? = null

    /** Whether the saved login must give access before the item opens. */
    var requiresValidation: Boolean = false

    /** The screen whose drawer holds this item. */
    protected val mActivity: BaseActivity
        get() = findActivity(context) ?: throw IllegalStateException("NavDrawerItemLayout outside a BaseActivity")

    /**
     * This is the only constructor, so an item can only be built from XML with attributes, such as
     * the drawer's layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Only android:text is read; mTitle stays null when the attribute is missing.
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        try {
            mTitle = values.getText(0)?.toString()
        } finally {
            // The typed array is recycled even if reading the text throws.
            values.recycle()
        }
        isClickable = true
        setOnClickListener(this)
    }

    /** Opens what the item stands for. */
    abstract fun startActivity()

    /** The saved login gives no access: asks the reader to log in or buy. */
    open fun handleValidationNoAccess() {
        mActivity.startLoginBuyActivity(null, 0, null, null)
    }

    override fun onClick(view: View) {
        val activity = mActivity
        // The drawer closes before validation starts, so it is already shut when the login prompt
        // or the item's screen appears.
        activity.closeNavDrawer()
        if (requiresValidation) {
            // The spinner is turned on here; this class never turns it off.
            activity.setSpinnerState(true)
            NavDrawerValidateUserTask.validateUser(activity.authenticateManager, activity, this)
        } else {
            startActivity()
        }
    }

    /**
     * Follows the chain of ContextWrapper base contexts until a BaseActivity is found. It returns
     * null when none is found, and then mActivity throws.
     */
    private fun findActivity(context: Context?): BaseActivity? = when (context) {
        is BaseActivity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
