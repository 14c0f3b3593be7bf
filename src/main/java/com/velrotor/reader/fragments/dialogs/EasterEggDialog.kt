/*
 * Shows an alert dialog holding only an animated vector image and an OK button that closes it; the
 * animation is started only when system animations are turned on.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.ImageView

import com.velrotor.reader.R
import com.velrotor.reader.base.utils.UIHelper

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class EasterEggDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Prepare ImageView with the animated drawable
        val view = ImageView(activity)
        // create returns null if the drawable cannot be loaded; the dialog then shows an empty
        // image view.
        val animation = AnimatedVectorDrawableCompat.create(activity, R.drawable.velrotor_animation)

        if (animation != null) {
            view.setImageDrawable(animation)
            if (UIHelper.animationEnabled(activity!!.contentResolver)) { // System animations enabled
                view.postDelayed(animation::start, 400) // Delayed animation start
            }
        }

        return AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .create()
    }
}
