/*
 * Caches one lifecycle owner per view in a tag, creating a DefaultViewLifecycleOwner the first
 * time it is requested.
 */
package se.synenia.media.reader.base.ui.lifecycle

import android.view.View
import se.synenia.media.reader.base.R

internal fun View.getViewLifecycleOwner(): ViewLifecycleOwner {
    return getTag(R.id.view_lifecycle_owner) as? ViewLifecycleOwner ?: DefaultViewLifecycleOwner(this).also {
        setTag(R.id.view_lifecycle_owner, it)
    }
}
