/*
 * Shows short or long toasts from a platform Fragment, taking either text or a string resource id.
 * Each returns the shown Toast, or null without showing anything when no activity is attached.
 */
package com.velrotor.reader.base.utils.extensions

import android.app.Fragment
import android.widget.Toast

/**
 * null check is done at runtime, no need to use the `!!` operator
 */
fun Fragment.longToast(message: CharSequence): Toast? {
    activity?.let {
        return Toast.makeText(it, message, Toast.LENGTH_LONG).apply { show() }
    }
    // Reached only when activity is null, as it is before the fragment attaches or after it
    // detaches.
    return null
}

fun Fragment.toast(message: Int): Toast? {
    activity?.let {
        return Toast.makeText(it, message, Toast.LENGTH_SHORT).apply { show() }
    }
    return null
}

fun Fragment.longToast(message: Int): Toast? {
    activity?.let {
        return Toast.makeText(it, message, Toast.LENGTH_LONG).apply { show() }
    }
    return null
}

fun Fragment.toast(message: CharSequence): Toast? {
    activity?.let {
        return Toast.makeText(it, message, Toast.LENGTH_SHORT).apply { show() }
    }
    return null
}
