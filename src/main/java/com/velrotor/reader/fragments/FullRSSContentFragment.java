/*
 * Shows one full RSS article in a dialog-style fragment's WebView and lets the user step to the
 * next or previous article by flinging or by tapping arrow zones. On each onStart, two background
 * threads are started through Load, which calls a public method by name. loadContent downloads the
 * current article into Storage if no cached copy exists, then posts the file URL to the WebView.
 * loadList fetches the whole feed, waits until a shown item exists, resolves it into fullRSS, then
 * posts arrow setup and a content reload to the main thread. Both threads and the gesture path
 * share fullRSS, startRssItem, items and selectedCategory. The host activity must implement
 * RSSListFragmentCallBack and extend AbstractServerActivity.
 */
package com.velrotor.reader.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.fragments.helper.RSSNavigationButtonListener;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.listener.gesture.GestureHelper.Swipe;
import com.velrotor.reader.listener.helpers.WebZoomClickListener;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.ThreadUtilities;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface.Action;
import com.velrotor.reader.utilities.statistic.TrackingInterface.Type;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.helpers.ResetListener;
import com.velrotor.reader.view.helpers.TouchGestureListener;
import com.velrotor.reader.view.helpers.TouchGestureListener.FadeViewController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FullRSSContentFragment extends DialogFragment implements FadeViewController {

	private static final String TAG = FullRSSContentFragment.class.toString();

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * loadList posts its view work through it so that work runs off the loader thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Feed items in server order; loadList replaces the contents while holding this list's
	 * monitor, and navigation walks them in that order.
	 */
	private final List<FullRSS> items = new ArrayList<FullRSS>();
	/**
	 * The article on screen, or null until resolved; it is written on the main thread and by the
	 * loadList thread, and it is what onSaveInstanceState stores.
	 */
	private FullRSS fullRSS;

    // Category used to filter the items when swiping between RSS articles
    private String selectedCategory;
	
	/**
	 * The item handed in when it is not already a FullRSS; it is set back to null once a matching
	 * list element is found.
	 */
	private RSSListItem startRssItem;
	private String url;
	private RSSListFragmentCallBack callBack;
	/**
	 * Starts as the inflated view's context and is replaced by the application context in
	 * onActivityCreated.
	 */
	private Context context;
	private WebView webView;

	/**
	 * True when the host layout also holds the list fragment; in that case the loading spinner is
	 * never toggled.
	 */
	private boolean dualPane = false;

	private Swipe direction = Swipe.NO_SWIPE;
	private TouchGestureListener touchListener;
	/**
	 * Limited or Normal, depending on the parser result; passed to feed tracking.
	 */
	private Action action = null;

	@Override
	public void onDestroy() {
		// The listeners are detached and loading is stopped before the reference is dropped;
		// updateContentWithURL checks for null, so a load posted after destruction is ignored.
		webView.setOnTouchListener(null);
		webView.setWebChromeClient(null);
		webView.stopLoading();
		webView = null;
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets setStyle keep its default; only Honeycomb and later get the Holo light
		// dialog theme.
		int theme = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			theme = android.R.style.Theme_Holo_Light_Dialog;
		}
		setStyle(DialogFragment.STYLE_NO_TITLE, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.full_rss_content, container, false);
		context = view.getContext();

		ImageView share = (ImageView) view.findViewById(R.id.share);
		// Does nothing until fullRSS is resolved; otherwise it sends a plain-text share with the
		// title in the subject and the link in the body, and records the share before showing the
		// chooser.
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullRSS == null) {
					return;
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType(getString(R.string.text_plain));
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject, fullRSS.getTitle()));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link, fullRSS.getUrl()));
				TrackingUtilities.getTracker().trackFeed(fullRSS, Type.SharingRSS, null, 0);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_this)));
			}
		});

		// Touches on the WebView go to TouchGestureListener, then this GestureDetector, then
		// NavigateGestureListener, which calls back into onFling below.
		GestureDetector gestureDetector = new GestureDetector(context, new NavigateGestureListener(this));
		touchListener = new TouchGestureListener(this, gestureDetector, 0L);
		
		webView = (WebView) view.findViewById(R.id.full_content_webview);
		webView.setOnTouchListener(touchListener);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("about:blank");
		}

		webView.setWebViewClient(new FullRSSWebViewClient());
		webView.setBackgroundColor(0x00000000);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		// With this resource set, the page is laid out at a wide viewport width and then zoomed
		// out to fit the screen.
		if (getResources().getBoolean(R.bool.rss_desktop_mode)) {
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
		}

		// Example: zoom enabled with standard controls present wires ZoomControls; zoom enabled
		// without standard controls shows the custom buttons and hides ZoomControls at the check
		// below; zoom disabled wires nothing and also hides ZoomControls.
		boolean useZoomControls = context.getResources().getBoolean(R.bool.full_rss_using_standard_zoom);
		boolean zoomEnabled = getResources().getBoolean(R.bool.full_rss_zoom);

		ZoomControls zoomControls = (ZoomControls) view.findViewById(R.id.full_rss_zoom);
		if (zoomEnabled) {
			if (zoomControls != null && useZoomControls) {
				zoomControls.setOnZoomInClickListener(new WebZoomClickListener(webView, touchListener, zoomControls, true));
				zoomControls.setOnZoomOutClickListener(new WebZoomClickListener(webView, touchListener, zoomControls, false));
			} else {
				View zoomButtons = view.findViewById(R.id.full_rss_zoom_buttons_layout);
				if (zoomButtons != null) {
					zoomButtons.setVisibility(View.VISIBLE);
					ImageButton zoomIn = (ImageButton) zoomButtons.findViewById(R.id.rss_zoom_in);
					ImageButton zoomOut = (ImageButton) zoomButtons.findViewById(R.id.rss_zoom_out);
					zoomIn.setOnClickListener(new WebZoomClickListener(webView, touchListener, zoomIn, zoomOut, true));
					zoomOut.setOnClickListener(new WebZoomClickListener(webView, touchListener, zoomIn, zoomOut, false));
				}
			}
		}
		if (zoomControls != null && (!zoomEnabled || !useZoomControls)) {
			zoomControls.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			callBack = (RSSListFragmentCallBack) getActivity();
		} catch (ClassCastException e) {
			L.e(TAG, getString(R.string.log_must_implement_full_rss_content_fragment_call_back), e);
			getActivity().finish();
			return;
		}

		// Both checks are needed, because loadFullRSSContent and loadContent cast getActivity() to
		// AbstractServerActivity for the spinner and the handler.
		if (!(callBack instanceof AbstractServerActivity)) {
			L.e(TAG, getString(R.string.log_must_implement_full_rss_content_fragment_call_back));
			getActivity().finish();
			return;
		}

		AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		// From here on, the background loaders use the application context for storage, strings
		// and resources.
		context = activity.getApplicationContext();

		// Check if we have Both Full RSS List and Content in DualPane
		if (activity.findViewById(R.id.full_rss_list_fragment) != null) {
			dualPane = true;
		}

		// Fragment arguments take precedence over the activity intent; both use the same three
		// keys.
		if (getArguments() != null) {
			startRssItem = (RSSListItem) getArguments().getSerializable("com.velrotor.reader.fragments.rss_list_item");
			url = getArguments().getString("com.velrotor.reader.url");
            selectedCategory = getArguments().getString("com.velrotor.reader.selected_category");
		} else {
			Intent intent = getActivity().getIntent();
			startRssItem = (RSSListItem) intent.getSerializableExtra("com.velrotor.reader.fragments.rss_list_item");
			url = intent.getStringExtra("com.velrotor.reader.url");
            selectedCategory = intent.getStringExtra("com.velrotor.reader.selected_category");
		}

		// Restore the shown item and url after a configuration change
		if (savedInstanceState != null) {
			// selectedCategory is not in the saved state; it is read again from the arguments or
			// intent on each creation.
			startRssItem = (RSSListItem) savedInstanceState.getSerializable("com.velrotor.reader.fragments.rss_list_item");
			url = savedInstanceState.getString("com.velrotor.reader.url");
		}

		// A start item that is already a FullRSS is shown directly, so loadList does not have to
		// match it against the list.
		if (startRssItem instanceof FullRSS) {
			fullRSS = (FullRSS) startRssItem;
			startRssItem = null;
		}

		if (fullRSS == null && startRssItem == null) {
			L.e(TAG, getString(R.string.log_no_full_rss_item));
			activity.finish();
			return;
		}

		if (getResources().getBoolean(R.bool.full_rss_change_title_on_category_change)) {
			TextView categoryTitle = (TextView) activity.findViewById(R.id.full_rss_category_title);
			if (categoryTitle != null) {
				RSSListItem shownItem = fullRSS != null ? fullRSS : startRssItem;
				categoryTitle.setText(shownItem.getCategory().toUpperCase());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Content starts loading before the list, and loadList triggers a second content load once
		// the shown item is resolved; both run again on every onStart.
		loadFullRSSContent();
		loadFullRSSList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// fullRSS is saved under the start-item key, so on recreation it comes back as a FullRSS
		// and takes the direct branch in onActivityCreated.
		outState.putSerializable("com.velrotor.reader.fragments.rss_list_item", fullRSS);
		outState.putString("com.velrotor.reader.url", url);
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * This controller has no fading view, so no show state is kept, isShowingView always reports
	 * false and findView always returns null.
	 */
	@Override
	public void setIsShowingView(boolean showingView) {
		// Do nothing
	}

	@Override
	public boolean isShowingView() {
		return false;
	}

	@Override
	public View findView(int id) {
		return null;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public Context getContext() {
		return context;
	}

	public Swipe getDirection() {
		return direction;
	}

	/**
	 * Null until loadList has matched the start item against the feed.
	 */
	public FullRSS getShownItem() {
		return fullRSS;
	}

	/**
	 * Walks items in order and, once past fullRSS, returns the first item in selectedCategory, or
	 * any item when the category is null. Example: A(news), B(sport), C(news) with A shown and
	 * category news gives C. Returns null when nothing qualifies after the shown item. fullRSS
	 * must be non-null.
	 */
	private FullRSS getNextItem() {
		boolean next = false;
		for (FullRSS rss : items) {
			if (next && (selectedCategory == null || selectedCategory.equals(rss.getCategory()))) {
				return rss;
			}
			if (fullRSS.equals(rss)) {
				next = true;
			}
		}
		return null;
	}

	/**
	 * Keeps the last qualifying item seen before fullRSS. Example: A(news), B(sport), C(news) with
	 * C shown and category news gives A, because B is skipped.
	 */
	private FullRSS getPreviousItem() {
		FullRSS previous = null;
		for (FullRSS rss : items) {
            if (fullRSS.equals(rss)) {
                break;
            }
            if (selectedCategory == null || selectedCategory.equals(rss.getCategory())) {
                previous = rss;
            }
		}
		return previous;
	}

	private void loadFullRSSList() {
		new Thread(new Load(this, "loadList")).start();
	}

	/**
	 * Runs on a thread started by Load, not on the main thread.
	 */
	public void loadList() {

		try {
			// If this throws IOException, items stay as they were, but the posted runnable at the
			// end still runs.
			FullRSSParser parser = FullRSS.loadFullRSSItems(context, url);
			action = parser.isLimited() ? Action.Limited : Action.Normal;

			// Wait until fullRSS or startRssItem has been set
			int sleepTime = getResources().getInteger(R.integer.thread_sleep_normal);
			while (fullRSS == null && startRssItem == null) {
				ThreadUtilities.sleep(TAG, sleepTime);
			}

			List<FullRSS> tmpList = parser.getFullRSSItems();
			synchronized (items) {
				items.clear();
				items.addAll(tmpList);
			}

			// The loop does not stop at a match, so the last element equal to startRssItem wins;
			// with no match, fullRSS stays null.
			if (fullRSS == null) {
				for (FullRSS rss : items) {
					if (rss.equals(startRssItem)) {
						fullRSS = rss;
						startRssItem = null;
					}
				}
			}

			// If no item has the selected category, filtering is dropped. Example: category sport
			// with no sport items sets selectedCategory to null, and navigation then covers every
			// item.
			boolean addAllItems = true;
			for (RSSListItem fullRSS : items) {
				if (selectedCategory != null && selectedCategory.equals(fullRSS.getCategory())) {
					addAllItems = false;
				}
			}
			if (addAllItems) {
				selectedCategory = null;
			}

			TrackingUtilities.getTracker().trackFeed(fullRSS, Type.Feed, action, 0);
		} catch (IOException e) {
			L.w(TAG, e.getMessage(), e);
		}
		
		// Views may only be touched on the main thread, so arrow setup and the reload of the
		// now-resolved article are posted there.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				setupPreviousAndNextRSSButtons(FullRSSContentFragment.this, getView(), fullRSS, items, touchListener);
				loadFullRSSContent();
			}
		});
	}

	/**
	 * Picks the list element equal to item, with the last match winning; if none matches, fullRSS
	 * is kept, but its content is reloaded anyway.
	 */
	public void updateRssItem(RSSListItem item) {
		for (FullRSS rss : items) {
			if (rss.equals(item)) {
				fullRSS = rss;
			}
		}

		loadFullRSSContent();
	}

	/**
	 * Called on the main thread; it shows the spinner in single-pane mode, hands the download to a
	 * loader thread and fills in the date view without waiting.
	 */
	private void loadFullRSSContent() {
		final AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		if (activity != null) {

			if (!dualPane) {
				activity.setSpinnerState(true);
			}

			new Thread(new Load(this, "loadContent")).start();

			TextView contentDate = (TextView) activity.findViewById(R.id.full_rss_date);
			if (contentDate != null && fullRSS != null) {
				if (getResources().getBoolean(R.bool.full_rss_date_in_content)) {
					// The published value is converted from its YYYYMMDD form using the format and
					// locale resources, then either fully upper-cased or given a capital first
					// letter.
					String date = DateHelper.convertYYYYMMDD2Format(fullRSS.getPublished(), context.getString(R.string.full_rss_date_format), context.getString(R.string.custom_locale));
					if (getResources().getBoolean(R.bool.full_rss_date_all_uppercase)) {
						date = date.toUpperCase();
					} else {
						date = StringHelper.upperCaseFirstLetter(date);
					}
					contentDate.setText(date);
				} else {
					contentDate.setVisibility(View.GONE);
				}
			}
		}
	}

	 
	/**
	 * Runs on a loader thread. The article is downloaded only when Storage has no file under its
	 * local name, so later visits read the stored copy. The spinner-off post runs after both
	 * success and failure, pairing with setSpinnerState(true).
	 */
	public void loadContent() {

		final AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		if (activity != null) {
			try {
				final Storage storage = Storage.getStorage(context);
				final String localURL = fullRSS != null ? fullRSS.getLocalName(context) : "";
				if (!storage.doesFileExists(localURL)) {
					InputStream in = URLHelper.getInputStream(fullRSS.getSource());
					storage.writeFile(in, localURL);
				}

				activity.getHandler().post(new Runnable() {
					@Override
					public void run() {
						updateContentWithURL(storage.getFilename(localURL).getAbsolutePath());
					}
				});
			} catch (IOException e) {
				L.e(TAG, context.getString(R.string.log_io_exception_caught_while_loading_data, fullRSS.getSource()), e);
				activity.getHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, R.string.error_loading_full_rss, Toast.LENGTH_LONG).show();
					}
				});

			}

			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!dualPane) {
						activity.setSpinnerState(false);
					}
				}
			});
		}
	}

	@SuppressWarnings("unused")
	@Deprecated
	private void updateContent(String content) {
		if (webView != null) {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadDataWithBaseURL(getString(R.string.fake_path), content, getString(R.string.text_html), "UTF-8", context.getString(R.string.fake_path));
		}
	}

	private void updateContentWithURL(String localLocation) {
		if (webView != null) {
			// The absolute path is passed through the file_absolute_path string resource to form
			// the URL the WebView loads.
			String url = getString(R.string.file_absolute_path, localLocation);
			webView.loadUrl(url);
		}
	}

	/**
	 * The swipe is computed from the two events, the horizontal velocity and the view width, and
	 * is kept in direction. LEFT goes to the next item and RIGHT to the previous. Both return
	 * true, even when no item exists that way, so the fling counts as handled.
	 */
	private boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX) {
		int width = getView().getWidth();
		direction = GestureHelper.calculateSwipe(context, e1, e2, velocityX, width);
		boolean result = false;
		FullRSS newItem = null;

		switch (direction) {
		case LEFT:
			newItem = getNextItem();
			result = true;
			break;
		case RIGHT:
			newItem = getPreviousItem();
			result = true;
			break;

		default:
			break;
		}

		changeToNewItem(newItem);
		return result;
	}

	/**
	 * Same mapping as onFling without a gesture; the arrow zones pass RIGHT for previous and LEFT
	 * for next.
	 */
	public void changeRss(Swipe direction) {
		FullRSS newItem = null;
		switch (direction) {
		case LEFT:
			newItem = getNextItem();
			break;
		case RIGHT:
			newItem = getPreviousItem();
			break;
		default:
			break;
		}

		changeToNewItem(newItem);
	}

	/**
	 * A null item means there is no neighbour in that direction. Otherwise the host is told first
	 * so its list selection follows, and then the content reloads.
	 */
	private void changeToNewItem(FullRSS newItem) {
		if (newItem != null) {
			callBack.updateItemSelection(newItem);
			updateRssItem(newItem);
		}
	}
	
	/**
	 * Holds the fragment through a SoftReference and returns false once it is gone; any exception
	 * from the fragment's onFling is logged and the fling reported as unhandled.
	 */
	public static class NavigateGestureListener extends SimpleOnGestureListener {
		private final SoftReference<FullRSSContentFragment> fullRSSSoftReference;

		public NavigateGestureListener(FullRSSContentFragment fragment) {
			fullRSSSoftReference = new SoftReference<FullRSSContentFragment>(fragment);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			FullRSSContentFragment fragment = fullRSSSoftReference.get();
			boolean result = false;
			if (fragment != null) {
				try {
					result = fragment.onFling(e1, e2, velocityX);
				} catch (Exception e) {
					L.w(TAG, fragment.getString(R.string.log_error_unexpected_exception), e);
				}
			}
			return result;
		}

	}

	/**
	 * Calls a public no-argument method of the fragment by name; getMethod only finds public
	 * methods, which is why loadList and loadContent are public. It does nothing if the fragment
	 * was collected or has no activity, and each reflection failure is logged, with
	 * InvocationTargetException wrapping what the method threw.
	 */
	private static class Load implements Runnable {

		private final SoftReference<FullRSSContentFragment> fullRSSSoftReference;
		private final String methodName;

		public Load(FullRSSContentFragment fragment, String methodName) {
			fullRSSSoftReference = new SoftReference<FullRSSContentFragment>(fragment);
			this.methodName = methodName;
		}

		@Override
		public void run() {
			FullRSSContentFragment fragment = fullRSSSoftReference.get();
			if (fragment != null && fragment.getActivity() != null) {
				try {
					Method method = FullRSSContentFragment.class.getMethod(methodName, (Class[]) null);
					method.invoke(fragment);
				} catch (NoSuchMethodException e) {
					L.e(TAG, fragment.getString(R.string.log_warn_no_such_method, FullRSSContentFragment.class, methodName));
				} catch (IllegalArgumentException e) {
					L.e(TAG, fragment.getString(R.string.log_debug_illegal_argument_exception, e.getLocalizedMessage()));
				} catch (IllegalAccessException e) {
					L.e(TAG, fragment.getString(R.string.log_debug_illegal_access_exception, e.getLocalizedMessage()));
				} catch (InvocationTargetException e) {
					L.e(TAG, fragment.getString(R.string.log_debug_invocation_target_exception, e.getLocalizedMessage()), e);
				} catch (Exception e) {
					L.w(TAG, fragment.getString(R.string.log_error_unexpected_exception), e);
				}
			}
		}
	}
	
	/**
	 * Links starting with the http string resource open in WebPageActivity, and returning true
	 * keeps the WebView from loading them; other URLs load in place, and the view is made visible
	 * after each finished page.
	 */
	public class FullRSSWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(view.getContext().getString(R.string.http))) {
				WebPageActivity.startWebPageActivity(getActivity(), url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Arrows follow list position, not the category filter. Example: with items A, B, C and A
	 * shown, previous is hidden and next is shown with its zone sending Swipe.LEFT. Zones get
	 * listeners only while their arrow is visible.
	 */
	private void setupPreviousAndNextRSSButtons(FullRSSContentFragment fragment, View view, FullRSS rssListItem, List<FullRSS> rssListItems, ResetListener touchListener) {
		final View rssButtons;
		if (view == null) {
			L.w(TAG, context.getString(R.string.log_warn_getView_is_null));
		} else {
			rssButtons = view.findViewById(R.id.rss_buttons_layout);
			if ((rssButtons != null) && (fragment != null)) {
				if (!context.getResources().getBoolean(R.bool.show_navigate_arrows)) {
					rssButtons.setVisibility(View.GONE);
				} else {
					final View previous = view.findViewById(R.id.rss_previous);
					// && binds tighter than ||, so this reads as empty list, or shown item
					// non-null and equal to the first element.
					if ((rssListItems.size() == 0) || (rssListItem != null) && (rssListItem.equals(getItem(rssListItems, 0)))) {
						previous.setVisibility(View.GONE);
					} else {
						previous.bringToFront();
						previous.setVisibility(View.VISIBLE);
						View previousRssZone = view.findViewById(R.id.rss_previous_zone);
						if (previousRssZone != null) {
							previousRssZone.setOnClickListener(new RSSNavigationButtonListener(fragment, touchListener, Swipe.RIGHT));
						}
					}

					final View next = view.findViewById(R.id.rss_next);
					if ((rssListItems.size() == 0) || (rssListItem != null) && rssListItem.equals(getItem(rssListItems, rssListItems.size() - 1))) {
						next.setVisibility(View.GONE);
					} else {
						next.bringToFront();
						next.setVisibility(View.VISIBLE);
						View nextRssZone = view.findViewById(R.id.rss_next_zone);
						if (nextRssZone != null) {
							nextRssZone.setOnClickListener(new RSSNavigationButtonListener(fragment, touchListener, Swipe.LEFT));
						}
					}
				}
			}

		}
	}

	/**
	 * Returns null for a null list or an index past the end; at the last-item check, the caller's
	 * size() == 0 test runs first, so index -1 never reaches here.
	 */
	private RSSListItem getItem(List<? extends RSSListItem> rssListItems, int index) {
		return rssListItems != null && rssListItems.size() > index ? rssListItems.get(index) : null;
	}

	/**
	 * Arguments use the same keys onActivityCreated reads, and item must implement Serializable
	 * for the cast.
	 */
	public static FullRSSContentFragment newInstance(RSSListItem item, String url, String selectedCategory) {
		FullRSSContentFragment ret = new FullRSSContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.velrotor.reader.fragments.rss_list_item", (Serializable) item);
		args.putString("com.velrotor.reader.url", url);
        args.putString("com.velrotor.reader.selected_category", selectedCategory);
		ret.setArguments(args);
		return ret;
	}
	
}
