package com.velrotor.reader.fragments.content;

import android.view.MotionEvent;

import com.velrotor.reader.activityhelper.Activity2Fragment;

/**
 * The generic list as its content fragment and swipe listener see it.
 */
public interface GenericListCallback extends Activity2Fragment {

    /** @return the number of rows. */
    int getCount();

    /** @return the selected row, or -1. */
    int getPosition();

    /** Select the row and show its content. */
    void setPosition(int position);

    /** @return true if the row can be selected. */
    boolean isEnabled(int position);

    /**
     * Select the next enabled row in the direction (+1 next, -1 previous).
     *
     * @return true if a row was selected.
     */
    boolean select(int direction);

    /** Hand a tap to the content. */
    boolean handleClickEvent(MotionEvent event);
}
