/*
 * Same four toast helpers for AndroidX fragments, plus a typed view lookup. These helpers never
 * return null: requireActivity throws when no activity is attached, so they must be called while
 * the fragment is attached.
 */
package com.velrotor.reader.base.utils.extensions

import android.view.View
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * Null when the fragment has no view yet or after its view is destroyed, or when no child has this
 * id; T is taken on trust, so a wrong type fails only where the result is used.
 */
inline fun <reified T : View> Fragment.findOptional(@IdRes id: Int): T? = this.view?.findViewById(id)

fun Fragment.longToast(message: CharSequence): Toast {
    return Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).apply { show() }
}

fun Fragment.toast(message: Int): Toast {
    return Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
}

fun Fragment.longToast(message: Int): Toast {
    return Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).apply { show() }
}

fun Fragment.toast(message: CharSequence): Toast {
    return Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
}
