package com.velrotor.reader.spid

import android.content.Context
import com.velrotor.reader.Application
import com.velrotor.reader.model.content.parsers.AuthenticateParser
import com.velrotor.reader.model.network.StandardAuthenticationProvider

/**
 * The flavour's authentication provider: keeps the SPiD session in step with the saved login (signs
 * in to SPiD again when the login has changed or the session has ended, as [SPiDValidate] does), then
 * asks the publisher's server for access as the standard provider does. Logging out ends the SPiD
 * session too.
 */
class SPiDAuthenticate : StandardAuthenticationProvider() {

    /**
     * Runs on the caller's thread and may sign in to SPiD before the server is asked, so the call
     * can take a while.
     */
    override fun authenticate(
        customer: String?,
        catalog: Int,
        email: String?,
        password: String?,
        subscriptionsNumber: String?,
        alternativeInput: String?,
        display: String?
    ): AuthenticateParser {
        val context = Application.getAppContext()
        val prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        val savedEmail = prefs.getString("user_email", "") ?: ""
        val savedPassword = prefs.getString("user_password", "") ?: ""
        // Without a saved e-mail and password SPiD is left alone, but the server is still asked
        // for access with the given arguments.
        if (savedEmail.isNotEmpty() && savedPassword.isNotEmpty()) {
            val client = SPiDUtilities.getClient()
            // With the client unauthorized, hasUserCredentialsChanged is not called at all,
            // because || stops at the first true.
            if (!client.isAuthorized || SPiDUtilities.hasUserCredentialsChanged(context)) {
                client.clearAccessToken()
                if (SPiDUtilities.loginSync(savedEmail, savedPassword)) {
                    // A failed sign-in leaves the token cleared and the saved user id unchanged;
                    // the server is asked all the same.
                    SpidPreferences.instance().userId = client.accessToken?.userID ?: ""
                }
            }
        }
        return super.authenticate(customer, catalog, email, password, subscriptionsNumber, alternativeInput, display)
    }

    /**
     * The SPiD token and its user id are cleared before the standard logout runs.
     */
    override fun logout(): Boolean {
        SPiDUtilities.getClient().clearAccessToken()
        SpidPreferences.instance().userId = ""
        return super.logout()
    }
}
