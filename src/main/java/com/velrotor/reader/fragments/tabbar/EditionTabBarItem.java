/*
 * Tab bar item for editions, shown as selected under edition screens and starting
 * StructureEditionActivity from anywhere else.
 */
package com.velrotor.reader.fragments.tabbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.EditionActivity;
import com.velrotor.reader.StructureEditionActivity;

public class EditionTabBarItem extends VelrotorTabBarItem {
    private static final String TAG = EditionTabBarItem.class.toString();

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        // StructureEditionActivity is tested before EditionActivity so that it gets its own rule:
        // the item stays selected but is only clickable when the activity reports it is not the
        // first.
        if (getActivity() instanceof StructureEditionActivity) {
            final StructureEditionActivity activity = (StructureEditionActivity) getActivity();
            final boolean enable = !activity.isFirst();
            view.setEnabled(enable);
            view.setSelected(true);
        } else if (getActivity() instanceof EditionActivity) {
            view.setEnabled(false);
            view.setSelected(true);
        } else {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the structure edition screen with no extra intent and false for its
                    // flag.
                    StructureEditionActivity.start(getActivity(), null, false);
                }
            });
        }

        return view;
    }
}
