/*
 * Shows the bookmark list with a hideable header and a footer bar for undoing deletions.
 * bookmarksDeleted with a positive count shows the footer with a count message. Undo asks the
 * adapter to restore and scrolls to the returned position. Scrolling or pausing commits pending
 * deletions through the adapter and hides the footer. mFooterToolbarShown records the last
 * requested footer state, so the animation runs only when that state changes.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class BookmarksActivity extends BaseActivity {

    private static final String TAG = BookmarksActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BookmarksContentAdapter mAdapter;

    private LinearLayout mFooterToolbar;
    private TextView mBookmarksDeletedTextView;
    private boolean mFooterToolbarShown;
    private ProgressBar mProgressBar;

    protected void autoShowOrHideFooter(boolean show) {
        // A call with an unchanged state returns early, so repeated calls do not restart the
        // animation.
        if (show == mFooterToolbarShown) return;
        mFooterToolbarShown = show;
        onFooterAutoShowOrHide(show);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_bookmarks";
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

    /**
     * A count of 0 hides the footer and leaves the old message. A positive count, for example 3,
     * shows the footer and sets the plural message built for 3.
     */
    public void bookmarksDeleted(int nbrDeleted) {
        autoShowOrHideFooter(nbrDeleted > 0);
        if (nbrDeleted > 0) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            String message = Application.getVR().getQuantityString(R.plurals.count_bookmarks_deleted, nbrDeleted, nbrDeleted);
            mBookmarksDeletedTextView.setText(message);
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both animations removes the exit transition, matching the entry in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.bookmark);

        mRecyclerView = (RecyclerView) findViewById(R.id.bookmarks_recycler_view);
        mProgressBar = (ProgressBar) findViewById(R.id.bookmarks_progress_bar);
        mFooterToolbar = (LinearLayout) findViewById(R.id.footerbar);
        mBookmarksDeletedTextView = (TextView)findViewById(R.id.bookmark_footer_deleted_text);
        Button undoButton = (Button)findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoDeletion();
            }
        });

        // Tells RecyclerView that adapter content changes do not change its size.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // we don't want an animation when starting this BookMarks Activity
        overridePendingTransition(0, 0);

        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));

        enableToolBarAutoHide(mRecyclerView);
        mAdapter = new BookmarksContentAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll start, whether dragging or settling, commits the pending deletions.
                // Undo therefore works only until the list next moves.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.executeDeletion();
                    bookmarksDeleted(0);
                }
            }

        });
    }

    protected void onFooterAutoShowOrHide(boolean show) {
        // Animate Footer
        if (show) {
            // Starts the footer one full height below its resting place, then slides it up and
            // fades it in over 300 ms.
            mFooterToolbar.setTranslationY(mFooterToolbar.getHeight());
            mFooterToolbar.animate()
                    .translationY(0)
                    .alpha(1)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            // Slides the footer down by its own height and fades it out over 300 ms.
            mFooterToolbar.animate()
                    .translationY(mFooterToolbar.getHeight())
                    .alpha(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Execute delayed deletions when this activity loses focus
        mAdapter.executeDeletion();
        // After the commit the count is 0, which hides the footer.
        bookmarksDeleted(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("BookmarkList");
        // The spinner is turned on before the adapter reloads. The reload runs on every resume.
        setSpinnerState(true);
        mAdapter.reloadData();
    }

    @Override
    public void setSpinnerState(boolean isSpinning) {
        mProgressBar.setVisibility(isSpinning ? View.VISIBLE : View.GONE);
    }

    public void undoDeletion() {
        int pos = mAdapter.undoDeletion();
        // A result of -1 means nothing was restored, so the list does not scroll.
        if (pos > -1) {
            mRecyclerView.scrollToPosition(pos);
        }
    }

}
