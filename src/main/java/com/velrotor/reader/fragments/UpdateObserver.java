package com.velrotor.reader.fragments;

/**
 * Told when the item selected in an observed fragment changes (e.g. the kiosk gallery's selected provisional).
 */
public interface UpdateObserver {
    /**
     * The argument is the new selection; its type depends on the observed fragment.
     */
    void update(Object object);
}
