package com.velrotor.reader.activityhelper;

import android.os.Bundle;

import com.velrotor.reader.model.content.Edition;

/**
 * Lets a host hand a fragment its folder and saved state, and forward data changes and dialog
 * clicks to it.
 */
public interface StructureFragment {

    void setFolder(Edition folder);

    void setSavedInstanceState(Bundle savedInstanceState);

    /// When the data structure is changed
    void dataStructureChanged();

    /***
     * Lets the fragment handle a dialog click
     * @param dialogID the dialog id to handle
     * @param handleOK true if it a return for an OK and false for Cancel
     * @return true if the dialog is handled
     */
    boolean handleDialogClick(String dialogID, boolean handleOK);
}
