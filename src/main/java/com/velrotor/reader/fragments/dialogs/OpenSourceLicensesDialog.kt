/*
 * Shows a fixed list of library names and their licences in a WebView inside an AlertDialog with
 * one OK button. The HTML comes from licensesHtml, which turns each LIBRARIES pair into a
 * paragraph with the name in bold above the licence.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.webkit.WebView
import com.velrotor.reader.R

/**
 * The settings' "open source licenses": the libraries the app ships with and their licences.
 */
class OpenSourceLicensesDialog : DialogFragment() {

    /**
     * A new WebView is made for each dialog and holds no state between showings.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val webView = WebView(activity)
        // The page is loaded from the generated string with no base URL, so no address is fetched.
        webView.loadDataWithBaseURL(null, licensesHtml(), "text/html", "UTF-8", null)
        return AlertDialog.Builder(activity)
            .setTitle(R.string.open_source_licenses)
            .setView(webView)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    companion object {
        /**
         * Shared licence text for most entries.
         */
        private const val APACHE_2 = "Apache License, Version 2.0"

        /** The libraries in the app and their licences. */
        val LIBRARIES = listOf(
            "Android Jetpack (AndroidX)" to APACHE_2,
            "Material Components for Android" to APACHE_2,
            "Glide" to "BSD, part MIT and Apache License, Version 2.0",
            "RxJava, RxAndroid" to APACHE_2,
            "RxLifecycle" to APACHE_2,
            "Retrofit, OkHttp, Moshi" to APACHE_2,
            "Dagger" to APACHE_2,
            "Kotlin, kotlinx.coroutines" to APACHE_2,
            "ThreeTen Backport" to "BSD 3-Clause License",
            "ExoPlayer" to APACHE_2,
            "GravitySnapHelper" to APACHE_2,
            "Device Year Class" to "MIT License"
        )

        /**
         * Builds the page from LIBRARIES on each call.
         */
        fun licensesHtml(): String = buildString {
            append("<html><body>")
            // Entries appear in list order, one paragraph each.
            for ((library, license) in LIBRARIES) {
                append("<p><b>").append(library).append("</b><br/>").append(license).append("</p>")
            }
            append("</body></html>")
        }
    }
}
