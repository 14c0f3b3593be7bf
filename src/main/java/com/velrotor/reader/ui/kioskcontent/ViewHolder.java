package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;

/**
 * Base view holder of every kiosk card. {@link #mView} is the card's root view (the same as
 * {@link #itemView}). An adapter that meets a view type it does not know creates one with a null
 * view; it then holds an empty placeholder view, so the list shows nothing there instead of failing.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public final View mView;

    public ViewHolder(View view) {
        // RecyclerView.ViewHolder rejects a null view, so an empty Space stands in; mView is read
        // from itemView and is that Space then.
        super(view != null ? view : new Space(Application.getAppContext()));
        mView = itemView;
    }
}
