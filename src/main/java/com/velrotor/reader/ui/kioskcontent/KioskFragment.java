package com.velrotor.reader.ui.kioskcontent;

/**
 * A page of the kiosk's view pager (a title's issue grid, the region picker, narrated articles...).
 */
public interface KioskFragment {

    /**
     * @return the title shown in the kiosk's tab for this page
     */
    String getTitle();

    /**
     * Told by a kiosk page's content as it scrolls, so the kiosk can move its header and toolbar along.
     */
    interface OnScrolledListener {
        /**
         * @param position the page's position in the kiosk's view pager
         * @param offset   how far the page's content is scrolled from its top, in pixels
         * @param dy       the change of the vertical scroll since the last call
         */
        void scrollContent(int position, int offset, int dy);
    }
}
