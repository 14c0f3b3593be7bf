/*
 * Chooses the validation provider. If debug preferences name the SPID auth provider, it tries to
 * load that wrapper class by name through reflection, then does the same for INFOSOFT. Otherwise
 * it returns StandardValidationProvider. A failed load is logged and falls through to the next
 * check, so a missing wrapper class ends in the standard provider.
 */
package com.velrotor.reader.activityhelper;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;

public class ValidateFactory {
    private static final String TAG = ValidateFactory.class.toString();

    public static ValidationProvider getValidationProvider() {
        if (DebugPrefsUtil.isAuthProvider(Application.getAppContext(), "SPID")) {
            try {
                Class<?> cls = Class.forName("com.velrotor.reader.spid.ValidateWrapper");
                // newInstance needs an accessible no-argument constructor. A failed cast throws
                // ClassCastException, which is caught the same way as a missing class.
                return (ValidationProvider) cls.newInstance();
            } catch (Exception e) {
                L.d(TAG, "No SPiD validation wrapper available");
            }
        }
        if (DebugPrefsUtil.isAuthProvider(Application.getAppContext(), "INFOSOFT")) {
            try {
                Class<?> cls = Class.forName("com.velrotor.reader.infosoft.ValidateWrapper");
                return (ValidationProvider) cls.newInstance();
            } catch (Exception e) {
                L.d(TAG, "No Infosoft validation wrapper available");
            }
        }
        return new StandardValidationProvider();
    }
}
