package com.velrotor.reader

import android.content.Intent
import android.os.Bundle
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.utilities.IntentHandler
import javax.inject.Inject

/**
 * The launcher: hands on to the kiosk with what it was started with (the push notification's
 * extras); a deep link to the screen it names, or to the older kiosk that opens the issue it names.
 */
class SplashScreenActivity : BaseKtActivity() {

    @Inject
    lateinit var appPrefs: AppPrefs

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(application).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val kiosk = Intent(this, KioskActivity::class.java)
        // All extras are passed on, so a push notification's extras reach the kiosk.
        intent.extras?.let { kiosk.putExtras(it) }
        // Only an intent with data counts as a deep link. Its action and data go along to the
        // screen that handles it.
        intent.data?.let {
            kiosk.action = intent.action
            kiosk.data = it
            // A deep link: the screen a view link names, else the older kiosk, whose IntentHandler opens what it names
            kiosk.setClassName(this, IntentHandler().getActivity(intent, this) ?: com.velrotor.reader.KioskActivity::class.java.name)
        }
        startActivity(kiosk)
        // Closes, so back from the kiosk does not return to this screen.
        finish()
    }
}
