package com.velrotor.reader.login

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

// Its job comes with the login/buy issue.
class StandardLoginFragmentViewModel(
    val authenticateManager: AuthenticateManager,
    val appResources: AppResources,
    val userPrefs: UserPreferences
) : BaseViewModel<Any>()
