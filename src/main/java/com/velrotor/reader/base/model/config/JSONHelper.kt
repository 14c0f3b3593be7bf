package com.velrotor.reader.base.model.config

import org.json.JSONArray
import org.json.JSONObject

/** Small readers of the app configuration's JSON arrays. */
object JSONHelper {

    /** The strings of an array (non-string entries as their text); empty for null. */
    @JvmStatic
    fun toStringArray(array: JSONArray?): Array<String> {
        if (array == null) return arrayOf()
        // The result keeps the array's length; no entry is dropped.
        return Array(array.length()) { array.optString(it) }
    }

    /** The objects of an array, skipping entries that are no objects; nothing for null. */
    @JvmStatic
    fun iterator(array: JSONArray?): Iterable<JSONObject> {
        if (array == null) return emptyList()
        // Skipped entries shift the rest down, so indices in the result need not match the
        // array's.
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }
}
