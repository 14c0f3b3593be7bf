package se.synenia.media.reader.base.generic.extension

import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.handleKeyNavigation(keyCode: Int, event: KeyEvent): Boolean {
    // Only key-down counts, so one press moves one page instead of two.
    if (event.action != KeyEvent.ACTION_DOWN) {
        return false
    }

    when (keyCode) {
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            setCurrentItem(currentItem + 1)
        }
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            setCurrentItem(currentItem - 1)
        }
        else -> {
            // Other keys return false so the caller can handle them.
            return false
        }
    }

    // Set the current item once more so the pager settles on the new page
    setCurrentItem(currentItem)
    return true
}
