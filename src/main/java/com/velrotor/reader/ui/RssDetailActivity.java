/*
 * Shows a list of FullRSS items as swipeable pages, one RssDetailFragment per item, supplied by
 * RssPagerAdapter. The list and tracking source come from the launch intent or saved state, and
 * the page to open is either the saved index or the item matching a GUID extra. Toolbar buttons
 * and keys change text zoom on every live fragment, or forward share and back to the current
 * page's fragment. An item is tracked when a new page is selected, when the activity starts and
 * when the screen turns on. The screen receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.velrotor.reader.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.HackyViewPager;
import com.velrotor.reader.view.animation.DepthPageTransformer;
import com.velrotor.reader.view.animation.ZoomOutPageTransformer;

import java.util.ArrayList;

public class RssDetailActivity extends BaseActivity {

    private static final String TAG = RssDetailActivity.class.getSimpleName();

    public static final String EXTRA_RSS_LIST = "extra_rss_list";
    public static final String EXTRA_GUID = "extra_rss_guid";
    /**
     * Used only as the saved-state key for the current page. onSaveInstanceState writes it and
     * onCreate reads it back.
     */
    public static final String EXTRA_POSITION = "extra_position";
    public static final String TRACKING_SOURCE = "tracking_source";

    private ArrayList<FullRSS> mRssList;
    private HackyViewPager mPager;
    private RegisteringFragmentStatePagerAdapter mAdapter;
    private String mSource;
    /**
     * -1 means no page has been recorded yet. onPageSelected compares against this so that
     * re-selecting the same page does not track it twice.
     */
    private int mPreviousRssPosition = -1;
    /**
     * Kept from onCreate. It is null on a fresh launch, which selects the GUID lookup and
     * first-page tracking further down.
     */
    private Bundle mSavedInstanceState;
    private BroadcastReceiver mScreenOnOffReceiver;

    /**
     * True only when the theme resolves the attribute and its data is non-zero, so a theme that
     * lacks the attribute counts as not floating. It drives both the pager styling and the
     * navigation icon.
     */
    private boolean isFloatingWindow() {
        final Resources.Theme theme = getTheme();
        final TypedValue isFloatingWindow = new TypedValue();
        return theme != null
                && theme.resolveAttribute(R.attr.isFloatingWindow, isFloatingWindow, true)
                && isFloatingWindow.data != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        L.d(TAG, "RssDetailActivity onCreate started");

        setContentView(R.layout.activity_detail_rss);

        Toolbar actionBar = getActionBarToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (actionBar != null) {
            actionBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Each button is looked up inside the toolbar; any that the layout lacks is simply
            // left unwired.
            ImageView smallerText = (ImageView) actionBar.findViewById(R.id.rss_smaller_text);
            ImageView share = (ImageView) actionBar.findViewById(R.id.rss_share);
            ImageView biggerText = (ImageView) actionBar.findViewById(R.id.rss_bigger_text);

            if (smallerText != null) {
                smallerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passed as addedPixels to every registered fragment: -10 here and +10 for
                        // the bigger-text button.
                        setNewZoomValue(-10);
                    }
                });
            }

            if (biggerText != null) {
                biggerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNewZoomValue(10);
                    }
                });
            }

            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createShareIntent();
                    }
                });
                // The share listener stays attached, but the button is hidden when the resource
                // flag is false.
                if (!appResources.getBoolean(R.bool.enable_rss_sharing)) {
                    share.setVisibility(View.GONE);
                }
            }
        }

        Application.isDebug();

        // Only created here; it is registered at the end of onCreate, once the pager exists for
        // its callback.
        mScreenOnOffReceiver = getScreenOnOffReceiver();

        // Both values are resolved by ActivityUtility.get from the launch intent and the saved
        // state.
        mRssList = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_RSS_LIST);
        mSource = ActivityUtility.get(getIntent(), savedInstanceState, TRACKING_SOURCE);

        mPager = (HackyViewPager) findViewById(R.id.rss_pager);
        // Transformers are used only outside floating windows and above Jelly Bean; otherwise the
        // pager just gets a white background. A ViewPager keeps one transformer, so when both
        // flags are true the depth transformer replaces the zoom-out one.
        if (!isFloatingWindow() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (appResources.getBoolean(R.bool.rss_zoom_out_animation)) {
                mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
            if (appResources.getBoolean(R.bool.rss_depth_animation)) {
                mPager.setPageTransformer(true, new DepthPageTransformer());
            }
            // A page margin plus side padding with clipToPadding off lets the neighbouring pages
            // show at the edges. This applies only when both flags are set.
            if (appResources.getBoolean(R.bool.rss_display_page_gap) && appResources.getBoolean(R.bool.large_layout)) {
                mPager.setPageMargin((int) appResources.getDimension(R.dimen.rss_horizontal_page_margin));
                mPager.setClipToPadding(false);
                int padding = (int) appResources.getDimension(R.dimen.rss_horizontal_page_padding);
                mPager.setPadding(padding, 0, padding, 0);
            }
        } else {
            mPager.setBackgroundColor(appResources.getColor(R.color.white));
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mPreviousRssPosition != position) {
                    trackRssOpened(position);
                    mPreviousRssPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //Full screen, keep the screen on and receive touches outside the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With these two flags, touches outside the window reach onTouchEvent as ACTION_OUTSIDE,
        // which closes the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Restored launches reuse the saved index. Fresh launches take the first item whose GUID
        // equals the extra; with GUIDs a, b, c and extra "b" the position is 1. With no match it
        // stays 0.
        int position = 0;
        if (mSavedInstanceState != null) {
            position = mSavedInstanceState.getInt(EXTRA_POSITION, 0);
        } else {
            String filterGuid = getIntent().getStringExtra(EXTRA_GUID);
            for (int i = 0; i < mRssList.size(); i++) {
                if (mRssList.get(i).getGUID().equals(filterGuid)) {
                    position = i;
                    break;
                }
            }

            if (position >= 0) {
                // Given to the pager before setAdapter below, so the pager has the start page once
                // the adapter is attached.
                mPager.setCurrentItemWhenAdapterIsNull(position);
            }
        }

        mAdapter = new RssPagerAdapter(getSupportFragmentManager(), mRssList);
        mPager.setAdapter(mAdapter);

        // Only a fresh launch that lands on index 0 is tracked at this point.
        if (mSavedInstanceState == null && position == 0) {
            trackRssOpened(position);
        }
        // Seeds the last tracked page, so a later onPageSelected for the start page does not track
        // it again.
        mPreviousRssPosition = position;
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOnOffReceiver, screenIntentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks the visible item every time the activity becomes started.
        trackRssOpened(mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenOnOffReceiver);
    }

    private void trackRssOpened(int position) {
        // The position must be a valid index into mRssList, or get throws.
        FullRSS fullRSS = mRssList.get(position);
        TrackingUtilities.INSTANCE.trackRSS(fullRSS);
    }

    public void createShareIntent() {
        // Only fragments the adapter has registered can be reached; if the current page has none,
        // the tap does nothing.
        RssDetailFragment rssDetailFragment = (RssDetailFragment) mAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (rssDetailFragment != null) {
            rssDetailFragment.displayShareDialog();
        }
    }

    public void setNewZoomValue(int addedPixels) {
        // Every registered fragment gets the same change, so neighbouring pages the pager keeps
        // alive match the visible one. The SparseArray is walked by index through keyAt.
        SparseArray<Fragment> registeredFragments = mAdapter.getRegisteredFragments();
        RssDetailFragment fragment;
        for (int i = 0; i < registeredFragments.size(); i++) {
            fragment = (RssDetailFragment) registeredFragments.get(registeredFragments.keyAt(i));
            if (fragment != null) {
                fragment.setTextZoom(addedPixels);
            }
        }
    }

    @Override
    protected int getNavigationIcon() {
        if (isFloatingWindow()) {
            return R.drawable.ic_close_white_24dp;
        } else {
            return R.drawable.ic_arrow_back;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of the window flags set in onCreate, and is treated as a
        // back press.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The current fragment may consume the back press by returning true, which keeps the
        // activity open.
        RssDetailFragment fragment = (RssDetailFragment) mAdapter.getRegisteredFragment(mPager.getCurrentItem());
        if (fragment != null) {
            if (fragment.backPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int eventKeyCode = event.getKeyCode();

        // Slash shrinks text by 10 and minus grows it by 10. Left and right move one page;
        // ViewPager clamps the index, so pressing left on page 0 stays on page 0.
        switch (eventKeyCode) {
            case KeyEvent.KEYCODE_SLASH:
                setNewZoomValue(-10);
                return true;
            case KeyEvent.KEYCODE_MINUS:
                setNewZoomValue(10);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingUtilities.INSTANCE.trackScreenOpening("RSS");
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Runs only when a platform ActionBar exists; it is hidden and the pager asks for
            // fullscreen.
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            actionBar.hide();
        }
        L.d(TAG, "onResume done");
    }

    @Override
    public void onUserInteraction() {
        // Any user interaction restarts the engagement timer, when a handler exists.
        TrackingUtilities.EngagementDurationHandler engagementDurationHandler = TrackingUtilities.INSTANCE.getEngagementDurationHandler();
        if (engagementDurationHandler != null) {
            engagementDurationHandler.resetEngagementTimer();
        }
    }

    public BroadcastReceiver getScreenOnOffReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both screen actions are registered, but only ACTION_SCREEN_ON leads to tracking
                // the current item.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    trackRssOpened(mPager.getCurrentItem());
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen on the same page.
        outState.putInt(EXTRA_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void injectDaggerComponent() {
        // Injects this activity through the application's generic component.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

}
