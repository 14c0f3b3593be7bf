package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when a list card (articles of a category, RSS items) is folded in again.
 */
public interface OnListCollapsedListener {

    /** @param headerText the category (header) of the list that was folded in */
    void listCollapsed(String headerText);
}
