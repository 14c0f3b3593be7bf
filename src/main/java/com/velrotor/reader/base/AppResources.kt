package com.velrotor.reader.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.utilities.android.VolatileResources

/**
 * The new layer's resources: each value read through the app's [VolatileResources], so that a
 * shared preference of the same entry name overrides it (debug settings, tests).
 */
open class AppResources(val context: Context, val volatileResources: VolatileResources) {

    /** The app's debug flag ([R.bool.debug]). */
    val isDebug: Boolean
        get() = getBoolean(R.bool.debug)

    /** The phone layout, as opposed to the tablet one. */
    val isMobileEdition: Boolean
        get() = Application.isMobileEdition()

    /** The tablet layout ([R.bool.is_tablet]). */
    fun isTablet(): Boolean = getBoolean(R.bool.is_tablet)

    /**
     * Every read goes through volatileResources so that preference overrides apply. Reading
     * context.resources directly would bypass them.
     */
    fun getString(@StringRes id: Int): String = volatileResources.getString(id)

    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String =
        volatileResources.getString(id, *formatArgs)

    fun getText(@StringRes id: Int): CharSequence = volatileResources.getText(id)

    fun getStringArray(@ArrayRes id: Int): Array<String> = volatileResources.getStringArray(id)

    fun getIntArray(@ArrayRes id: Int): IntArray = volatileResources.getIntArray(id)

    fun getBoolean(@BoolRes id: Int): Boolean = volatileResources.getBoolean(id)

    fun getInteger(@IntegerRes id: Int): Int = volatileResources.getInteger(id)

    fun getColor(@ColorRes id: Int): Int = volatileResources.getColor(id)

    fun getDimension(@DimenRes id: Int): Float = volatileResources.getDimension(id)

    fun getDimensionPixelSize(@DimenRes id: Int): Int = volatileResources.getDimensionPixelSize(id)

    fun getDimensionPixelOffset(@DimenRes id: Int): Int = volatileResources.getDimensionPixelOffset(id)

    /**
     * The drawable resolves its theme attributes against the context's theme.
     */
    fun getDrawable(@DrawableRes id: Int): Drawable? = ResourcesCompat.getDrawable(volatileResources, id, context.theme)

    fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) =
        volatileResources.getValue(id, outValue, resolveRefs)

    fun getResourceEntryName(id: Int): String = volatileResources.getResourceEntryName(id)

    /**
     * The plural of [id] for [quantity], formatted with [formatArgs], or with the quantity itself
     * when no arguments are given (e.g. "%d minutes").
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isEmpty()) {
            // The quantity doubles as the only format argument. For example, quantity 5 with "%d
            // minutes" gives "5 minutes".
            volatileResources.getQuantityString(id, quantity, quantity)
        } else {
            volatileResources.getQuantityString(id, quantity, *formatArgs)
        }

    /** [getQuantityString] for a count kept as a Long (durations); clamped to the Int range. */
    fun getQuantityString(@PluralsRes id: Int, quantity: Long, vararg formatArgs: Any?): String {
        // Plural selection takes an Int, so the count is clamped. For example, 3000000000 picks
        // the plural form for Int.MAX_VALUE.
        val count = quantity.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
        return if (formatArgs.isEmpty()) {
            // The Long itself is passed as the argument, so the text still shows 3000000000, not
            // the clamped count.
            volatileResources.getQuantityString(id, count, quantity)
        } else {
            volatileResources.getQuantityString(id, count, *formatArgs)
        }
    }
}
