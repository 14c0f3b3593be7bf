/*
 * Shows one RSS item in a FullRSSContentFragment and reports the current item back to the caller
 * as the activity result. The item, URL and category come from saved state or the launching intent
 * and are saved again on each recreation. On two-pane layouts in landscape it sets the result and
 * finishes at once. updateItemSelection swaps the fragment for a newly selected item and picks a
 * slide animation from the old fragment's swipe direction.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.velrotor.reader.fragments.FullRSSContentFragment;
import com.velrotor.reader.fragments.RSSListFragmentCallBack;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

public class FullRSSContentActivity extends AbstractServerActivity implements RSSListFragmentCallBack {

	private static final String TAG = FullRSSContentActivity.class.toString();

	private String url;
	private RSSListItem item;
	private String selectedCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		if (savedInstanceState != null) {
			item = (RSSListItem) savedInstanceState.getSerializable("com.velrotor.reader.fragments.rss_list_item");
			url = savedInstanceState.getString("com.velrotor.reader.url");
			selectedCategory = savedInstanceState.getString("com.velrotor.reader.selected_category");
		} else {
			item = (RSSListItem) getIntent().getSerializableExtra("com.velrotor.reader.fragments.rss_list_item");
			url = getIntent().getStringExtra("com.velrotor.reader.url");
			selectedCategory = getIntent().getStringExtra("com.velrotor.reader.selected_category");
		}
		// The result is set before the possible early finish, so the caller receives the item even
		// then.
		setResult();
		if (this.getResources().getBoolean(R.bool.has_two_panes) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else {
			setContentView(R.layout.full_rss_content_layout);
			// The fragment is added only on a fresh start, because after recreation the fragment
			// manager restores it.
			if (savedInstanceState == null) {
				FullRSSContentFragment fragment = FullRSSContentFragment.newInstance(item, url, selectedCategory);
				final FragmentTransaction ft = this.getFragmentManager().beginTransaction();
				ft.add(R.id.full_rss_content_fragment, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}
	}

	private void setResult() {
		Intent intent = new Intent();
		// The result is OK with the item when one is present, otherwise CANCELED.
		if (item != null) {
			intent.putExtra("com.velrotor.reader.fragments.rss_list_item", item);
			this.setResult(RESULT_OK, intent);
		} else {
			this.setResult(RESULT_CANCELED);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always cancels, overriding any OK result set earlier.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back, so it also returns CANCELED.
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected int getMenuResource() {
		return R.menu.full_rss_content_menu_reference;
	}

	private void setupActionBar() {
		ActivityUtility.addIndeterminateProgress(this);
		ActivityUtility.setupActionBar(this, false, "");
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("com.velrotor.reader.fragments.rss_list_item", item);
		outState.putString("com.velrotor.reader.url", url);
		outState.putString("com.velrotor.reader.selected_category", selectedCategory);
	}

	@Override
	public void setSpinnerState(boolean state) {
		ActivityUtility.setProgressBarVisibility(this, state);
	}

	@Override
	public void updateItemSelection(RSSListItem item) {
		this.item = item;
		setResult();
		final FragmentManager fragmentManager = getFragmentManager();
		FullRSSContentFragment fullRSSContentFragment = (FullRSSContentFragment) fragmentManager.findFragmentById(R.id.full_rss_content_fragment);
        // The fragment is replaced only when none exists or it shows a different item. The old
        // fragment's swipe direction picks the slide animation, and no swipe means no custom
        // animation.
        if(fullRSSContentFragment == null || !item.equals(fullRSSContentFragment.getShownItem())) {
        	GestureHelper.Swipe direction = GestureHelper.Swipe.NO_SWIPE;
	        if(fullRSSContentFragment != null) {
	        	direction = fullRSSContentFragment.getDirection();
	        }
	        fullRSSContentFragment = FullRSSContentFragment.newInstance(item, url, selectedCategory);
			final FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.full_rss_content_fragment, fullRSSContentFragment);
			//Controlling transitions
			switch (direction) {
			case LEFT:
				ft.setCustomAnimations(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
				break;
			case RIGHT:
				ft.setCustomAnimations(R.anim.slide_rigth_to_left_out, R.anim.slide_rigth_to_left_in);
				break;
			default:
				break;
			}
			ft.commit();
        }
	}

	/**
	 * Starts the full rss content activity with the given RSSListItem.
	 * 
	 * @param activity
	 *            the origin activity
	 * @param item
	 *            the RSSListItem
	 */
	public static void startFullRSSContentActivity(final Activity activity, final RSSListItem item, String url, boolean overrideLandscape, String selectedCategory) {
		Intent intent = new Intent(activity, FullRSSContentActivity.class);
		intent.putExtra("com.velrotor.reader.fragments.rss_list_item", item);
		intent.putExtra("com.velrotor.reader.url", url);
		intent.putExtra("com.velrotor.reader.selected_category", selectedCategory);
		// Request code 10011 identifies this result to the calling activity.
		activity.startActivityForResult(intent, 10011);
	}
}
