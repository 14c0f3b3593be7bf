/*
 * Displays one RSS image item inside a screen that hosts an RSSImageFragment. The static start
 * helpers aim an intent at this activity and attach the item as a serializable extra, and onCreate
 * reads it back under the same fixed key.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.fragments.RSSImageFragment;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

import java.io.Serializable;

public class RSSImageActivity extends AbstractServerActivity {

    private static final String TAG = RSSImageActivity.class.toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtility.addIndeterminateProgress(this);

        // The layout must be inflated first, because the fragment looked up next is declared in
        // it.
        setContentView(R.layout.rss_image_layout);

        final RSSImageFragment fragment = (RSSImageFragment) getFragmentManager().findFragmentById(R.id.rss_image_fragment);
        fragment.setOpensRssUrl();

        final Serializable item = getIntent().getSerializableExtra("com.velrotor.reader.rss_image_item");

        // Without the extra, the fragment gets no item, but the action bar title is still taken
        // from it.
        if (item != null) {
            fragment.setRssImageItem((RSSImageItem) item);
        }

        ActivityUtility.setupActionBar(this, showBackButton(), fragment.getActionBarTitle());

    }

    @Override
    protected int getMenuResource() {
        return R.menu.rss_image_menu_reference;
    }


    @Override
    public void setSpinnerState(boolean on) {
        // no spinner is shown in this activity
    }

    /**
     * A caller's intent is reused with its existing extras and only retargeted here. The item
     * extra is added only when the item is non-null.
     */
    public static void start(final Activity activity, final Intent intent, final RSSImageItem rssImageItem) {
        final Intent targetIntent;
        if (intent != null) {
            targetIntent = intent;
            targetIntent.setClass(activity, RSSImageActivity.class);
        } else {
            targetIntent = new Intent(activity, RSSImageActivity.class);
        }
        if (rssImageItem != null) {
            targetIntent.putExtra("com.velrotor.reader.rss_image_item", rssImageItem);
        }

        activity.startActivity(targetIntent);
    }

    /**
     * The intent must be non-null, since setClass is called on it directly.
     */
    public static void start(Activity activity, Intent intent) {
        intent.setClass(activity, RSSImageActivity.class);
        activity.startActivity(intent);
    }
}
