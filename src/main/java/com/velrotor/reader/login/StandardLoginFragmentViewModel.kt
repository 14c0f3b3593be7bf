package com.velrotor.reader.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.LoginBuyAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The login tab's work: checks that e-mail and password are filled in, has the server check them
 * (for the issue to open, when there is one) and keeps them as the saved login when it grants access;
 * logging out forgets the saved login.
 */
class StandardLoginFragmentViewModel(
    val authenticateManager: AuthenticateManager,
    val appResources: AppResources,
    val userPrefs: UserPreferences
) : BaseViewModel<Any>() {

    /** Where a login stands. */
    sealed class LoginState {
        object Working : LoginState()
        object LoggedIn : LoginState()
        object LoggedOut : LoginState()
        class Refused(val message: String) : LoginState()
    }

    /**
     * The Main dispatcher lets the coroutine set the LiveData through value. The SupervisorJob
     * keeps one failed login from cancelling the scope for later attempts.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val mutableState = MutableLiveData<LoginState>()

    val state: LiveData<LoginState>
        get() = mutableState

    /** The e-mail of the saved login, or null. */
    val loggedInEmail: String?
        get() = userPrefs.email?.takeIf { userPrefs.password != null }

    fun login(email: String, password: String, provisional: ProvisionalKt.ProvisionalItem?) {
        val trimmedEmail = email.trim()
        when {
            // The e-mail is trimmed first, so blanks alone count as missing. The password is not
            // trimmed, so a password of only spaces passes on to the server.
            trimmedEmail.isEmpty() -> mutableState.value = LoginState.Refused(appResources.getString(R.string.loginbuy_missing_email))
            password.isEmpty() -> mutableState.value = LoginState.Refused(appResources.getString(R.string.loginbuy_missing_password))
            else -> {
                // Working is set before the launch, so observers see it before the server answers.
                mutableState.value = LoginState.Working
                scope.launch {
                    val message = LoginBuyAccess.tryLogin(authenticateManager, userPrefs, appResources, provisional) {
                        it.setCredentials(trimmedEmail, password)
                    }
                    // A null message from tryLogin means access was granted; any text is the
                    // reason shown for the refusal.
                    mutableState.value = if (message == null) LoginState.LoggedIn else LoginState.Refused(message)
                }
            }
        }
    }

    fun logout() {
        authenticateManager.authProvider?.logout()
        userPrefs.clearCredentials()
        mutableState.value = LoginState.LoggedOut
    }

    override fun onCleared() {
        // Cancelling here stops a login still in flight from setting the state after the view
        // model is gone.
        scope.cancel()
        super.onCleared()
    }
}
