/*
 * Caches the views of one library card together with the state the adapter needs to track it: the
 * bound customer and catalog number, whether its download is running, and the background tasks the
 * adapter cancels on recycle. The adapter fills these fields during binding, and the download
 * methods here update the card's progress bar and pause or resume icon.
 */
package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

public class LibraryViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "LibraryViewHolder";
    /**
     * Set by the adapter on each bind; async tasks compare mCatalog against their catalog to
     * ignore results for a holder that was rebound.
     */
    protected String mCustomer;
    protected int mCatalog;
    /**
     * Chooses the icon in setupDownloadButton; false until a running download is reported.
     */
    protected boolean mIsDownloading = false;

    protected ImageButton mAutoDeletePrevention;
    protected ImageButton mToggleDownloadButton;
    protected ProgressBar mDownloadProgressBar;
    protected RelativeLayout mProgressBarContainer;

    protected LinearLayout mImageButtonContainer;

    /**
     * A ViewStub, so the check mark is only inflated once it is first made visible.
     */
    protected ViewStub mCheckMarkImageView;

    protected TextView mTitle;
    protected TextView mDate;
    protected ProgressBar mReadProgressBar;
    /**
     * Kept so the adapter can cancel these tasks in onViewRecycled.
     */
    protected AsyncTask<Void, Void, String> mImageLoadTask;
    protected AsyncTask<Void, Void, Integer> mDownloadStatusLoadTask;
    protected FrameLayout mOverlayForDeleting;
    public FrameLayout mFrontPageFeedbackOverlay;

    public LibraryViewHolder(View view) {
        super(view);

        mAutoDeletePrevention = (ImageButton) view.findViewById(R.id.library_auto_delete_prevention);
        mToggleDownloadButton = (ImageButton) view.findViewById(R.id.library_toggle_download_status);
        mDownloadProgressBar = view.findViewById(R.id.library_download_progress_bar);
        mProgressBarContainer = view.findViewById(R.id.library_download_progress_container);

        mImageButtonContainer = view.findViewById(R.id.library_image_button_container);

        mCheckMarkImageView = view.findViewById(R.id.stub_library_selected_drawable_for_delete);

        mTitle = (TextView) view.findViewById(R.id.library_item_title);
        mDate = (TextView) view.findViewById(R.id.library_item_date);
        mFrontPageFeedbackOverlay = (FrameLayout) view.findViewById(R.id.library_item_frontpage_feedback_overlay);
        mOverlayForDeleting = (FrameLayout) view.findViewById(R.id.overlay_for_displaying_selected_to_delete);
    }

    public int getCatalog() {
        return mCatalog;
    }

    public String getCustomer() {
        return mCustomer;
    }

    public void setDownloadProgress(int downloadedPages, int totalPages){
        // Does nothing when the layout has no download progress bar.
        if (mDownloadProgressBar != null){
            L.v(TAG, "Setting progress " + downloadedPages + " with total " + totalPages + " for catalog" + getCatalog());
            mDownloadProgressBar.setProgress(downloadedPages);
            mDownloadProgressBar.setMax(totalPages);
            // When every page is downloaded, for example 40 of 40, the progress container is
            // removed from its parent rather than hidden.
            if(downloadedPages == totalPages){
                L.v(TAG, "Removing download progress bar");
                mImageButtonContainer.removeView(mProgressBarContainer);
            }
        }
    }

    public void setIsDownloading(boolean b) {
        mIsDownloading = b;
    }

    public void setupDownloadButton() {
        // Pause icon while downloading, resume icon otherwise.
        if(mIsDownloading) {
            mToggleDownloadButton.setImageResource(R.drawable.ic_pause_library);
        } else {
            mToggleDownloadButton.setImageResource(R.drawable.ic_resume_library);
        }
    }

    public void setupDownloadVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        mProgressBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
