package com.velrotor.reader.model.spread;

/**
 * How the reader came to the page it shows, as reading is tracked.
 */
public enum Navigation {
    /**
     * Pages and Swipe tell apart the two tracked ways of reaching a page.
     */
    None,
    Pages,
    Swipe
}
