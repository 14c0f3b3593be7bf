/*
 * Tints the window's status bar with ColorUtils.darken applied to the stored top-bar color.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.view.Window
import android.view.WindowManager

fun Window.updateStatusBarColor(context: Context) {
    val rgbTopBarColor = Preferences.getTopbarColor(context)
    val rgbTopBarColorDarker = ColorUtils.darken(rgbTopBarColor, 0.15)
    // Android draws statusBarColor only when this flag is set and translucent status is cleared.
    this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    this.statusBarColor = rgbTopBarColorDarker
}
