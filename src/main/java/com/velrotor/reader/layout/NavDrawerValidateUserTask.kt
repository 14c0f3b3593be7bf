/*
 * Checks the saved credentials before a nav drawer item opens its target. validateUser runs in the
 * activity's lifecycle scope and starts the item only if validation throws nothing. On failure it
 * either shows the error or lets the item handle missing access, and the spinner is turned off
 * after success and failure alike.
 */
package com.velrotor.reader.layout

import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.utils.Logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavDrawerValidateUserTask {
    companion object {
        private suspend fun handleValidateUserError(
            e: Exception,
            activity: BaseActivity,
            navDrawerItem: NavDrawerItemLayout
        ) {
            // Toasts and item callbacks touch the UI, so this runs on the main thread.
            withContext(Dispatchers.Main) {
                // An authentication error with a message shows that message, and one without a
                // message counts as no access. Any other exception shows its own message, which
                // may be null.
                if (e is AuthenticationException && e.message?.isNotEmpty() == true) {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                } else if (e is AuthenticationException) {
                    navDrawerItem.handleValidationNoAccess()
                } else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }

        fun validateUser(
            authenticateManager: AuthenticateManager,
            activity: BaseActivity,
            navDrawerItem: NavDrawerItemLayout
        ) {
            // The block waits until the activity is at least created and is tied to the activity's
            // lifecycle.
            activity.lifecycleScope.launchWhenCreated {
                try {
                    authenticateManager.validateUserWithSavedCredentials()
                    navDrawerItem.startActivity()
                } catch (e: Exception) {
                    Logging.error(this, "Validate user failed on navDrawer click", e)
                    handleValidateUserError(e, activity, navDrawerItem)
                } finally {
                    // Runs after both success and failure, so the spinner is switched off on the
                    // main thread either way.
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }
    }
}
