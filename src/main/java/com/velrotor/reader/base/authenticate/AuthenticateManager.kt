package com.velrotor.reader.base.authenticate

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.model.content.parsers.AuthenticateParser
import com.velrotor.reader.model.network.Authenticate
import com.velrotor.reader.model.network.AuthenticationFactory
import com.velrotor.reader.model.network.AuthenticationProvider
import com.velrotor.reader.utilities.Screen
import com.velrotor.reader.utilities.StringHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Access checks of the new layer, with the saved credentials (user_preferences): a thin adapter
 * over the old layer's [Authenticate] / [AuthenticationFactory] path (issue access, `url_authenticate`)
 * and the server's login check ([AuthenticateApi.validateUser]).
 */
class AuthenticateManager(
    private val authenticateApi: AuthenticateApi,
    private val kioskRepository: KioskRepository,
    private val navigator: Navigator,
    private val userPreferences: UserPreferences,
    private val appResources: AppResources
) {

    /** The flavour's provider (e.g. SPiD), registered with the old layer's factory too. */
    var authProvider: AuthenticationProvider? = null
        /**
         * The setter is private, so every change goes through setAuthProvider and the old layer's
         * factory stays in step.
         */
        private set

    fun setAuthProvider(authProvider: AuthenticationProvider?) {
        this.authProvider = authProvider
        AuthenticationFactory.setRegisteredAuthenticationProvider(authProvider)
    }

    /**
     * Asks for access to an issue with the saved credentials. options is appended to the request
     * (e.g. "&forcenew=true"); retry asks once more when the first answer is a refusal.
     *
     * @return the server's answer, with the page file URLs
     * @throws AuthenticationException when the server refuses access
     * @throws java.io.IOException when the server cannot be reached
     */
    suspend fun authenticateWithSavedCredentials(
        customer: String,
        catalog: Int,
        options: String = "",
        retry: Boolean = false
    ): AuthenticateParser = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, since the old layer's call blocks.
        var answer = authenticate(customer, catalog, options)
        // At most one more try, and only after a refusal.
        if (answer.error.isRefusal() && retry) {
            answer = authenticate(customer, catalog, options)
        }
        // An error that is null, empty or the text "null" is not a refusal. The exception carries
        // the message, or the error code when there is no message.
        if (answer.error.isRefusal()) {
            throw AuthenticationException(answer.message ?: answer.error, answer.reason)
        }
        answer
    }

    private fun authenticate(customer: String, catalog: Int, options: String): AuthenticateParser {
        // Options follow the alternative input. Example: "x" plus "&forcenew=true" gives
        // "x&forcenew=true". With no alternative input, it is options alone.
        val altInput = (userPreferences.alternativeInput ?: "") + options
        // Email, password and subscription are URL-encoded here. The alternative input and options
        // are not, since options carries its own "&".
        return Authenticate.authenticate(
            customer, catalog,
            android.net.Uri.encode(userPreferences.email ?: ""),
            android.net.Uri.encode(userPreferences.password ?: ""),
            android.net.Uri.encode(userPreferences.subscriptionNumber ?: ""),
            altInput,
            Screen.getScreenSize().getName()
        )
    }

    /**
     * Checks the saved credentials with the server.
     *
     * @throws AuthenticationException when there are none or the server refuses them
     */
    suspend fun validateUserWithSavedCredentials() = withContext(Dispatchers.IO) {
        // Without credentials it fails before any request is made.
        if (!userPreferences.hasCredentials()) {
            throw AuthenticationException(null, "login_required")
        }
        val body = authenticateApi.validateUser(
            StringHelper.getCustomerPrefix() ?: "",
            userPreferences.email ?: "",
            userPreferences.password ?: "",
            userPreferences.subscriptionNumber ?: "",
            "android"
        ).blockingGet()
        // use closes the response body even when reading it fails.
        val json = JSONObject(body.use { it.string() })
        // A missing or non-boolean access_granted counts as refused. optString(name, null) gives
        // null for an absent message or reason.
        if (!json.optBoolean("access_granted")) {
            throw AuthenticationException(json.optString("message", null), json.optString("reason", null))
        }
    }

    /**
     * The text "null" counts as no error, the same as null or empty.
     */
    private fun String?.isRefusal(): Boolean = !isNullOrEmpty() && this != "null"
}
