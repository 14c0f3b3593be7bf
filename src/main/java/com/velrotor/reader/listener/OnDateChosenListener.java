package com.velrotor.reader.listener;

/**
 * Receives the date picked in a date chooser (month 1-12).
 */
public interface OnDateChosenListener {

    /**
     * The month is 1-based, so January is 1.
     */
    void onDateChosen(int year, int month, int day);
}
