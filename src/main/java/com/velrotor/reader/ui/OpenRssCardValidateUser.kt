/*
 * Checks the user's saved credentials before an RSS card opens, running the check in the
 * activity's lifecycle scope. On success the card's listener opens the item. On failure the error
 * is logged, then shown as a toast or passed to the listener's no-access handler. The spinner is
 * switched off in both cases.
 */
package com.velrotor.reader.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenRssCardValidateUser {

    companion object {

        internal suspend fun setSpinnerCoroutine(activity: BaseActivity) {
            // Spinner and toast calls touch views, so both helpers switch to the main dispatcher.
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }

        internal suspend fun showErrorToast(
            e: Exception,
            activity: BaseActivity,
            newClick: RssCardHelper<RssCardViewHolder>.RssClickListener
        ) {
            withContext(Dispatchers.Main) {
                if (e is AuthenticationException) {
                    val errorMessage = e.message
                    // An AuthenticationException with no message text goes to the no-access
                    // handler instead of showing an empty toast.
                    if (errorMessage != null && errorMessage.isNotEmpty()) {
                        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    } else {
                        newClick.handleValidationNoAccess()
                    }
                } else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }

        fun validateUserRssCard(authenticateManager: AuthenticateManager, click: View.OnClickListener, activity: BaseActivity) {
            // The cast is unchecked, so a listener of another type throws here before any
            // coroutine starts.
            val newClick = click as RssCardHelper<RssCardViewHolder>.RssClickListener

            activity.lifecycleScope.launchWhenCreated {
                // Validate user
                try {
                    authenticateManager.validateUserWithSavedCredentials()
                    newClick.openRssItem()
                } catch (e: Exception) {
                    Logging.error(this, "Validate user failed on rssCardHelper click", e)
                    showErrorToast(e, activity, newClick)
                } finally {
                    // Runs after success or failure, so the spinner never stays on.
                    setSpinnerCoroutine(activity)
                }
            }
        }
    }
}
