/*
 * Hooks Google Play in-app updates into a ComponentActivity's lifecycle. registerAppUpdater adds
 * an observer that, on every start, registers an install-state listener and queries update info,
 * then unregisters the listener on stop. A flexible update is offered at most once per process,
 * tracked by a companion flag, and only when the installed version is seven or more days stale or
 * its staleness is unknown. A finished download is completed either by the listener or by the next
 * query.
 */
package se.synenia.media.reader.appupdatemanager

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import unnamed.as7

class SyneniaUpgradeManager(
  private val activity: ComponentActivity
) : AppUpgradeManager {

  companion object AppUpgradeData {

    /**
     * Lives in the companion, so it is shared by all instances and lasts for the whole process.
     */
    var hasAskedForUpgrade: Boolean = false
  }

  private val appUpdateManager = AppUpdateManagerFactory.create(activity)
  /**
   * Registered at construction because androidx requires activity result launchers to be
   * registered before the activity reaches STARTED.
   */
  private val activityResultLauncher = activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { activityResult ->
    when (activityResult.resultCode) {
      Activity.RESULT_OK -> as7.b()
      Activity.RESULT_CANCELED -> as7.b()
      ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> as7.e()
      else -> as7.i()
    }
  }
  private val installStateUpdatedListener = InstallStateUpdatedListener { installState ->
    if (installState.installStatus() == InstallStatus.DOWNLOADED) {
      appUpdateManager.completeUpdate()
    }
  }

  private fun launchUpdateAppFlow() {
    val appUpdateInfo = appUpdateManager.appUpdateInfo
    appUpdateInfo.addOnSuccessListener { info ->
      if (info.installStatus() == InstallStatus.DOWNLOADED) {
        appUpdateManager.completeUpdate()
      } else if (!AppUpgradeData.hasAskedForUpgrade && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
        // For example, 3 days stale gives no prompt, while 7, 30 or null all prompt.
        val stalenessDays = info.clientVersionStalenessDays()
        // Only prompt when the installed version is at least a week stale, or staleness is unknown
        if (
          info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) &&
          (stalenessDays == null || stalenessDays >= 7)
        ) {
          try {
            // Set before starting the flow, so a call that throws still blocks later prompts in
            // this process.
            AppUpgradeData.hasAskedForUpgrade = true
            appUpdateManager.startUpdateFlowForResult(
              info,
              activityResultLauncher,
              AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
            )
          } catch (e: Exception) {
            as7.f()
          }
        }
      }
    }
  }

  override fun registerAppUpdater() {

    activity.lifecycle.addObserver(AppUpdaterFinalizer())
  }

  inner class AppUpdaterFinalizer : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
      // Called when the activity is resumed
    }

    override fun onStart(owner: LifecycleOwner) {
      appUpdateManager.registerListener(installStateUpdatedListener)
      // The listener is registered before the query, so a download that finishes during the flow
      // is completed.
      launchUpdateAppFlow()
    }

    override fun onPause(owner: LifecycleOwner) {
      // Called when the activity is paused
    }

    override fun onStop(owner: LifecycleOwner) {
      appUpdateManager.unregisterListener(installStateUpdatedListener)
    }

    override fun onDestroy(owner: LifecycleOwner) {
      // Called when the activity is destroyed
    }

    override fun onCreate(owner: LifecycleOwner) {
      // Called when the activity is created
    }
  }
}
