/*
 * Abstract fragment that draws one tab-bar button from the attributes on its XML fragment tag.
 * onInflate reads the label, icon, line limit and layout into fields, and onCreateView later
 * inflates that layout and applies them. onInflate must therefore run before onCreateView, or the
 * fields keep their Java defaults.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrotor.reader.R;

public abstract class VelrotorTabBarItem extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = VelrotorTabBarItem.class.toString();

    private String name;

    private int icon;

    private int layoutResId;

    private int maxLines;


    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray arguments = activity.obtainStyledAttributes(attrs, R.styleable.TabBarFragmentArguments);
        name = (String) arguments.getText(R.styleable.TabBarFragmentArguments_name);
        // Zero stands for no icon, and onCreateView checks for it before loading a drawable.
        icon = arguments.getResourceId(R.styleable.TabBarFragmentArguments_icon, 0);
        maxLines = arguments.getInt(R.styleable.TabBarFragmentArguments_max_lines, 1);
        // When no layout attribute is given, the standard tab_bar_item layout is used.
        layoutResId = arguments.getResourceId(R.styleable.TabBarFragmentArguments_layout, R.layout.tab_bar_item);
        // The TypedArray is recycled only after every value has been copied into fields.
        arguments.recycle();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the inflated layout must be a Button, or this cast throws.
        Button button = (Button) layoutInflater.inflate(layoutResId, container, false);
        if (icon != 0) {
            // The icon goes in the top slot, so it sits above the label.
            button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(icon), null, null);
        }
        button.setMaxLines(maxLines);
        button.setText(name);
        return button;
    }

}
