/*
 * Subclasses get one property delegate per entry from key, and every delegate reads and writes
 * through the single SharedPreferences object opened at construction, which clear empties. Reads
 * branch on the default's runtime type and writes on the assigned value's, so other types throw
 * IllegalArgumentException. Writes use apply, so later reads see them at once while the disk write
 * follows in the background.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A set of SharedPreferences ([name]) whose entries subclasses declare as delegated properties:
 * `var userId: String by key("user_id", "")`. The type of the default picks the stored type.
 */
open class Preferences(context: Context, name: String) {

    /**
     * Opened from the application context so that the instance holds no shorter-lived context.
     */
    protected val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The entry [key], [default] while it is not stored. */
    protected fun <T> key(key: String, default: T): ReadWriteProperty<Any, T> =
        object : ReadWriteProperty<Any, T> {
            @Suppress("UNCHECKED_CAST")
            override fun getValue(thisRef: Any, property: KProperty<*>): T = with(preferences) {
                when (default) {
                    is String -> getString(key, default)
                    is Boolean -> getBoolean(key, default)
                    is Int -> getInt(key, default)
                    is Long -> getLong(key, default)
                    is Float -> getFloat(key, default)
                    // A null default only works for a String entry, which reads back as null until
                    // one is stored.
                    null -> getString(key, null)
                    else -> throw IllegalArgumentException("Unsupported preference type for $key")
                } as T
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
                preferences.edit().apply {
                    when (value) {
                        is String -> putString(key, value)
                        is Boolean -> putBoolean(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is Float -> putFloat(key, value)
                        // Assigning null deletes the entry, so the next read falls back to the
                        // default.
                        null -> remove(key)
                        else -> throw IllegalArgumentException("Unsupported preference type for $key")
                    }
                }.apply()
            }
        }

    /** Removes every entry. */
    fun clear() {
        preferences.edit().clear().apply()
    }
}
