/*
 * Shows a grid of videos from a YouTube playlist under an auto-hiding toolbar. onCreate sets up
 * the grid and spinner, reads the optional playlist id from the intent, and loads items on a
 * background thread through YoutubeContentLoader. When loading ends, it installs the adapter and a
 * span lookup that widens the first item to the full row, then hides the spinner. The list's top
 * padding equals the action bar height and is kept across recreation through saved state.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;

/**
 * This display a grid view that contains a list of YouTube videos.
 */
public class YoutubeOverviewActivity extends BaseActivity {

    /**
     * Bundle key for the saved top padding.
     */
    public static final String TOP_CLEARANCE = "top_clearance";

    /**
     * Intent extra naming the playlist; when it is absent or empty, the loader uses its configured
     * default playlist.
     */
    public static final String YOUTUBE_PLAYLIST_ID = "com.velrotor.areader.youtube.playlist.id";

    private String mYoutubePlaylistId;

    private ArrayList<YoutubeContentItem> mListOfYoutubeItems = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private ProgressBar mProgressbar;

    private int mTopClearance;

    /**
     * Dependency injection
     */
    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit transition, matching the entry transition turned off in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_youtubeplayer);
        mProgressbar = (ProgressBar) findViewById(R.id.youtube_player_progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.youtube_player_recycler_view);

        int amountOfGridSpans = 1;

        // Two columns on big screens or in landscape, otherwise one.
        if (Screen.isBigScreen() || Screen.isInLandscape()) {
            amountOfGridSpans = 2;
        }

        mLayoutManager = new GridLayoutManager(getApplicationContext(), amountOfGridSpans);

        mRecyclerView.setLayoutManager(mLayoutManager);

        getActionBarToolbar();

        getSupportActionBar().setTitle(R.string.webtv_title);

        // Needs mRecyclerView already found, because it applies the clearance as the list's top
        // padding.
        setContentTopClearance(savedInstanceState);
        mRecyclerView.setHasFixedSize(true);

        mAnimateStatusBarColorWhenHidingToolBar = false;

        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(mRecyclerView);

        // The spinner stays visible until onPostExecute installs the adapter.
        setSpinnerState(true);

        if (getIntent() != null) {
            final Intent intent = getIntent();
            if (intent.getExtras() != null) {
                // Stays null when the intent has no extras; the loader treats null like an empty
                // id.
                mYoutubePlaylistId = intent.getExtras().getString(YOUTUBE_PLAYLIST_ID, "");
            }
        }

        // A final copy, so the anonymous span lookup can read the column count.
        final int finalAmountOfGridSpans = amountOfGridSpans;
        new AsyncTask<Void, Void, ArrayList<YoutubeContentItem>>() {
            @Override
            protected ArrayList<YoutubeContentItem> doInBackground(Void... params) {
                // Runs on a pool thread because the loader makes a blocking network call; the
                // loader returns an empty list on any failure, so onPostExecute always receives a
                // list.
                return new YoutubeContentLoader().getYouTubeItems(mYoutubePlaylistId);
            }

            @Override
            protected void onPostExecute(ArrayList<YoutubeContentItem> youtubeContentItems) {
                YoutubeOverviewActivity.this.mListOfYoutubeItems = youtubeContentItems;

                // Setup the adapter
                final YoutubeContentAdapter adapter = new YoutubeContentAdapter(YoutubeOverviewActivity.this, mListOfYoutubeItems);
                mRecyclerView.setAdapter(adapter);

                // The header spans the whole row and every other item one column, so with two
                // columns the videos after the header appear two per row.
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(final int position) {
                        switch (adapter.getItemViewType(position)) {
                            case YoutubeContentAdapter.TOP_VIDEO_TYPE:
                                return finalAmountOfGridSpans;
                            case YoutubeContentAdapter.NORMAL_VIDEO_TYPE:
                                return 1;
                            default:
                                return -1;
                        }
                    }
                });

                setSpinnerState(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("Videos");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the clearance so a recreated activity restores it instead of computing it again.
        outState.putInt(TOP_CLEARANCE, mTopClearance);
    }

    protected void setContentTopClearance(final Bundle icicle) {
        if (icicle != null) {
            mTopClearance = icicle.getInt(TOP_CLEARANCE, 0);
        } else {
            // With no saved state, the clearance is the action bar height, which keeps the first
            // card from sitting under the header bar.
            mTopClearance = UIHelper.calculateActionBarSize(this);
        }

        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                mTopClearance,
                mRecyclerView.getPaddingRight(),
                mRecyclerView.getPaddingBottom());
    }

    @Override
    public void setSpinnerState(boolean state) {
        // INVISIBLE keeps the progress bar's layout space, unlike GONE.
        mProgressbar.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_youtube";
    }
}
