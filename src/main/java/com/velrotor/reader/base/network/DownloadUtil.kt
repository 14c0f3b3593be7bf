package com.velrotor.reader.base.network

import com.velrotor.reader.base.model.ProvisionalItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Rules of the automatic download. */
object DownloadUtil {

    /** Whether the issue is of today or later (server time, Europe/Copenhagen): a new issue to fetch. */
    @JvmStatic
    fun isLaterThanNow(provisionalItem: ProvisionalItem): Boolean {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")
        // Compares the two as strings. For zero-padded yyyy-MM-dd, string order is date order, and
        // an issue dated today counts as later.
        return provisionalItem.publicationDate >= format.format(Date())
    }
}
