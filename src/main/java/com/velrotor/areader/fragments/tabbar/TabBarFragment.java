/*
 * Builds the tab bar from the inherited layout, then shows or hides two optional items according
 * to boolean resources.
 */
package com.velrotor.areader.fragments.tabbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.norbevex.reader.R;

public class TabBarFragment extends com.velrotor.reader.fragments.tabbar.TabBarFragment {

    private static final String TAG = TabBarFragment.class.toString();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tabBarLayout = super.onCreateView(inflater, container, savedInstanceState);
        View tabbarOpenExternalApp = tabBarLayout.findViewById(R.id.tabbar_open_external_app);
        if (tabbarOpenExternalApp != null) {
            // GONE rather than INVISIBLE takes the item out of layout, matching the flags
            // CustomTabBarMaxWidthLinearLayout counts when sizing the bar.
            tabbarOpenExternalApp.setVisibility(getResources().getBoolean(R.bool.show_tabbar_open_external_app) ? View.VISIBLE : View.GONE);
        }
        
        // This view is used without a null check, so the inherited layout must contain it.
        final View webPageItem2 = tabBarLayout.findViewById(R.id.tabbar_webpage_item_2);
        webPageItem2.setVisibility(getResources().getBoolean(R.bool.show_tabbar_webpage_2) ? View.VISIBLE : View.GONE);

        
        return tabBarLayout;
    }

}
