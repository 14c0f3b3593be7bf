/*
 * Callbacks to enable or disable the interface and to report a result with its message.
 */
package com.velrotor.reader.activityhelper;

public interface ToggleInterface  {
    void toggleInterfaceEnabled(boolean isEnabled);
    void toggleResult(boolean result, String message);
}
