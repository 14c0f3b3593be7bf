/*
 * Animates the status bar color of the Activity window behind a context, starting at an origin
 * color and passing through one or more target colors, using a ValueAnimator that interpolates in
 * ARGB space. On each frame the interpolated value is written to the window that was looked up at
 * construction. If the context has no Activity window, the animator still runs but changes
 * nothing. The other members pass through to the wrapped animator, and fraction access goes
 * through ValueAnimatorCompat.
 */
package se.synenia.media.reader.base.ui.animation

import android.animation.ValueAnimator
import android.content.Context
import android.view.Window
import androidx.annotation.ColorInt
import se.synenia.media.reader.base.generic.extension.getWindow

internal class StatusBarColorAnimator(
    context: Context,
    val originColor: Int,
    @ColorInt vararg targetColors: Int,
) {
    companion object {
        /**
         * Returns null when the context leads to no Activity window.
         */
        @JvmStatic
        fun getCurrentStatusBarColor(ctx: Context): Int? =
            getWindow(ctx)?.statusBarColor

        @JvmStatic
        fun ofArgb(context: Context, currentColor: Int, vararg targetColors: Int): StatusBarColorAnimator =
            StatusBarColorAnimator(context, currentColor, *targetColors)
    }

    private val window: Window? = getWindow(context)

    private val animator: ValueAnimator = ValueAnimator.ofArgb(originColor, *targetColors).apply {
        // animatedValue can be cast to Int because the animator was built with ofArgb.
        addUpdateListener { window?.statusBarColor = it.animatedValue as Int}
    }

    var duration: Long
        get() = animator.duration
        set(value) { animator.duration = value }

    var currentFraction: Float
        get() = ValueAnimatorCompat.getCurrentFraction(animator)
        set(value) { ValueAnimatorCompat.setCurrentFraction(animator, value) }

    fun addUpdateListener(listener: ValueAnimator.AnimatorUpdateListener) {
        animator.addUpdateListener(listener)
    }

    fun cancel() {
        animator.cancel()
    }

    fun end() {
        animator.end()
    }

    fun pause() {
        animator.pause()
    }

    fun removeAllUpdateListeners() {
        animator.removeAllUpdateListeners()
    }

    fun removeUpdateListener(listener: ValueAnimator.AnimatorUpdateListener) {
        animator.removeUpdateListener(listener)
    }

    fun start() {
        animator.start()
    }
}
