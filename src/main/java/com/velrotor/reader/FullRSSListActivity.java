/*
 * Opens a screen listing full RSS items in a FullRSSListFragment, and gives other activities
 * static launchers that open it directly or only after a ValidateUser check. Every launch path
 * ends in startActivityWithRSSItem, which builds one intent with optional item and URL extras. On
 * a fresh start, and when an OK result arrives for request 10011, the item from the extras goes to
 * the fragment through setInitialItem and then updateItemSelection. The fragment calls back
 * through RSSListFragmentCallBack to toggle the progress spinner and to change the selection.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.activityhelper.ValidationResponse;
import com.velrotor.reader.fragments.FullRSSListFragment;
import com.velrotor.reader.fragments.RSSListFragmentCallBack;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.TrackingUtilities;

public class FullRSSListActivity extends AbstractServerActivity implements RSSListFragmentCallBack {

    private static final String TAG = FullRSSListActivity.class.toString();
    public FullRSSListActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ActivityUtility.addIndeterminateProgress(this);
    	ActivityUtility.setupActionBar(this, false, getString(R.string.action_bar_full_rss));
        setContentView(R.layout.full_rss_list_layout);
        TrackingUtilities.getTracker().setupTracker(getApplicationContext());
        // The spinner is shown from creation until a setSpinnerState(false) callback hides it.
        ActivityUtility.setProgressBarVisibility(this, true);

        // Skipped on recreation, so the launch item is applied once rather than after every
        // configuration change.
        if(savedInstanceState == null) {
            RSSListItem intialItem = (RSSListItem)getIntent().getSerializableExtra("com.velrotor.reader.fragments.rss_list_item");

            if(intialItem != null) {
                // The fragment is declared in the layout, so it can be found by id only after
                // setContentView; this path does no null check and relies on that id holding a
                // FullRSSListFragment.
                FullRSSListFragment fragment = (FullRSSListFragment) getFragmentManager().findFragmentById(R.id.full_rss_list_fragment);
                fragment.setInitialItem(intialItem);
                fragment.updateItemSelection(intialItem);
            }
        }
    }

    @Override
    protected int getMenuResource() {
        return R.menu.full_rss_list_menu_reference;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // This screen's own entry in the shared menu is disabled, so it cannot be relaunched from
        // itself.
        MenuItem fullRSSMenuItem = menu.findItem(R.id.menu_full_rss);

        if(fullRSSMenuItem != null) {
            fullRSSMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureID, MenuItem menuItem) {
        // Home is handled only when the base class did not consume the item; true is returned
        // either way, so every selection counts as handled.
        if (!super.onMenuItemSelected(featureID, menuItem)) {
            if (menuItem.getItemId() == android.R.id.home) {
                ActivityUtility.startMainActivity(this, null);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10011:
                if (RESULT_OK == resultCode) {
                    // The result carries a FullRSS under the same extra key used at launch, and it
                    // is applied to the fragment in the same two steps as in onCreate.
                    FullRSS rssListItem = (FullRSS) data.getSerializableExtra("com.velrotor.reader.fragments.rss_list_item");
                    FullRSSListFragment fragment = (FullRSSListFragment) getFragmentManager().findFragmentById(R.id.full_rss_list_fragment);
                    if (fragment != null) {
                        fragment.setInitialItem(rssListItem);
                        fragment.updateItemSelection(rssListItem);
                    }
                }
                break;
        }
    }

    @Override
	public void setSpinnerState(boolean isEnabled) {
		ActivityUtility.setProgressBarVisibility(this, isEnabled);
	}

	@Override
	public void updateItemSelection(RSSListItem rssListItem) {
	    FullRSSListFragment fragment = (FullRSSListFragment) getFragmentManager().findFragmentById(R.id.full_rss_list_fragment);
	    if (fragment != null) {
	        fragment.updateItemSelection(rssListItem);
	    }
	}

    public static void startFullRSSActivity(Activity activity) {
        // A plain launch with no button, no URL and no access check.
        startFullRSSActivity(activity, null, null, false);
    }

    public static void startFullRSSActivity(Activity activity, View button, String url, boolean checkAccess) {
        // With checkAccess the screen opens only if validation succeeds, and the button is not
        // re-enabled on that path. Without it the screen opens at once, and the button is
        // re-enabled only when the caller is an AbstractServerActivity, because only that type has
        // a handler.
        if (checkAccess) {
            checkFullRSSAccessAndOpen(activity, url, null);

        } else {
            FullRSSListActivity.startActivity(activity, url);
            if(activity instanceof AbstractServerActivity) {
                AbstractServerActivity abstractServerActivity = (AbstractServerActivity) activity;
                enableView(abstractServerActivity, button);
            }
        }
    }

    public static void startFullRSSActivity(AbstractServerActivity activity, View button, RSSListItem rssListItem) {
        Context applicationContext = activity.getApplicationContext();
        // Whether to validate comes from the should_check_fullrss_access resource, not from an
        // argument.
        if (applicationContext.getResources().getBoolean(R.bool.should_check_fullrss_access)) {
            checkFullRSSAccessAndOpen(activity, null, rssListItem);

        } else {
            FullRSSListActivity.startActivityWithRSSItem(activity, null, rssListItem);
            enableView(activity, button);
        }
    }

    private static void enableView(AbstractServerActivity activity, final View view) {
        if (view != null) {
            // Enabling is posted to the activity's handler rather than done inline.
            activity.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    view.setEnabled(true);
                }
            });
        }
    }

    private static void checkFullRSSAccessAndOpen(final Activity activity, final String url, final RSSListItem rssListItem) {
        // execute() runs ValidateUser without blocking. On success the callback opens the screen
        // with the given URL or item; otherwise it opens LoginActivity and shows the
        // limited-content toast.
        new ValidateUser(new ValidateUser.ValidateUserResponse() {
            @Override
            public void onResponse(ValidationResponse validationResponse) {
                if (validationResponse.isValidationSucceded()) {
                    FullRSSListActivity.startFullRSSActivity(activity, url, rssListItem);
                } else {
                    String message = activity.getString(R.string.limited_rss_content);
                    if (activity != null) {
                        LoginActivity.startLoginActivity(activity);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    private static void startFullRSSActivity (Activity activity, String url, RSSListItem rssListItem) {
        // Both branches reach startActivityWithRSSItem; the item decides which one is taken.
        if (rssListItem != null) {
            FullRSSListActivity.startActivityWithRSSItem(activity, url, rssListItem);
        } else {
            FullRSSListActivity.startActivity(activity, url);
        }
    }

    private static void startActivity(Activity activity, String url) {
        FullRSSListActivity.startActivityWithRSSItem(activity, url, null);
    }

    private static void startActivityWithRSSItem(Activity activity, String url, RSSListItem rssListItem) {
        Intent intent = new Intent(activity, FullRSSListActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front, removing the
        // activities above it, and hands it the intent through onNewIntent instead of creating a
        // new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (rssListItem != null) {
            intent.putExtra("com.velrotor.reader.fragments.rss_list_item", rssListItem);
        }

        if (url != null) {
            intent.putExtra("com.velrotor.reader.url", url);
        }

        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent intent) {
        // The intent argument is not used; this is always a plain launch.
        FullRSSListActivity.startFullRSSActivity(activity);
    }
}
