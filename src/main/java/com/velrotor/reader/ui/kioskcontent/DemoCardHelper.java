/*
 * Binds the demo card that offers a sample publication: text, a cover image under a tinted scrim,
 * and buttons to open or dismiss it. setupDemoCard must run first. It stores the provisional, the
 * removal callback and a Handler that the click listeners read later, and it finishes by calling
 * setupImageView, which fills texts, colours and the image only when a provisional is set. Opening
 * records a preference flag and asks the activity to open the provisional. One second later it
 * asks the callback to remove the card from the adapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class DemoCardHelper {

    private BaseActivity mActivity;
    private static final String TAG = "DemoCardHelper";
    private ProvisionalKt.ProvisionalItem mDemoProvisional;
    private RemoveDemoCallback mCallBack;
    /**
     * Created with the no-argument Handler constructor, which binds to the calling thread's
     * Looper. setupDemoCard must therefore run on a thread that has one, such as the main thread.
     */
    private Handler mHandler;

    public DemoCardHelper(BaseActivity activity) {
        mActivity = activity;
    }

    private void setupImageView(DemoCardViewHolder holder) {
        // With no provisional, texts, colours and image keep whatever the view showed before.
        if (mDemoProvisional != null) {
            String publicationsTerm = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.navdrawer_item_my_publications);
            holder.mTextView.setText(Application.getVR().getString(R.string.demo_card_text, mDemoProvisional.getTitleWithNoDate(), publicationsTerm));
            holder.mFreeDownloadTextView.setText(Application.getVR().getString(R.string.title_demo_card));
            holder.mHideButton.setText(Application.getVR().getString(R.string.demo_card_got_it));
            holder.mOpenButton.setText(Application.getVR().getString(R.string.open));
            setupTextColorsAndColorFilter(holder);
            holder.mImageView.setAspectRatio(mDemoProvisional.getLargestFrontPage().getWidth(), mDemoProvisional.getLargestFrontPage().getHeight());
            // Glide follows the activity's lifecycle here. The placeholder drawable replaces the
            // cover if loading fails.
            Glide.with(mActivity).load(mDemoProvisional.getCoverImageUrl())
                    .apply(new RequestOptions().error(R.drawable.card_front_page_placeholder)).into(holder.mImageView);
        }
    }

    private void setupTextColorsAndColorFilter(DemoCardViewHolder holder) {
        VolatileResources res = Application.getVR();
        int colorWhite = res.getColor(R.color.White);
        int colorBlack = res.getColor(R.color.Black);

        // set text colors, depending on color of the bottom box
        final int bottomBoxColor = res.getColor(R.color.theme_accent_1);
        // Text on the bottom box switches between white and black by the darkness of the accent
        // colour, so it stays readable whichever accent the theme sets.
        if (UIHelper.isColorDark(bottomBoxColor)) {
            holder.mTextView.setTextColor(colorWhite);
            holder.mOpenButton.setTextColor(colorWhite);
            holder.mHideButton.setTextColor(colorWhite);
        } else {
            holder.mTextView.setTextColor(colorBlack);
            holder.mOpenButton.setTextColor(colorBlack);
            holder.mHideButton.setTextColor(colorBlack);
        }

        // derive the image scrim color from the accent color
        int defaultColor = res.getColor(R.color.theme_accent_1);
        // The scrim over the cover is derived from the same accent colour, so the download icon
        // and label below are chosen against the scrim rather than the box.
        int overlayColorForImage = UIHelper.scaleTopPhotoColorToDefaultBG(defaultColor);
        // apply session image color filter
        holder.mImageView.setColorFilter(UIHelper.makeSessionImageScrimColorFilter(overlayColorForImage, 0.25f, 0.2f));

        // pick download icon and text color depending on the scrim color
        if (UIHelper.isColorDark(overlayColorForImage)) {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            holder.mFreeDownloadTextView.setTextColor(colorWhite);
        } else {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_black_24dp);
            holder.mFreeDownloadTextView.setTextColor(colorBlack);
        }
    }

    public void setupDemoCard(final DemoCardViewHolder holder, final RemoveDemoCallback listeners, ProvisionalKt.ProvisionalItem provisional) {
        mDemoProvisional = provisional;
        mHandler = new Handler();
        mCallBack = listeners;

        // The aspect ratio is set before the listeners and the image load, so the view takes its
        // final proportions right away.
        if (mDemoProvisional != null) {
            holder.mImageView.setAspectRatio(mDemoProvisional.getLargestFrontPage().getWidth(), mDemoProvisional.getLargestFrontPage().getHeight());
        }

        holder.mHideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing removes the card at once and does not set the downloaded preference
                // that opening sets.
                mCallBack.removeDemoFromAdapter();
            }
        });

        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The open button delegates to the card's own listener, so both paths run the same
                // steps.
                holder.mDemoCard.callOnClick();
            }
        });

        holder.mDemoCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stored before opening, so the flag is set even if opening goes no further.
                ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
                mActivity.setSpinnerState(true);
                mActivity.open(mDemoProvisional, null, false, 1);

                // Removal waits 1000 ms after the open starts. Unlike the hide button, this path
                // checks mCallBack for null before calling it.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mCallBack != null){
                            mCallBack.removeDemoFromAdapter();
                        }
                    }
                }, 1000);
            }
        });

        setupImageView(holder);
    }

    /**
     * Implemented by whoever owns the list that holds the demo card. It is called to drop that
     * card, from the hide button and after opening.
     */
    public interface RemoveDemoCallback {
        void removeDemoFromAdapter();
    }
}
