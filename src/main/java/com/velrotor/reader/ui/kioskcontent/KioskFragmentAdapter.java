/*
 * Sets the pager adapter contract for kiosk tabs: subclasses supply the provisional items and
 * respond to tab selection, toolbar display and the index of the current feed.
 */
package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;

import java.util.List;

public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {

    public KioskFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract List<ProvisionalKt.ProvisionalItem> getProvisionals();

    public abstract void notifyNewKioskContentSelected();

    public abstract void animateToolbarToShow();

    public abstract void setIndexOfCurrentKioskFeed(int index);
}
