/*
 * Shows the RSS feed as tabbed pages, one tab per category, with a toolbar that hides on scroll.
 * onCreate shows a progress bar and starts loadData. It fetches and parses the feed in the
 * background, and when there is no network it keeps only items already in local storage. Then it
 * builds an RssFragmentAdapter on the UI thread for the pager and tabs. The toolbar's auto-hide
 * listener is always moved to the RecyclerView of the page currently shown: on page changes, and
 * when the current page's fragment is created later. A successful login result opens the detail
 * screen, and detail results are passed on to the current content fragment.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>Activity showing RSS feed - overview
 */

public class RssActivity extends BaseActivity {

    private static final String TAG = RssActivity.class.getSimpleName();

    private ProgressBar mProgressBar;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Stays null until loadData finishes, and remains null if loading failed; several methods
     * check for that.
     */
    private RssFragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        // Zero animations make the activity appear without a transition; onBackPressed does the
        // same when leaving.
        overridePendingTransition(0, 0);


        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.rss);

        mAnimateStatusBarColorWhenHidingToolBar = false;

        initToolBarAutoHide();

        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

        mViewPager = (ViewPager) findViewById(R.id.rss_view_pager);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setCustomTabView(R.layout.rss_tab_indicator, android.R.id.text1);

            Resources res = getResources();
            mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.rss_tab_selected_strip));

            // Listen for page changes
            mSlidingTabLayout.setOnPageChangeListener(getPageChangeListener());
        }

        // Stays visible until onPostExecute hides it, whether loading succeeded or not.
        mProgressBar.setVisibility(View.VISIBLE);

        loadData();
    }

    /**
     * Get a pageChangeListener
     * @return PageChangeListener
     */
    private ViewPager.OnPageChangeListener getPageChangeListener() {

        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

               // The newly selected page takes over the auto-hide listener, and the toolbar is
               // shown again so it does not stay hidden from the previous page.
               setupScrollListenerOnCurrentFragment();

               // Animate show
                autoShowOrHideToolBar(true);

                mSlidingTabLayout.announceForAccessibility("getString(TAB_ITEM_TITLE_RES_ID[position])");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

    }

    /**
     * Setup a scroll listener on the recyclerview of the current visible fragment
     * Also remove listeners on all other fragments
     */
    public void setupScrollListenerOnCurrentFragment() {

        // Before loadData completes there are no pages to attach to.
        if (mAdapter == null) {
            return;
        }

        // Clears the scroll listener on every registered content fragment, so only the current
        // page's list can hide or show the toolbar.
        for (int i = 0; i < mAdapter.getCount(); i++) {

            Fragment fragment = mAdapter.getRegisteredFragment(i);

            if (fragment != null && fragment instanceof RssContentFragment) {
                RecyclerView recyclerView = ((RssContentFragment)fragment).getRecyclerView();
                if (recyclerView != null) {
                    recyclerView.setOnScrollListener(null);
                }
            }
        }

       int indexItem = mViewPager.getCurrentItem();
       // The current page's fragment may not exist yet; the OnItemInstantiatedListener set in
       // onPostExecute calls this again once it is created.
       Fragment fragment = mAdapter.getRegisteredFragment(indexItem);

        if (fragment != null && fragment instanceof RssContentFragment) {
           RecyclerView recyclerView = ((RssContentFragment)fragment).getRecyclerView();
            if (recyclerView != null) {
                L.v(TAG, "Enabling toolbar auto hide for position " + indexItem);
                enableToolBarAutoHide(recyclerView);
            } else {
                L.w(TAG, "Null when enabling toolbar auto hide for position " + indexItem);
            }
        }
    }

    private void loadData() {

        // The adapter is built in the background and handed to onPostExecute on the UI thread; an
        // IOException gives null, which shows the empty state.
        new AsyncTask<Void, Void, RssFragmentAdapter>() {

            @Override
            protected RssFragmentAdapter doInBackground(Void... params) {
                try {
                    FullRSSParser parser = FullRSS.getFullRSSItems();
                    // Copied into a new list so the offline filter below can remove items without
                    // touching the parser's own list.
                    List<FullRSS> items = new ArrayList<FullRSS>(parser.getFullRSSItems());

                    // Save items to storage
                    saveItems(parser);

                    //  Remove items we can't show, if there is no network connection, and backup is not there
                    if (!NetworksUtility.isNetworkAvailable()) {
                        // Offline, an item stays only if a file with its local name is already in
                        // storage.
                        ListIterator<FullRSS> it = items.listIterator();
                        while(it.hasNext()){
                            FullRSS fullRss = it.next();
                            String urlLocalName = fullRss.getLocalName();
                            // If not in storage, remove
                            if (!Storage.getInstance().doesFileExists(urlLocalName)) {
                                it.remove();
                            }
                        }
                    }

                    // Distinct categories in order of first appearance: News, Sport, News, Tech
                    // gives News, Sport, Tech.
                    List<String> categories = new ArrayList<>();
                    if (items.size() > 0) {
                        for (RSSItem item : items) {
                            if (!categories.contains(item.getCategory())) {
                                categories.add(item.getCategory());
                            }
                        }
                    }

                    // Each category becomes one page of the adapter.
                    return new RssFragmentAdapter(getSupportFragmentManager(), items, categories);
                } catch (IOException e) {
                    L.e(TAG, "IOException: " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(RssFragmentAdapter adapter) {
                // Update UI elements
                mProgressBar.setVisibility(View.GONE);

                // Display the returned adapter to the view pager, if not null
                mAdapter = adapter;

                // Show the empty state if there is nothing to display
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    final View emptyStateLayout = findViewById(R.id.rss_empty_state_layout);
                    if (emptyStateLayout != null) {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (mAdapter != null) {

                    // Add an observer on the adapter to check for new fragments
                    mAdapter.addItemInstantiatedListener(new RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener() {
                        @Override
                        public void onItemInstantiated(int position) {

                            // If the new fragment is the current fragment, add a scroll listener
                            if (position == mViewPager.getCurrentItem()) {
                                setupScrollListenerOnCurrentFragment();
                            }
                        }
                    });

                    // The tab strip appears only when there is more than one page.
                    if (mAdapter.getCount() > 1) {
                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                    }

                    // Set before setViewPager, so the tab strip builds its tabs from this
                    // adapter's pages.
                    mViewPager.setAdapter(mAdapter);

                    // We need to re-attach the SlidingTabLayout to the ViewPager
                    mSlidingTabLayout.setViewPager(mViewPager);
                }
            }
        }.execute();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    // Saves the items to storage on a background thread
    private void saveItems(final FullRSSParser parser) throws IOException {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FullRSS.saveRSSItemsToStorage(parser);
                } catch (IOException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
        });
    }


    /**
     * Opens the detail view after a successful login and forwards detail results
     * to the current content fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_BUY_REQUEST_CODE) {

            // The spinner is switched on for any login result and switched off again when the
            // result is not OK.
            setSpinnerState(true);

            if (resultCode == RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                // Start detailed activity and add data as extras
                Intent intent = new Intent(RssActivity.this, RssDetailActivity.class);
                // Passes the login result's extras on to the detail activity; the 1003 request
                // code brings the detail result back here.
                intent.putExtras(data.getExtras());
                startActivityForResult(intent, 1003);

            } else {
                setSpinnerState(false);
            }
        }

        // Always notify the content fragment if activity results are sent to Activity
        if (requestCode == 1003 && mAdapter != null && mViewPager != null) {

            Fragment fragment = mAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof RssContentFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_rss";
    }

    @Override
    protected void onToolBarAutoShowOrHide(boolean showToolBar) {
        // Slide the header bar out by the toolbar's height, or back in

        View headerBar = findViewById(R.id.headerbar);
        View innerHeaderBar = findViewById(R.id.toolbar_actionbar);

        if (showToolBar) {
            // Slides the header bar back to its resting place over 300 ms.
            headerBar.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
        } else {
            // Moves the header bar up by the toolbar's bottom edge, which is its height when it
            // sits at the top of its parent, so the whole toolbar slides out of view.
            headerBar.animate().translationY(-innerHeaderBar.getBottom()).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        // Passes 1 to the base class's auto-hide logic.
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen tracks the list screen again.
        TrackingUtilities.INSTANCE.trackScreenOpening("RSSList");
    }
}
