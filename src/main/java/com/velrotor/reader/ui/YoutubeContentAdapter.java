/*
 * Binds a list of YouTube video items to cards in a RecyclerView, giving position 0 a larger
 * header layout and every later position a smaller card. The list is held by reference as passed
 * in. getItemViewType decides both which layout onCreateViewHolder inflates and whether
 * onBindViewHolder fills the description. setupCardView loads the thumbnail with Glide and sizes
 * it from the item's dimensions. It also makes a tap open YoutubeDialogActivity with the video id,
 * using a shared-element transition where the platform supports it.
 */
package com.velrotor.reader.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

import java.util.ArrayList;

/**
 * Adapter for displaying a list of YouTube video items in a RecyclerView.
 * Each item contains information about the video (thumbnail, description etc.)
 * We start by an "big" cardView followed by items with smaller cardViews
 */
public class YoutubeContentAdapter extends RecyclerView.Adapter<YoutubeContentAdapter.YoutubeViewHolder> {

    /**
     * View type values returned by getItemViewType; the overview activity also switches on them to
     * pick grid span sizes, so changing them affects both.
     */
    public static final int TOP_VIDEO_TYPE = 0;
    public static final int NORMAL_VIDEO_TYPE = 1;

    private BaseActivity mActivity;
    private ArrayList<YoutubeContentItem> mListYoutubeContentItems = new ArrayList<>();


    public YoutubeContentAdapter(final BaseActivity activity, ArrayList<YoutubeContentItem> youtubeContentItems) {
        this.mListYoutubeContentItems = youtubeContentItems;
        this.mActivity = activity;
    }

    /**
     * Shows the text capped in length, or hides the view entirely when the text is empty so it
     * takes no space in the card.
     */
    private void convertAndSetText(TextView textView, String text){
        final int maxDescriptionTextLength = 400;
        if(text.length() > maxDescriptionTextLength){
            // Cuts to maxDescriptionTextLength - 1 characters, so a 500-character description
            // keeps its first 399 characters.
            text = text.substring(0, maxDescriptionTextLength - 1);
        }

        // remove empty fields
        if (text.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            try {
                textView.setText(text);
            } catch (Exception exp) {
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    private void setupCardView(final YoutubeContentItem youtubeContentItem, final YoutubeViewHolder youtubeViewHolder) {

        youtubeViewHolder.titleView.setText(youtubeContentItem.getTitle());

        // AspectImageView video thumbnail view
        if (youtubeViewHolder.imageView instanceof AspectImageView) {
            // Item dimensions are -1 when the thumbnail JSON lacked width or height, and any
            // non-positive value falls back to 16:9; for example 480x360 gives 4:3, while -1x-1
            // gives 16:9.
            if (youtubeContentItem.getVideoImageThumbWidth() > 0 && youtubeContentItem.getVideoImageThumbHeight() > 0) {
                ((AspectImageView) youtubeViewHolder.imageView).setAspectRatio(youtubeContentItem.getVideoImageThumbWidth(), youtubeContentItem.getVideoImageThumbHeight());
            } else {
                ((AspectImageView) youtubeViewHolder.imageView).setAspectRatio(16, 9);
            }
        }

        // Fades the loaded thumbnail in over 400 ms, and Glide ties the request to the activity's
        // lifecycle.
        Glide.with(mActivity).load(youtubeContentItem.getVideoImageThumb())
                .transition(new DrawableTransitionOptions().crossFade(400))
                .into(youtubeViewHolder.imageView);

        // The listener is replaced on every bind, so a recycled holder always opens the video of
        // the item it currently shows.
        youtubeViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the video in a (pop-up) dialog
                Intent dialogIntent = new Intent();
                dialogIntent.setClass(mActivity, YoutubeDialogActivity.class);
                // Only the video id is passed, so the dialog reads a timestamp of 0 and starts
                // playback from the beginning.
                dialogIntent.putExtra(YoutubeDialogActivity.YOUTUBE_VIDEO_ID_DIALOG, youtubeContentItem.getVideoId());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // For 'Lollipop' and over, use the shared element transition
                    youtubeViewHolder.cardView.setTransitionName(Application.getVR().getString(R.string.youtube_transition_name));
                    // The name assigned to the card just above is read back here as the
                    // shared-element name for the scene transition.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mActivity, youtubeViewHolder.cardView, youtubeViewHolder.cardView.getTransitionName());
                    mActivity.startActivity(dialogIntent, options.toBundle());
                } else {
                    // Before 'Lollipop'
                    mActivity.startActivity(dialogIntent);
                }
            }
        });
    }


    @Override
    public YoutubeContentAdapter.YoutubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts must provide the title, thumbnail and card views that setupCardView uses.
        if (viewType == TOP_VIDEO_TYPE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.youtube_content_header_placeholder, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.youtube_content_placeholder, parent, false);
        }
        return new YoutubeViewHolder(view);
    }


    /**
     * Use the first item for the video information section
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so an empty list shows no header and a one-item list
        // shows only the header.
        if (position == 0) {
            return TOP_VIDEO_TYPE;
        } else {
            return NORMAL_VIDEO_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(YoutubeContentAdapter.YoutubeViewHolder youtubeViewHolder, int position) {
        final YoutubeContentItem youtubeContentItem = mListYoutubeContentItems.get(position);

        // Both branches set up the card; only the header also fills its description, which
        // convertAndSetText hides when the item's description is empty.
        if (getItemViewType(position) == TOP_VIDEO_TYPE) {
            setupCardView(youtubeContentItem, youtubeViewHolder);

            youtubeViewHolder.descriptionTextView.setText("\n\n\n\n\n\n\n\n\n");

            convertAndSetText(youtubeViewHolder.descriptionTextView, youtubeContentItem.getDescription());

        } else {
            setupCardView(youtubeContentItem, youtubeViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so changes made to it by the caller reach the RecyclerView only
        // after a notify call.
        return mListYoutubeContentItems.size();
    }


    /**
     * Holds the four views found once per inflated layout, so binding does not repeat the lookups.
     */
    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView descriptionTextView;
        private TextView titleView;
        private CardView cardView;


        public YoutubeViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.youtube_content_title);
            descriptionTextView = (TextView) v.findViewById(R.id.youtube_content_description);
            imageView = (ImageView) v.findViewById(R.id.youtube_content_thumbnail);
            cardView = (CardView) v.findViewById(R.id.youtube_content_cardview);

        }

    }
}
