/*
 * Chooses the authentication provider for each sign-in or logout. A debug preference can select a
 * provider that is loaded by class name, checking one name and then the other. If that class
 * cannot be loaded or built, the failure is logged and the next option is tried. After these comes
 * the provider registered at startup, and without one a fresh standard provider.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;

public class AuthenticationFactory {

    private static final String TAG = AuthenticationFactory.class.toString();

    /** The flavour's provider, registered at start (AuthenticateManager.setAuthProvider). */
    private static volatile AuthenticationProvider registeredProvider;

    public static void setRegisteredAuthenticationProvider(AuthenticationProvider provider) {
        registeredProvider = provider;
    }

    public static AuthenticationProvider getAuthenticationProvider() {
        if (DebugPrefsUtil.isAuthProvider(Application.getAppContext(), "SPID")) {
            try {
                Class<?> wrapperClass = Class.forName("com.velrotor.reader.spid.AuthenticateWrapper");
                // A new instance is built on every call, so a reflected provider keeps no state
                // between calls.
                AuthenticationProvider authProvider = (AuthenticationProvider) wrapperClass.newInstance();
                return authProvider;
            } catch (Exception e) {
                L.d(TAG, "No SPiD authentication wrapper available");
            }
        }
        if (DebugPrefsUtil.isAuthProvider(Application.getAppContext(), "INFOSOFT")) {
            try {
                Class<?> wrapperClass = Class.forName("com.velrotor.reader.infosoft.AuthenticateWrapper");
                AuthenticationProvider authProvider = (AuthenticationProvider) wrapperClass.newInstance();
                return authProvider;
            } catch (Exception e) {
                L.d(TAG, "No Infosoft authentication wrapper available");
            }
        }
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        AuthenticationProvider registered = registeredProvider;
        if (registered != null) {
            return registered;
        }
        return new StandardAuthenticationProvider();
    }

}
