package com.velrotor.reader.spid

import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.spid.di.DaggerSpidComponent

import javax.inject.Inject

/** The flavour's sign-in screen, through SPiD (LoginActivity picks it when the auth provider is SPiD). */
// Its job comes with the login/buy issue.
class SPiDLoginFragment : BaseFragment() {

    @Inject
    lateinit var spidPreferences: SpidPreferences

    @Inject
    lateinit var userPreferences: UserPreferences

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun injectDaggerComponent() {
        DaggerSpidComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }
}
