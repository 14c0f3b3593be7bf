package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.FullRSSListActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.listener.SimpleAnimationListener;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment that displays the rotating RSS text.
 * If not configured, it shows nothing.
 */
public class RSSFragment extends Fragment{

	private static final String TAG = RSSFragment.class.toString();

	private final List<RSSItem> rssItems = new ArrayList<RSSItem>();
	/**
	 * Lets the RSSChanger thread post view changes to the thread that created this fragment.
	 */
	private final Handler handler = new Handler();
	private RSSItem shownItem;
	/**
	 * Starting at 0 makes the first fetchRSSItems call always download.
	 */
	private long lastFetched = 0;
	private Animation out;
	private Animation in;
	private TextView visibleTextView;
	private TextView invisibleTextView;
	private View layout;
	private Thread rssChanger; 
	private SoftReference<AbstractServerActivity> activitySoftReference;

	/**
	 * Called to create the view for this fragment.
	 * @return The view, if AbstractServerActivity and layout found and the url is not empty. Otherwise an empty view is returned.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup parent, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.rss, parent, false);
		final Activity activity = getActivity();
		View returnView;
		if (!(activity instanceof AbstractServerActivity)) {
			returnView = createEmptyView();
		} else {
			// Set only for an AbstractServerActivity; onResume starts the rotation thread only
			// when this is set.
			activitySoftReference = new SoftReference<AbstractServerActivity>((AbstractServerActivity) activity);
			layout = view.findViewById(R.id.rss_layout);
			layout.setOnClickListener(new RSSClickListener(this));
			final String url = activity.getString(R.string.url_rss);
			// The reference above is already set, so onResume still starts the thread;
			// changeRSSItem then returns 0 without animating, because visibleTextView stays null.
			if (url == null || url.length() == 0) {
				returnView = createEmptyView();
			} else {
				visibleTextView = (TextView) view.findViewById(R.id.rss_first);
				invisibleTextView = (TextView) view.findViewById(R.id.rss_second);
				out = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rss_animation_out);
				in = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.rss_animation_in);	
				returnView = view;
			}
		}
		return returnView;
	}

	@Override
	public void onResume(){
		super.onResume();
        if (activitySoftReference != null) {
            // A new thread on each resume; onPause interrupts it.
            rssChanger = new Thread(new RSSChanger(this));
            rssChanger.start();
        }
           
	}

	@Override
	public void onPause() {
		super.onPause();
		// An interrupt during sleep ends the loop; an interrupt outside sleep sets the flag, so
		// the next sleep throws at once.
		if(rssChanger != null && rssChanger.isAlive()) {
			rssChanger.interrupt();
		}
		rssChanger = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posted visibility changes check for null, so they do nothing after this.
		layout = null;
	}

	/**
	 * Creates and return an empty view.
	 * @return an empty view
	 */
	private View createEmptyView(){
		final LinearLayout ll = new LinearLayout(getActivity());
		ll.setVisibility(View.GONE);
		return ll;
	}
	
	/**
	 * Fetches the RSS items and resets the shown index if the time between downloads has passed.
	 * @param shownIndexIn The RSS item index currently showing.
	 * @return the index that should be shown or -1 if no url is specified.
	 */
	private int fetchRSSItems(final int shownIndexIn){
		int shownIndexOut = shownIndexIn;
		final Activity activity = activitySoftReference.get();
		if(activity != null ){
			final Context context = activity.getApplicationContext();
			//If the time between downloads is passed
			final int timeBetweenFetch = context.getResources().getInteger(R.integer.time_between_rss_downloads);
			// Milliseconds, compared with currentTimeMillis: with a value of 60000 and a fetch at
			// time T, the next fetch happens after T + 60000.
			if ( lastFetched + timeBetweenFetch < System.currentTimeMillis()){
				// The index goes back to 0 on every fetch attempt, even one that fails with an
				// IOException.
				shownIndexOut = 0;
				try {
					final List<RSSItem> list = RSSItem.getRSSItems(context);
					// An empty result keeps the previous items.
					if(!list.isEmpty()) {
						rssItems.clear();
						rssItems.addAll(list);
					}
					lastFetched = System.currentTimeMillis();
					setLayoutVisibility(rssItems.isEmpty());
				} catch (FileNotFoundException e) {
					// No url specified so the thread should be finished.
					L.e(TAG, context.getString(R.string.log_error_rss_fragment_url_empty));
					// Interrupting the own thread makes its next sleep throw, which ends the
					// rotation loop.
					if (rssChanger != null && !rssChanger.isInterrupted()) {
						rssChanger.interrupt();
					}
					// -1 makes changeRSSItem skip the animation and return -1 unchanged.
					shownIndexOut = -1;
				} catch (IOException ioException) {
					//Something went wrong during the download, waiting for next time
					L.w(TAG, context.getString(R.string.log_debug_io_exception_caught), ioException);
				}
			}
		}
		return shownIndexOut;
	}
	
	/**
	 * Sets the layout visibility to be either gone or visible.
	 * @param gone If true, the layout will be gone.
	 */
	private void setLayoutVisibility(final boolean gone){
		// Posted because this runs on the RSSChanger thread, not the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Copied locally because onDestroy can set the field to null.
				final View tmp = layout;
				if(tmp != null) {
					tmp.setVisibility(gone ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Switches references such that the previous text view become the next animation.
	 */
	private void changeViews(){
		final TextView tmp = visibleTextView;
		visibleTextView = invisibleTextView;
		invisibleTextView = tmp;
	}
	
	/**
	 * Changes the RSS item that is currently showing.
	 * @param shownIndex The RSS item index currently showing.
	 * @return the next index that should be shown.
	 * @see RSSItem
	 */
	private int changeRSSItem(final int shownIndex){
		int shownIndexOut = shownIndex;
		// Example: with 3 items and index 2, item 2 is shown, the index becomes 3 and then wraps
		// to 0.
		if(shownIndex >= 0 && shownIndexOut < rssItems.size()){
			// Set before the AnimationListener is built, because it captures shownItem in its
			// constructor.
			shownItem = rssItems.get(shownIndexOut++);

			if (visibleTextView == null) {
				return 0;
			}

			visibleTextView.setAnimation(out);
			invisibleTextView.setAnimation(in);
			// Both animations run in one set started on the visible view; false means each keeps
			// its own interpolator.
			final AnimationSet set = new AnimationSet(false);
			set.addAnimation(in);
			set.addAnimation(out);
			set.setAnimationListener(new AnimationListener(this));
			handler.post(new Runnable() {
				@Override
				public void run() {
					visibleTextView.startAnimation(set);
				}
			});
		}

		// With no items and index 0 this also returns 0.
		if( shownIndexOut == rssItems.size() ) {
			shownIndexOut = 0;
		}
		return shownIndexOut;
	}
	
	private void track(final RSSListItem item) {
		TrackingUtilities.getTracker().trackFeed(item, TrackingInterface.Type.Feed, TrackingInterface.Action.Normal, 0);
	}

	/**
	 * Listener for the animation between two RSS items. It ensures that the next item's text will be set in the invisible text view.
	 */
	public static class AnimationListener extends SimpleAnimationListener{

		private final RSSItem item;
		private final SoftReference<RSSFragment> softReference;
		public AnimationListener(final RSSFragment fragment) {
			// Captured now, so the text does not change when shownItem is replaced later.
			item = fragment.shownItem;
			softReference = new SoftReference<RSSFragment>(fragment);
		}

		/**
		 * Override to make sure that the next item's text is set.
		 */
		@Override
		public void onAnimationStart(final Animation animation) {
			final RSSFragment rssFragment = softReference.get();
			if(rssFragment != null) {
				// The next item's text is placed in the hidden view before it animates in.
				rssFragment.invisibleTextView.setText(item.getTitle());
				rssFragment.invisibleTextView.setVisibility(View.VISIBLE);
				rssFragment.invisibleTextView.bringToFront();
			}
		}

		/**
		 * Override to ensure that we remember which items are visible and which are not.
		 */
		@Override
		public void onAnimationEnd(final Animation animation) {
			final RSSFragment rssFragment = softReference.get();
			if( rssFragment != null ) {
				rssFragment.visibleTextView.setVisibility(View.GONE);
				// The swap happens after hiding, so the hidden view receives the next item's text.
				rssFragment.changeViews();
			}
		}
	}
	
	/**
	 * The Runnable of rotating the RSS text on screen.
	 *
	 */
	public static class RSSChanger implements Runnable {
		
		private final SoftReference<RSSFragment> rssFragmentSoftReference;
		
		public RSSChanger(final RSSFragment fragment) {
			rssFragmentSoftReference = new SoftReference<RSSFragment>(fragment);
		}
		
		@Override
		public void run() {
			final RSSFragment rssFragment = rssFragmentSoftReference.get();
			// isAdded is checked only once, before the loop starts.
			if(rssFragment != null && rssFragment.isAdded()) {
				int shownIndex = 0;
				// Ends only through an interrupt during sleep or when the activity reference has
				// been cleared.
				while(true) {
					shownIndex = rssFragment.fetchRSSItems(shownIndex);
					shownIndex = rssFragment.changeRSSItem(shownIndex);
					final AbstractServerActivity activity = rssFragment.activitySoftReference.get();
					if(activity != null){
						try {
							Thread.sleep(activity.getResources().getInteger(R.integer.rss_sleep_time));
						} catch (final InterruptedException ignore) {
							break;
						}
					}else{
						break;
					}
				}
			}
		}
	}

	/**
	 * The onClick listener for when the RSS label is clicked.
	 */
	public static class RSSClickListener implements View.OnClickListener {
		
		public final SoftReference<RSSFragment> rssFragmentSoftReference;
		
		public RSSClickListener(final RSSFragment rssFragment) {
			rssFragmentSoftReference = new SoftReference<RSSFragment>(rssFragment);
		}

		@Override
		public void onClick(final View view) {
			final RSSFragment rssFragment = rssFragmentSoftReference.get();
			// shownItem stays null until the first item has been shown, so clicks before then do
			// nothing.
			if(rssFragment != null && rssFragment.shownItem != null) {
				final AbstractServerActivity activity = rssFragment.activitySoftReference.get();
				if ( activity != null && NetworksUtility.isNetworkAvailable()) {
					final String url = rssFragment.shownItem.getUrl();
					// rss_use_browser takes precedence over rss_open_in_full_rss.
					if( activity.getResources().getBoolean(R.bool.rss_use_browser)){
						final Intent mrss = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(mrss);
					}else{
						if( activity.getResources().getBoolean(R.bool.rss_open_in_full_rss)){
							FullRSSListActivity.startFullRSSActivity(activity, view, rssFragment.shownItem);
						}else{
							WebPageActivity.startWebPageActivity(activity, url);
						}
					}
					// Tracked after any of the three targets has been opened.
					rssFragment.track(rssFragment.shownItem);
				}
			}
		}
	}
}
