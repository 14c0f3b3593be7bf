/*
 * Binds a video card: it sets the title and an optional description, sizes the thumbnail to the
 * video's aspect ratio, loads it with a crossfade, and opens YoutubeDialogActivity with the video
 * id on click. On Lollipop and newer, the card placeholder gets a transition name, so the dialog
 * opens with a shared-element scene transition from it. animateBackgroundColor fades a view's
 * background from white to a given colour; setupYoutubeCard does not call it.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.YoutubeDialogActivity;

public class YouTubeCardHelper {

    private static final String TAG = YouTubeCardHelper.class.getSimpleName();
    private BaseActivity mActivity;


    public YouTubeCardHelper(BaseActivity activity) {
        mActivity = activity;
    }

    protected void animateBackgroundColor(int toColor, final ImageView mYouTubeThumbnailView) {

        // ArgbEvaluator interpolates each colour channel separately; the animator runs for its
        // default duration, and each frame sets the current colour.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mYouTubeThumbnailView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public void setupYoutubeCard(final YoutubeContentItem youtubeContentItem, final VideoCardViewHolder holder) {
        holder.titleView.setText(youtubeContentItem.getTitle());
        // Some layouts have no description view, so it is only filled when present.
        if (holder.descriptionView != null) {
            String desc = youtubeContentItem.getDescription();

            // A null or empty description hides the view with GONE, so it leaves no blank gap.
            if (desc != null && desc.length() > 0) {
                holder.descriptionView.setText(desc);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
        }

        if (holder.mYouTubeThumbnailView instanceof AspectImageView) {
            // A 480x360 thumbnail gives 4:3; a zero or negative dimension falls back to 16:9. Only
            // an AspectImageView gets a ratio at all.
            if (youtubeContentItem.getVideoImageThumbWidth() > 0 && youtubeContentItem.getVideoImageThumbHeight() > 0) {
                ((AspectImageView) holder.mYouTubeThumbnailView).setAspectRatio(youtubeContentItem.getVideoImageThumbWidth(), youtubeContentItem.getVideoImageThumbHeight());
            } else {
                ((AspectImageView) holder.mYouTubeThumbnailView).setAspectRatio(16, 9);
            }
        }


        // The application context ties the Glide request to the app rather than the activity; the
        // new image fades in over 400 ms.
        Glide.with(Application.getAppContext()).load(youtubeContentItem.getVideoImageThumb()).transition(new DrawableTransitionOptions().crossFade(400)).into(holder.mYouTubeThumbnailView);

        holder.mYoutubeCardViewPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoDisplayIntent = new Intent();
                videoDisplayIntent.setClass(mActivity, YoutubeDialogActivity.class);
                videoDisplayIntent.putExtra("YOUTUBE_VIDEO_ID_DIALOG", youtubeContentItem.getVideoId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The name is set just before building the options, because
                    // makeSceneTransitionAnimation uses it to match the shared element.
                    holder.mYoutubeCardViewPlaceHolder.setTransitionName(Application.getVR().getString(R.string.youtube_transition_name));
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, holder.mYoutubeCardViewPlaceHolder, holder.mYoutubeCardViewPlaceHolder.getTransitionName());
                    mActivity.startActivity(videoDisplayIntent, options.toBundle());
                } else {
                    mActivity.startActivity(videoDisplayIntent);
                }
            }
        });
    }
}
