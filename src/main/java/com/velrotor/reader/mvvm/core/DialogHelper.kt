package com.velrotor.reader.mvvm.core

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference

/**
 * Shows dialogs for a view model on the screen that currently hosts it. The view model only holds
 * this helper, never the activity: the reference is weak, and without a live screen a dialog
 * completes at once without being shown.
 */
open class DialogHelper(activity: Activity) {

    /**
     * Weak, so a view model that outlives its screen does not keep the activity. A finishing
     * activity counts as gone, so no dialog opens on a window about to close.
     */
    private val activityReference = WeakReference(activity)

    /** The hosting screen, or null when it is gone. */
    val activity: Activity?
        get() = activityReference.get()?.takeUnless { it.isFinishing }

    /** A dialog with a title, a message and an OK button; completes when it is dismissed. */
    open fun showDismissibleDialog(@StringRes title: Int, @StringRes message: Int): Completable =
        Completable.create { emitter ->
            val host = activity
            if (host == null) {
                emitter.onComplete()
                return@create
            }
            // The builder runs on the main thread because of subscribeOn below, whatever thread
            // subscribes.
            val dialog = AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { emitter.onComplete() }
                .show()
            // Disposing the subscription closes the dialog. The isShowing check keeps it from
            // being dismissed twice.
            emitter.setCancellable { if (dialog.isShowing) dialog.dismiss() }
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * A question with a positive and a negative answer: emits true for the positive button, false
     * for the negative one or when the dialog is cancelled.
     */
    open fun showConfirmDialog(
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positive: Int = android.R.string.ok,
        @StringRes negative: Int = android.R.string.cancel
    ): Single<Boolean> =
        Single.create<Boolean> { emitter ->
            val host = activity
            if (host == null) {
                // Without a screen the answer is false, the same as a cancel.
                emitter.onSuccess(false)
                return@create
            }
            val dialog = AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive) { _, _ -> emitter.onSuccess(true) }
                .setNegativeButton(negative) { _, _ -> emitter.onSuccess(false) }
                .setOnCancelListener { emitter.onSuccess(false) }
                .show()
            // Only the first answer counts; the emitter ignores any later onSuccess. A dismiss
            // caused by disposing fires no cancel listener, so nothing is emitted.
            emitter.setCancellable { if (dialog.isShowing) dialog.dismiss() }
        }.subscribeOn(AndroidSchedulers.mainThread())
}
