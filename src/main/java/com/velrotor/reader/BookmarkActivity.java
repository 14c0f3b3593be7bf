/*
 * Shows the bookmarks list screen with its own layout, action bar title and menu, and reapplies
 * the app locale after configuration changes. Two static helpers start it, either with a fresh
 * intent or by retargeting one the caller already built.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.AbstractListActivity;

public class BookmarkActivity extends AbstractListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks_layout);
        ActivityUtility.setupActionBar(this, false, getString(R.string.action_bar_bookmarks));
    }

    @Override
    public void setSpinnerState(boolean visible) {
    }

    @Override
    protected int getMenuResource() {
        return R.menu.bookmark_menu_reference;
    }
    
    public static void startBookmarkActivity(Activity activity) {
        Intent intent = new Intent(activity, BookmarkActivity.class);
        activity.startActivity(intent);
    }
    
    public static void start(Activity activity, Intent intent) {
        // Keeps the caller's extras and flags and only redirects the intent to this class.
        intent.setClass(activity, BookmarkActivity.class);
        activity.startActivity(intent);        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because a configuration change can reset the locale that onCreate applied.
        Application.setLocaleFromLanguagesResource();
    }
}
