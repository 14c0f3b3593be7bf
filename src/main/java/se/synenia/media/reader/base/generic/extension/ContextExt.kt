/*
 * Unwraps ContextWrapper layers recursively until it reaches an Activity and returns its Window,
 * or null if there is none.
 */
package se.synenia.media.reader.base.generic.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Window

internal fun getWindow(ctx: Context): Window? = when (ctx) {
    is Activity -> ctx.window
    is ContextWrapper -> getWindow(ctx.baseContext)
    else -> null
}
