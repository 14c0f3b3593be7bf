/*
 * Shows a staggered-grid list of RSS cards inside RssActivity. Items arrive as fragment arguments,
 * the view is built with an RssContentAdapter, and top padding keeps the first cards clear of the
 * action bar and tabs. When a started activity returns a result, read items are refreshed through
 * the adapter so their cards are dimmed.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class RssContentFragment extends Fragment {

	private static final String TAG = RssContentFragment.class.getSimpleName();
	private static final String EXTRA_RSS_ITEMS = "extra_rss_items";
	public static final String TOP_CLEARANCE = "top_clearance";

	private RecyclerView mRecyclerView;
	private List<FullRSS> mRssItems;
	private int mTopClearance;


	public static RssContentFragment newInstance(List<FullRSS> items) {
		RssContentFragment rssContentFragment = new RssContentFragment();
		Bundle args = new Bundle();
		// Copying into an ArrayList gives the bundle a Serializable list, whatever list type the
		// caller passed.
		args.putSerializable(EXTRA_RSS_ITEMS, new ArrayList<FullRSS>(items));
		rssContentFragment.setArguments(args);

		return rssContentFragment;
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateRssTeasers();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments set by newInstance; the list is read back from the bundle.
		mRssItems = (List<FullRSS>) getArguments().getSerializable(EXTRA_RSS_ITEMS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewFromFragment = inflater.inflate(R.layout.fragment_rss_content, container, false);
		mRecyclerView = (RecyclerView) viewFromFragment.findViewById(R.id.rss_content_recycler_view);

		int columns = Application.getVR().getInteger(R.integer.rss_content_span_count);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);

		mRecyclerView.setLayoutManager(layoutManager);

		// The cast requires the host to be an RssActivity. With no host, the inflated view is
		// dropped and null is returned, leaving the list without an adapter.
		RssActivity activity = (RssActivity) getActivity();

		if (activity == null) return null;

		// Must run after mRecyclerView is assigned, since it pads that view.
		setContentTopClearance(savedInstanceState);

		mRecyclerView.setAdapter(new RssContentAdapter(activity, mRssItems));
		// Notifies the host activity only after the adapter is set on this fragment's list.
		activity.setupScrollListenerOnCurrentFragment();

		return viewFromFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated fragment reuses the computed clearance instead of measuring
		// the action bar again.
		outState.putInt(TOP_CLEARANCE, mTopClearance);
	}

    /*
        Top clearance is configured by calculating the current actionBar height and, if the sliding tabs are visible, adding the height of the ActionBar in order to set top padding on the RecyclerView.
     */

	public void setContentTopClearance(Bundle savedInstanceState) {

		int paddingTop = 0;
		// If saved state, then use it for setting top clearance
		if (savedInstanceState != null) {
			// With saved state the stored clearance is reused; a missing key yields 0.
			mTopClearance = savedInstanceState.getInt(TOP_CLEARANCE, paddingTop);
		} else {
			// Set top padding for the actionBar
			paddingTop = UIHelper.calculateActionBarSize(getActivity());

			// Also add the height of the actionBar if the sliding tabs are visible
			View tabsView = getActivity().findViewById(R.id.sliding_tabs);
			// Only a visible tabs view adds height; absent or hidden tabs leave the action-bar
			// size alone.
			if (tabsView != null && tabsView.getVisibility() == View.VISIBLE) {
				paddingTop += ResourcesUtilities.getActionBarHeight();
			}

			mTopClearance = paddingTop;
		}
		// The clearance is added to the padding the view already has rather than replacing it: a
		// layout top padding of 8 plus a clearance of 56 gives 64.
		mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop() + mTopClearance, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
	}

	public void updateRssTeasers() {
		if (mRecyclerView != null) {
			// Nothing happens before the view exists or before an adapter is attached.
			RssContentAdapter adapter = (RssContentAdapter) mRecyclerView.getAdapter();

			if (adapter != null) {
				adapter.updateRssTeasers();
			}
		}
	}
}
