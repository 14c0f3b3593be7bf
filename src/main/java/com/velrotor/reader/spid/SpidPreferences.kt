/*
 * Holds account strings in the "reader_preferences" store through key delegates from Preferences,
 * each defaulting to an empty string.
 */
package com.velrotor.reader.spid

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.Preferences

class SpidPreferences private constructor(context: Context): Preferences(context, "reader_preferences") {
    var credentialSum: String by key(SPID_CREDENTIAL_SUM, "")
    var userId: String by key(SPID_USER_ID, "")
    var userIdLegacy: String by key(SPID_USER_ID_LEGACY, "")

    companion object {
        // Each call builds a new wrapper from the application context held by ContextHolder; no
        // instance is cached.
        fun instance(): SpidPreferences {
            return SpidPreferences(ContextHolder.instance.context)
        }

        // These strings are the stored key names, so renaming any of them loses values already
        // saved.
        private const val SPID_USER_ID_LEGACY = "com.reader.spid.user.id.legacy"
        private const val SPID_CREDENTIAL_SUM = "com.reader.spid.user.credential.sum"
        private const val SPID_USER_ID = "com.reader.spid.user.id"
    }


}
