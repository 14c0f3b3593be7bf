package com.velrotor.reader.activityhelper;

/**
 * Implemented by the screens and fragments that answer the buttons of a dialog they opened; the dialog is
 * known by its fragment tag. Each method answers whether the click was handled.
 */
public interface HandleDialogInteractions {

    /**
     * True when this tag's dialog was answered here. False for tags the implementer does not know.
     */
    boolean positiveButtonClick(String tag);

    boolean negativeButtonClick(String tag);
}
