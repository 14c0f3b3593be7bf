package com.velrotor.reader;

import com.velrotor.reader.model.content.Spread;

/**
 * A reader screen that its page bar and search bar can move through the pages.
 */
public interface SpreadNavigationInterface {

    /** Shows the spread holding this page; false if the page could not be shown. */
    boolean goToPage(int page);

    /** The first page shown now. */
    int getCurrentPageNumber();

    /** The spread shown now. */
    Spread getCurrentSpread();
}
