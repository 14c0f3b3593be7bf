/*
 * Shows an image RSS list in an ImageRSSListFragment and holds the current RSSImageItem, which the
 * fragment reads and replaces through ImageRSSListFragmentCallBack. The item starts from the
 * launch intent and can later be replaced by a 10011 result or by the fragment; updateShownItem
 * also makes the fragment reload its list. Static launchers either open the screen directly or
 * first authenticate on a background thread. For that check, stored credentials and device details
 * are formatted into an authenticate URL, fetched, and parsed by AuthenticateParser, and the
 * screen opens when the parser reports no error or the URL is empty. Every launch builds the same
 * CLEAR_TOP|SINGLE_TOP intent with optional item and URL extras.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velrotor.reader.fragments.ImageRSSListFragment;
import com.velrotor.reader.fragments.ImageRSSListFragmentCallBack;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.base.utils.UIHelper;

import java.io.IOException;
import java.io.InputStream;

public class ImageRSSListActivity extends AbstractServerActivity implements ImageRSSListFragmentCallBack {
	
	private static final String TAG = ImageRSSListActivity.class.toString();

	/**
	 * Shared with the fragment through the getter and setter; null when the launch intent carried
	 * no item.
	 */
	private RSSImageItem rssImageItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtility.addIndeterminateProgress(this);
		ActivityUtility.setupActionBar(this, false, getString(R.string.rss_image));
		// Read before setContentView inflates the fragment, so the item is already in place if the
		// fragment asks for it while being created.
		rssImageItem = (RSSImageItem) getIntent().getSerializableExtra("com.velrotor.reader.rss_image_item");
		setContentView(R.layout.image_rss_list_layout);
		TrackingUtilities.getTracker().setupTracker(getApplicationContext());
		ActivityUtility.setProgressBarVisibility(this, true);
	}

	@Override
	protected int getMenuResource() {
		return R.menu.rss_image_menu_reference;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem imageRSSMenuItem = menu.findItem(R.id.menu_rss_image);

		if(imageRSSMenuItem != null) {
			// This screen's own menu entry is disabled, so it cannot be relaunched from itself.
			imageRSSMenuItem.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem menuItem) {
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
					// Only the stored item is replaced here; unlike updateShownItem, the fragment
					// is not asked to reload.
					rssImageItem = (RSSImageItem) data.getSerializableExtra("com.velrotor.reader.rss_image_item");
				}
				break;
		}
	}
	
	@Override
	public void setSpinnerState(boolean isEnabled) {
		ActivityUtility.setProgressBarVisibility(this, isEnabled);
	}
	
	@Override
	public void networkError() {
		int messageId = R.string.error_loading_full_rss;

		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setRSSImageItem(RSSImageItem rssImageItem) {
		this.rssImageItem = rssImageItem;
	}

	@Override
	public RSSImageItem getRSSImageItem() {
		return rssImageItem;
	}


	@Override
	public void updateShownItem(RSSImageItem rssImageItem) {
		// The item is stored before updateList, so any read through getRSSImageItem during the
		// refresh sees the new item.
		this.rssImageItem = rssImageItem;
		ImageRSSListFragment fragment = (ImageRSSListFragment) getFragmentManager().findFragmentById(R.id.image_rss_list_fragment);
		fragment.updateList();

	}

    public static void startImageRSSActivity(Activity activity) {
        startImageRSSActivity(activity, null, null, false);
    }

	public static void startImageRSSActivity(Activity activity, View button, String link, boolean checkRSSAccess) {
		// On both paths the button ends up re-enabled: after the background check finishes, or
		// right after a direct start from an AbstractServerActivity.
		if (checkRSSAccess) {
			// check access before opening
			checkImageRSSAccessAndOpen(activity, link, null, button);

		} else {
			ImageRSSListActivity.startActivity(activity, link);
			if (activity instanceof AbstractServerActivity) {
				AbstractServerActivity abstractServerActivity = (AbstractServerActivity) activity;
				enableView(abstractServerActivity, button);
			}
		}
	}

	private static void enableView(AbstractServerActivity activity, final View view) {
		if (view != null) {
			activity.getHandler().post(new Runnable() {

				@Override
				public void run() {
					view.setEnabled(true);
				}
			});
		}
	}

	private static void checkImageRSSAccessAndOpen(final Activity activity, final String link, final RSSImageItem rssItem,
			final View button) {
		// The network request and parsing run on a new thread, off the calling thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays false if fetching or parsing throws an IOException. In that case the
				// screen is not opened, but the button is still re-enabled below.
				boolean authenticated = false;
				AbstractServerActivity abstractServerActivity = null;
				if (activity instanceof AbstractServerActivity) {
					abstractServerActivity = (AbstractServerActivity) activity;
				}
				try {
					Context applicationContext = activity.getApplicationContext();
					String authenticateURL = createAuthenticateURL(activity, applicationContext);
					// If StringHelper reports the URL as empty, no request is made and the user
					// counts as authenticated.
					if (StringHelper.isStringNonEmpty(authenticateURL)) {
						InputStream inputStream = loadInputStream(applicationContext, authenticateURL);
						AuthenticateParser authenticateParser = loadAuthenticateParser(applicationContext, authenticateURL, inputStream);
						// Access depends only on the parser's error being null; the message step
						// below runs for every parsed response when the caller is an
						// AbstractServerActivity.
						authenticated = authenticateParser.getError() == null;
						if (abstractServerActivity != null) {
							showImageRSSMessage(abstractServerActivity, authenticateParser);
						}
					} else {
						authenticated = true;
					}
				} catch (IOException e) {
				}

				if (authenticated) {
					ImageRSSListActivity.startImageRSSActivity(activity, link, rssItem);
				}

				// Runs whether or not authentication succeeded.
				if (abstractServerActivity != null) {
					enableView(abstractServerActivity, button);
				}
			}
		}).start();

	}

	private static void showImageRSSMessage(AbstractServerActivity activity, AuthenticateParser rssIssParser) {
		// The server's message is used unless it equals the empty string, in which case the
		// limited-content resource text is used. The toast appears only when the error is exactly
		// "No access!".
		String message = "";
		if (!"".equals(rssIssParser.getMessage())) {
			message = rssIssParser.getMessage();
		} else {
			message = activity.getApplicationContext().getResources().getString(R.string.limited_rss_content);
		}

		if ("No access!".equals(rssIssParser.getError())) {
			// Hjælpe metode til popup boks.
			UIHelper.DisplayToast toast = new UIHelper.DisplayToast(activity, message, Toast.LENGTH_SHORT);
			toast.run();
		}
	}

	private static AuthenticateParser loadAuthenticateParser(Context context, String authenticateURL, InputStream inputStream)
			throws IOException {
		// When the debug resource is true, a parse failure logs the URL with its query string
		// removed before the exception is rethrown to the thread's catch.
		try {
			return new AuthenticateParser(context, inputStream);
		} catch (IOException e) {
			if (context.getResources().getBoolean(R.bool.debug)) {
				L.d(TAG, context.getString(R.string.log_debug_url, Uri.parse(authenticateURL).buildUpon().clearQuery().build().toString()));
			}
			throw e;
		}
	}

	private static InputStream loadInputStream(Context context, String authenticateURL) throws IOException {
		// A fetch failure is logged the same way as a parse failure, with the query string
		// removed, and then rethrown.
		try {
			return URLHelper.getInputStream(authenticateURL);
		} catch (IOException ioexception) {
			if (context.getResources().getBoolean(R.bool.debug)) {
				L.d(TAG, context.getString(R.string.log_debug_url, Uri.parse(authenticateURL).buildUpon().clearQuery().build().toString()));
			}
			throw ioexception;
		}
	}

	private static String createAuthenticateURL(Activity activity, Context applicationContext) {
		// Fills url_rss_authenticate in this order: email, password, unique id, OS release, screen
		// size name, platform; only email and password are URI-encoded. If no unique id is stored,
		// String.format writes the text null in its place.
		SharedPreferences userPreferences = applicationContext.getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);
		String userEmail = userPreferences.getString("user_email", "");
		String userPassword = userPreferences.getString("user_password", "");

		SharedPreferences readerPreferences = applicationContext.getSharedPreferences("reader_preferences", Activity.MODE_PRIVATE);
		String udid = readerPreferences.getString("preference_unique_id", null);
		String osVersion = Build.VERSION.RELEASE;
		String screenDpi = Screen.getScreenSize().getName();
		String platform = applicationContext.getString(R.string.android);

		String authenticateURLFormat = applicationContext.getString(R.string.url_rss_authenticate);
		String autheticateURL = String.format(authenticateURLFormat, Uri.encode(userEmail), Uri.encode(userPassword), udid, osVersion, screenDpi, platform);
		return autheticateURL;
	}

	private static void startImageRSSActivity(Activity activity, String url, RSSImageItem rssImageItem) {
		// The item decides which builder is called; both end in startActivityWithRSSImageItem.
		if (rssImageItem != null) {
			ImageRSSListActivity.startActivityWithRSSImageItem(activity, url, rssImageItem);
		} else {
			ImageRSSListActivity.startActivity(activity, url);
		}
	}

	private static void startActivity(Activity activity, String url) {
		ImageRSSListActivity.startActivityWithRSSImageItem(activity, url, null);
	}

	private static void startActivityWithRSSImageItem(Activity activity, String url, RSSImageItem rssImageItem) {
		Intent intent = new Intent(activity, ImageRSSListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance, clearing the activities above it,
		// and delivers the intent through onNewIntent instead of recreating the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (rssImageItem != null) {
			intent.putExtra("com.velrotor.reader.rss_image_item", rssImageItem);
		}

		if (url != null) {
			intent.putExtra("com.velrotor.reader.url", url);
		}

		activity.startActivity(intent);
	}
	
	public static void start(Activity activity, Intent intent) {
		// The intent argument is not used; this is always a plain launch with no access check.
		ImageRSSListActivity.startImageRSSActivity(activity);
	}
}
