/*
 * Sets up comScore analytics once, when the object is first used, and passes app foreground and
 * background events to it. The init block reads the publisher id and app name from the
 * comScore.properties asset, falling back to string resources. It then registers a publisher
 * client and tags measurements with the user's tracking consent before starting the library. If
 * the publisher id is blank, nothing is configured or started, yet the lifecycle methods still
 * call Analytics. The other tracker callbacks do nothing.
 */
package com.velrotor.reader.comscore

import android.content.Context
import androidx.annotation.Keep

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.utilities.AbstractTracker
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities

@Keep
object ComScoreAnalyticsTracker : AbstractTracker() {

    /**
     * Static accessor for Java callers; it returns the singleton object itself.
     */
    @Keep
    @JvmStatic
    fun getInstance(): AbstractTracker {
        return ComScoreAnalyticsTracker
    }

    init {
        val vr = Application.getVR()
        val context = Application.getAppContext()

        // The asset value is used first; the string resource is read only when the asset lookup
        // returns null.
        var publisherId = ResourcesUtilities.getConfigFromAsset(context, "comScore.properties", "CustomerC2")
        if (publisherId == null) {
            publisherId = vr.getString(R.string.comscore_publisher_id)
        }

        var publisherAppName = ResourcesUtilities.getConfigFromAsset(context, "comScore.properties", "PublisherAppname")
        if (publisherAppName == null) {
            publisherAppName = vr.getString(R.string.comscore_appname)
        }
        // An empty name, whether from the asset or the resource, falls back to the app's own name.
        if (publisherAppName.isEmpty()) {
            publisherAppName = vr.getString(com.velrotor.reader.R.string.app_name)
        }

        // A blank id such as "" or "  " skips all setup, so Analytics is never started by this
        // block.
        if (!publisherId.isBlank()) {
            try {
                val trackingEnabled = AppPrefs.instance().trackingEnabled
                // The cs_ucfr label carries consent: "1" when trackingEnabled is true in AppPrefs,
                // "0" otherwise. It is added as a persistent label below.
                val consent = mutableMapOf<String, String>().apply {
                    this["cs_ucfr"] = if (trackingEnabled) "1" else "0"
                }

                val publisherConfig = PublisherConfiguration.Builder()
                        .publisherId(publisherId)
                        .build()
                // Every configuration step runs before Analytics.start is called.
                val cfg = Analytics.getConfiguration()
                cfg.addClient(publisherConfig)
                cfg.setApplicationName(publisherAppName)
                cfg.setApplicationVersion(Application.getVersionName())
                cfg.addPersistentLabels(consent)

                cfg.setKeepAliveMeasurementEnabled(true)

                if (Application.isDebug()) {
                    Analytics.getConfiguration().enableImplementationValidationMode()
                }

                Analytics.start(context)
                Logging.info(this@ComScoreAnalyticsTracker, "ComScore version: ${Analytics.getVersion()}")

                // The library is started even without consent and then disabled, so starting and
                // consent stay independent steps.
                if (!trackingEnabled) {
                    // disables collection of usage data
                    Analytics.getConfiguration().disable()
                }
            }
            catch (ex: Exception) {
                // Any failure during configuration or start is logged and swallowed, so the object
                // still initializes and its callbacks stay usable.
                Logging.log(
                        ex,
                        "ComScore initialization failed")
            }
        }
    }

    override fun setupTracker(context: Context) {
    }

    override fun appStarted() {
    }

    override fun appClosed() {
    }

    override fun applicationStarted(firstStartForApp: Boolean, startingMethod: StartingMethods, firstStartForThisVersion: Boolean) {
        try {
            Logging.debug(this@ComScoreAnalyticsTracker, "ComScore -- applicationStarted")

            // The catch keeps a failure, including one caused by an unstarted library, from
            // reaching the lifecycle caller.
            Analytics.notifyEnterForeground()
        } catch (ex: Exception) {
            Logging.log(ex, "applicationStarted call failed")
        }
    }

    override fun applicationStopped(durationOfApplicationSession: Long) {
        try {
            Logging.debug(this@ComScoreAnalyticsTracker, "ComScore -- applicationStopped")

            Analytics.notifyExitForeground()
        } catch (ex: Exception) {
            Logging.log(ex, "applicationStopped call failed")
        }
    }

}
