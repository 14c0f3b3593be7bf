package com.velrotor.reader.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.velrotor.reader.fragments.content.GenericListCallback;

/**
 * Base for content fragments that can be shown as a dialog or embedded. The handler is bound to
 * the looper of the thread that constructs the fragment.
 */
public abstract class GenericContentFragment extends DialogFragment {

    protected GenericListCallback callback;
    protected View.OnTouchListener touchListener;
    protected Handler handler = new Handler();
    protected View rootView;

    /**
     * Sets the touchListener on the contentFragment
     * @param touchListener the listener to use
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Sets up a callback
     * @param callback the callback to use
     */
    public void setCallback(GenericListCallback callback) {
        this.callback = callback;
    }

    /**
     * Handles a click event
     * @param clickEvent the raw motion event
     * @return whether the event was handled
     */
    public abstract boolean handleClickEvent(MotionEvent clickEvent);

    /**
     * The item's concrete type is left to each subclass.
     */
    public abstract void setContent(Context context, Object item);
}
