package com.velrotor.reader.view.helpers;

/**
 * Something whose state a control puts back to its start (e.g. a zoom or a fading button row).
 */
public interface ResetListener {

    /**
     * Puts the state back to its start; implementations decide what that is.
     */
    void reset();
}
