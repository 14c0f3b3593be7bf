/*
 * LinearLayout that caps its measured width at the room needed for the enabled tab-bar buttons.
 * The cap is the configured button width times the number of tab items switched on in boolean
 * resources. Each constructor computes it once and stores it, so later resource changes are not
 * seen. onMeasure narrows the width spec to that cap only when the parent offers more.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velrotor.reader.R;

public class TabBarMaxWidthLinearLayout extends LinearLayout {

    /**
     * This field is zero when no tab item is enabled, and zero switches the cap off in onMeasure.
     */
    private final int mMaxWidth;

    public TabBarMaxWidthLinearLayout(Context context) {
        super(context);
        mMaxWidth = getMaxWidth();
    }

    public TabBarMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxWidth = getMaxWidth();
    }

    /**
     * This method is called from the constructors, so an override runs before any subclass fields
     * are initialised. For example, 4 enabled items at 96 px each give a cap of 384.
     */
    protected int getMaxWidth() {
        int tabBarButtonWidth = getResources().getDimensionPixelSize(R.dimen.tab_bar_button_width);
        int tabBarItems = getTabBarItemCount();

        return tabBarItems * tabBarButtonWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's measure mode is kept and only the size is lowered. With a cap of 384, an
        // offer of 600 becomes 384, and an offer of 300 is left alone.
        if (mMaxWidth > 0 && mMaxWidth < size) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Calculate amount of items in the tab bar according to the configuration
     */
    private int getTabBarItemCount() {
        // Ten resource flags are checked, one per possible item, so the count ranges from 0 to 10.
        int tabBarItems = 0;
        if (getResources().getBoolean(R.bool.show_tabbar_kiosk_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_library_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_login_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_rss_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_demo_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_help_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_bookmark_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_edition_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_webpage_item)) {
            tabBarItems++;
        }
        if (getResources().getBoolean(R.bool.show_tabbar_youtube_item)) {
            tabBarItems++;
        }
        return tabBarItems;
    }


}
