/*
 * Switches the rotation animation of the Activity window behind a context between the system
 * rotate animation and a non-rotating one. Each change copies the window's layout attributes, sets
 * rotationAnimation and assigns the attributes back so the window applies them. Contexts without
 * an Activity window are ignored.
 */
package se.synenia.media.reader.base.ui.animation

import android.content.Context
import android.os.Build
import android.view.WindowManager
import se.synenia.media.reader.base.generic.extension.getWindow

internal class WindowRotationCompat private constructor() {
    companion object {
        private fun setWindowRotationAnimation(context: Context, rotationAnimation: Int) {
            val window = getWindow(context) ?: return
            val attributes = window.attributes
            attributes.rotationAnimation = rotationAnimation
            window.attributes = attributes
        }

        @JvmStatic
        fun disableSystemRotationAnimation(context: Context) {
            // Seamless rotation needs Android O or later, so older versions fall back to jump-cut.
            setWindowRotationAnimation(
                context,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS
                else
                    WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT
            )
        }

        @JvmStatic
        fun enableSystemRotationAnimation(context: Context) {
            setWindowRotationAnimation(context, WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE)
        }
    }
}
