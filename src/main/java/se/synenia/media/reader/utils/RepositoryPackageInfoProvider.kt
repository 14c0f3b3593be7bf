/*
 * Reports the app version through AppInfoProvider: the version code comes from the flavor
 * configuration and the version name from the installed package info.
 */
package se.synenia.media.reader.utils

import android.content.pm.PackageManager

import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.activity.SyneniaReaderApplication

import se.synenia.media.reader.utils.AppInfoProvider
import se.synenia.media.reader.reporting.ErrorLog
import se.synenia.media.reader.reporting.ErrorReporter

object RepositoryPackageInfoProvider : AppInfoProvider {
    override fun appVersionCode(): Int = FlavorConfigHolder.flavorConfig.versionCode

    override fun appVersionName(): String {
        // Stays empty if the package lookup fails, so callers get "" instead of an exception.
        var appVersionName = ""
        val application = SyneniaReaderApplication.getInstance()
        val packageManager = application.getPackageManager()
        try {
            val info = packageManager.getPackageInfo(application.getPackageName(), 0)
            appVersionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException is caught and reported here; other exceptions reach the
            // caller.
            ErrorReporter.instance.report(ErrorLog("RepositoryPackageInfoProvider:appVersionName()", e))
        }

        return appVersionName
    }
}
