package com.velrotor.reader.activityhelper;

import android.content.Context;

import com.velrotor.reader.model.content.Provisional;

import java.util.Comparator;

/**
 * The order of the kiosk's issues when a flavour names a sorter in {@code R.string.kiosk_sorting_comparator}:
 * the kiosk makes one by its class name, hands it the context, and sorts its issues with it.
 */
public abstract class KioskContentSorter implements Comparator<Provisional> {

    /**
     * Null until setContext; the kiosk sets it before sorting.
     */
    private Context mContext;

    /**
     * Call before sorting, because compare may read getContext().
     */
    public void setContext(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }
}
