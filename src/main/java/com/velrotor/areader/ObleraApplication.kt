/*
 * Subclasses the reader Application so its authentication manager uses an SPiDAuthenticate
 * provider.
 */
package com.velrotor.areader

import com.velrotor.reader.Application
import com.velrotor.reader.spid.SPiDAuthenticate

class ObleraApplication : Application() {

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(SPiDAuthenticate())
    }
}
