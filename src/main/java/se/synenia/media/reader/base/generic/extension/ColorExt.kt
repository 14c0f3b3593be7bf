/*
 * Resolves a color resource ID into a packed ARGB color int, using the given context's theme.
 */
package se.synenia.media.reader.base.generic.extension

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

@ColorInt
fun @receiver:ColorRes Int.toResolvedColor(context: Context): Int =
    ResourcesCompat.getColor(context.resources, this, context.theme)
