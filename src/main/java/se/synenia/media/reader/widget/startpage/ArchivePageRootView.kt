/*
 * Constraint layout for the archive page that sends downward focus from any chip into the archive
 * items list. Every other focus move uses the default search.
 */
package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import se.synenia.media.reader.R

class ArchivePageRootView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    override fun focusSearch(focused: View?, direction: Int): View? {
        // If no view with the list's id is found, apply does not run and the default search
        // handles the move.
        if (focused is Chip && direction == View.FOCUS_DOWN) {
            findViewById<RecyclerView>(R.id.archive_items_list)?.apply {
                // This return leaves focusSearch itself, so the list's result is used even when it
                // is null.
                return focusSearch(null, direction)
            }
        }
        return super.focusSearch(focused, direction)
    }

}
