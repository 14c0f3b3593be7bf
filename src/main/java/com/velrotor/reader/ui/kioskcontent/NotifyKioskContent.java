package com.velrotor.reader.ui.kioskcontent;

/**
 * A kiosk page that the kiosk's pager adapter tells when it is selected or left.
 */
public interface NotifyKioskContent {

    /** The page was left (another tab was selected): go back to its start. */
    void notifyKioskFragmentReset();

    /** The page became the selected tab. */
    void notifyKioskFragmentSelected();
}
