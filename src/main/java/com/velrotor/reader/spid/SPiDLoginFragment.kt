/*
 * Drives the login form. It checks the typed e-mail and password, signs in to SPiD on the IO
 * dispatcher, and only on success hands the credentials to LoginBuyAccess.tryLogin. It then tells
 * LoginBuyActivity that access was granted, or shows the message. The lateinit views are bound in
 * onCreateView before the click listeners that use them are set. The spinner and the disabled
 * login button bracket the whole coroutine. showSavedLogin reflects the stored login after the
 * view is created and again after logout.
 */
package com.velrotor.reader.spid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.spid.android.sdk.request.SPiDUserCredentialTokenRequest
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.WebPageActivity
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.spid.di.DaggerSpidComponent
import com.velrotor.reader.ui.LoginBuyAccess
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

/**
 * The flavour's login tab of [LoginBuyActivity], through SPiD: signs in to SPiD with e-mail and
 * password, then has the publisher's server grant access with them (the issue to open, when there is
 * one); only then are they kept as the saved login. Logging out ends the SPiD session and forgets it.
 */
class SPiDLoginFragment : BaseFragment() {

    /**
     * Receives the SPiD user id after a successful sign-in.
     */
    @Inject
    lateinit var spidPreferences: SpidPreferences

    /**
     * Holds the saved login: showSavedLogin reads its e-mail and password, and logout clears them.
     */
    @Inject
    lateinit var userPreferences: UserPreferences

    /**
     * Passed to LoginBuyAccess.tryLogin; its auth provider, when one is set, is the one that
     * logout ends.
     */
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var error: TextView
    private lateinit var loggedInAs: TextView
    private lateinit var login: Button
    private lateinit var logout: Button

    override fun injectDaggerComponent() {
        DaggerSpidComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_loginbuy_login, container, false)
        email = view.findViewById(R.id.loginbuy_email)
        password = view.findViewById(R.id.loginbuy_password)
        error = view.findViewById(R.id.loginbuy_error)
        loggedInAs = view.findViewById(R.id.loginbuy_logged_in_as)
        login = view.findViewById(R.id.loginbuy_login)
        logout = view.findViewById(R.id.loginbuy_logout)
        // The e-mail is trimmed but the password is passed exactly as typed, since spaces can be
        // part of it.
        login.setOnClickListener { login(email.text.toString().trim(), password.text.toString()) }
        logout.setOnClickListener { logout() }
        view.findViewById<View>(R.id.loginbuy_forgotten_password).setOnClickListener {
            WebPageActivity.startWebPageActivity(requireActivity(), SPiDUtilities.getForgottenPasswordURL())
        }
        view.findViewById<View>(R.id.loginbuy_create_account).apply {
            visibility = View.VISIBLE
            setOnClickListener { WebPageActivity.startWebPageActivity(requireActivity(), SPiDUtilities.getRegistrationURL()) }
        }
        // Shows the saved e-mail and the logout button when a complete login is stored.
        showSavedLogin()
        return view
    }

    private fun login(typedEmail: String, typedPassword: String) {
        // The e-mail is checked before the password, so when both are empty only the missing
        // e-mail message shows.
        when {
            typedEmail.isEmpty() -> showError(getString(R.string.loginbuy_missing_email))
            typedPassword.isEmpty() -> showError(getString(R.string.loginbuy_missing_password))
            else -> {
                val activity = requireActivity() as LoginBuyActivity
                error.visibility = View.GONE
                activity.setSpinnerState(true)
                login.isEnabled = false
                // Runs in the view's lifecycle scope, so the coroutine is cancelled with the view
                // and does not touch its fields afterwards.
                viewLifecycleOwner.lifecycleScope.launch {
                    // The elvis chain calls tryLogin only when signIn returned null, meaning SPiD
                    // accepted the login; a SPiD message skips tryLogin and becomes the shown
                    // error.
                    val message = signIn(typedEmail, typedPassword)
                        ?: LoginBuyAccess.tryLogin(authenticateManager, userPreferences, appResources, activity.provisional) {
                            it.setCredentials(typedEmail, typedPassword)
                            // The SPiD session belongs to this login now: no second sign-in for it.
                            SPiDUtilities.hasUserCredentialsChanged(Application.getAppContext())
                        }
                    activity.setSpinnerState(false)
                    login.isEnabled = true
                    // A null message from both steps means access was granted.
                    if (message == null) {
                        activity.onAccessGranted()
                    } else {
                        showError(message)
                    }
                }
            }
        }
    }

    /** Signs in to SPiD; null when it succeeded, else the SPiD server's message, or no network when it failed or timed out. */
    private suspend fun signIn(typedEmail: String, typedPassword: String): String? = withContext(Dispatchers.IO) {
        val client = SPiDUtilities.getClient()
        // The old access token is cleared first, so that isAuthorized below reflects this request
        // rather than an earlier session.
        client.clearAccessToken()
        val request = SPiDUserCredentialTokenRequest(typedEmail, typedPassword, null)
        val response = try {
            // Blocks this IO thread on the request's future rather than the main thread.
            request.execute().get(20, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            return@withContext getString(R.string.no_network)
        } catch (e: TimeoutException) {
            return@withContext getString(R.string.no_network)
        }
        // Success needs both a successful response and an authorized client; the user id falls
        // back to "" when the token carries none.
        if (response.isSuccessful && client.isAuthorized) {
            spidPreferences.userId = client.accessToken?.userID ?: ""
            null
        } else {
            // A missing or empty SPiD message is replaced by the generic login error.
            response.getSPiDException()?.message?.takeIf { it.isNotEmpty() } ?: getString(R.string.error_logging_in)
        }
    }

    private fun logout() {
        (authenticateManager.authProvider ?: SPiDAuthenticate()).logout()
        userPreferences.clearCredentials()
        email.setText("")
        password.setText("")
        error.visibility = View.GONE
        showSavedLogin()
    }

    private fun showSavedLogin() {
        // A login counts as saved only when both e-mail and password are stored; an e-mail alone
        // hides the logged-in line and the logout button.
        val saved = userPreferences.email?.takeIf { userPreferences.password != null }
        loggedInAs.visibility = if (saved != null) View.VISIBLE else View.GONE
        logout.visibility = if (saved != null) View.VISIBLE else View.GONE
        if (saved != null) {
            loggedInAs.text = getString(R.string.loginbuy_logged_in_as, saved)
            // The e-mail field is prefilled with the saved address, so logging in again needs only
            // the password.
            email.setText(saved)
        }
    }

    private fun showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }
}
