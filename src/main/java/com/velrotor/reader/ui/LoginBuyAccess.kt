package com.velrotor.reader.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.preferences.UserPreferences
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The check behind each tab of [LoginBuyActivity]: saves what the reader typed as the login, asks the
 * server with it (for the issue to open when there is one, else the login alone) and keeps it only
 * when the server grants access; otherwise the login saved before comes back.
 */
object LoginBuyAccess {

    /** Writes the typed login into the user preferences. */
    fun interface Save {
        fun save(userPrefs: UserPreferences)
    }

    /** Hears the answer of [tryLogin] on the main thread: null when access is granted, else the message. */
    fun interface Answer {
        fun onAnswer(message: String?)
    }

    /** [tryLogin] for the tabs written in Java: runs while the fragment's view lives. */
    @JvmStatic
    fun tryLogin(
        fragment: Fragment,
        authenticateManager: AuthenticateManager,
        userPrefs: UserPreferences,
        appResources: AppResources,
        provisional: ProvisionalKt.ProvisionalItem?,
        save: Save,
        answer: Answer
    ) {
        // The answer is tied to the view's lifecycle, so it is dropped when the view is destroyed
        // before the server replies.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            answer.onAnswer(tryLogin(authenticateManager, userPrefs, appResources, provisional, save))
        }
    }

    /**
     * @return null when access is granted, else the message to show (the server's when it sent one)
     */
    suspend fun tryLogin(
        authenticateManager: AuthenticateManager,
        userPrefs: UserPreferences,
        appResources: AppResources,
        provisional: ProvisionalKt.ProvisionalItem?,
        save: Save
    ): String? {
        // The saved login is copied before the typed one replaces it, so that a refused attempt
        // can bring it back.
        val before = SavedLogin(userPrefs)
        // The login is saved before the server is asked because both authenticate calls read the
        // saved credentials, not the typed ones.
        save.save(userPrefs)
        val message = check(authenticateManager, appResources, provisional)
        if (message != null) {
            // The earlier login comes back on every refusal, including a network failure.
            before.restore(userPrefs)
        }
        return message
    }

    private suspend fun check(
        authenticateManager: AuthenticateManager,
        appResources: AppResources,
        provisional: ProvisionalKt.ProvisionalItem?
    ): String? = try {
        if (provisional != null) {
            authenticateManager.authenticateWithSavedCredentials(provisional.customer, provisional.catalog)
        } else {
            authenticateManager.validateUserWithSavedCredentials()
        }
        null
    } catch (e: AuthenticationException) {
        // An authentication error with no message, or an empty one, falls back to the generic
        // login error.
        e.message?.takeIf { it.isNotEmpty() } ?: appResources.getString(R.string.error_logging_in)
    } catch (e: IOException) {
        appResources.getString(R.string.no_network)
    }

    /**
     * Holds all five login fields as they were, and restore writes every one of them back.
     */
    private class SavedLogin(prefs: UserPreferences) {
        private val email = prefs.email
        private val password = prefs.password
        private val subscriptionNumber = prefs.subscriptionNumber
        private val voucher = prefs.voucher
        private val alternativeInput = prefs.alternativeInput

        fun restore(prefs: UserPreferences) {
            prefs.email = email
            prefs.password = password
            prefs.subscriptionNumber = subscriptionNumber
            prefs.voucher = voucher
            prefs.alternativeInput = alternativeInput
        }
    }
}
