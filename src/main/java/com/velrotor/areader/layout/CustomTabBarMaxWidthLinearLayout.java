/*
 * Caps the tab bar's measured width at one fixed button width for each tab item enabled by boolean
 * resources. The cap is worked out once at construction, and onMeasure applies it only when it is
 * smaller than the width the parent offers.
 */
package com.velrotor.areader.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.velrotor.reader.layout.TabBarMaxWidthLinearLayout;

import no.norbevex.reader.R;

/**
 * Extends TabBarMaxWidthLinearLayout to limit the tab bar's width to the combined width of its enabled buttons
 */
public class CustomTabBarMaxWidthLinearLayout extends TabBarMaxWidthLinearLayout {

	private final int mMaxWidth;

	public CustomTabBarMaxWidthLinearLayout(Context context) {
		super(context);
		// The cap is fixed for the life of this view, because getMaxWidth is not run again on
		// later measures.
		mMaxWidth = getMaxWidth();

	}

	public CustomTabBarMaxWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxWidth = getMaxWidth();
	}

	@Override
	protected int getMaxWidth() {
		int buttonWidth = getResources().getDimensionPixelSize(R.dimen.tab_bar_button_width);
		int numberOfButtons = getTabBarItemCount();
		return numberOfButtons * buttonWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int givenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With a 48px button width and 5 enabled flags the cap is 240. An offered 720 becomes 240
		// with the same mode, an offered 200 is left alone, and a cap of 0 (no flags set) never
		// applies.
		if (mMaxWidth > 0 && mMaxWidth < givenWidth) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, mode);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Counts each of the twelve show_tabbar flags that is true, so a new tab item needs a line
	 * here to be included in the width.
	 */
	private int getTabBarItemCount(){
		int numberOfButtons = 0;

		if(getResources().getBoolean(R.bool.show_tabbar_kiosk_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_library_item))
			numberOfButtons++;		
		if(getResources().getBoolean(R.bool.show_tabbar_login_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_rss_item))
			numberOfButtons++;		
		if(getResources().getBoolean(R.bool.show_tabbar_demo_item))
			numberOfButtons++;		
		if(getResources().getBoolean(R.bool.show_tabbar_help_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_bookmark_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_edition_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_webpage_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_youtube_item))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_open_external_app))
			numberOfButtons++;
		if(getResources().getBoolean(R.bool.show_tabbar_webpage_2))
			numberOfButtons++;

		return numberOfButtons;
	}

}
