/*
 * Reads and sets a ValueAnimator's progress as a fraction of its duration, with a fallback for
 * platform levels that lack setCurrentFraction.
 */
package se.synenia.media.reader.base.ui.animation

import android.animation.ValueAnimator
import android.os.Build

internal class ValueAnimatorCompat private constructor() {
    companion object {
        @JvmStatic
        fun getCurrentFraction(animator: ValueAnimator): Float =
            animator.duration.let { duration ->
                if (duration > 0) {
                    // For example, 150 ms played of a 600 ms duration gives 0.25. The result is
                    // not clamped when the play time runs past the duration.
                    animator.currentPlayTime.toFloat() / duration
                } else {
                    0F
                }
            }

        @JvmStatic
        fun setCurrentFraction(animator: ValueAnimator, fraction: Float) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                animator.setCurrentFraction(fraction)
            } else {
                animator.currentPlayTime =
                    (animator.duration.toFloat() * fraction).toLong()
            }
        }
    }
}
