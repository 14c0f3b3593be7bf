/*
 * Shows a video as a slideshow page: a dimmed preview image with a play button that passes the
 * video's page URL to openAppOrBrowser, plus a caption shown short or expanded. newInstance
 * creates and inits the fragment with the adapter, video and caption. onCreateView binds views to
 * inherited fields, starts the preview download and applies the reader's display settings. The
 * preview is fetched on a background thread and set on the main thread, where it replaces the
 * progress bar. Taps on the image either bring back the short caption or toggle the adapter's
 * overlay.
 */
package se.synenia.media.reader.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.SlideshowAdapter;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.drawable.CustomBitmapDrawable;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.BitmapUtils;
import se.synenia.media.reader.web.AppLinksKt;
import se.synenia.prenly.domain.model.Video;

import unnamed.DrawableTinter;

@Deprecated
public class LegacyVideoSlideshowFragment extends SlideshowFragment {
@SuppressWarnings("unused")
private static final String TAG = LegacyVideoSlideshowFragment.class.getSimpleName();

private Video video = null;

/**
 * Static accessor used by the Runnable in loadBitmap to read the outer instance's video.
 */
private static Video getVideo(LegacyVideoSlideshowFragment legacyVideoSlideshow) {
    return legacyVideoSlideshow.video;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Stored in the inherited field; its width sizes the caption margin and padding below.
    this.container = container;

    // Inflate Layout
    PercentRelativeLayout view = (PercentRelativeLayout) inflater.inflate(
            R.layout.fragment_reader_legacy_video_slideshow_page, container, false);

    imageView = view.findViewById(R.id.image_view);
    imageViewProgressBar = view.findViewById(R.id.image_view_progress_bar);
    shortTextView = view.findViewById(R.id.short_text_view);
    viewMoreTextView = view.findViewById(R.id.view_more_label);
    viewMoreButton = view.findViewById(R.id.view_more_button);
    longTextView = view.findViewById(R.id.text_view);
    textScroll = view.findViewById(R.id.text_scroll_view);

    // Zoom is turned off, and multiplying by light grey darkens the preview under the white play
    // icon.
    imageView.setScaleEnabled(false);
    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
    imageView.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

    imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
            // A tap while the expanded caption is showing returns to the short one; otherwise the
            // tap toggles the slideshow overlay.
            if (!shouldShowShortCaption) {
                setShortCaptionVisible(true);
            } else {
                adapter.toggleOverlayVisible();
            }
        }
    });

    Drawable d = getContext().getResources().getDrawable(R.drawable.ic_play_filled);
    DrawableTinter.tint(d, Color.WHITE);

    ImageButton playButton = view.findViewById(R.id.play_button);
    playButton.setImageDrawable(d);
    playButton.setOnClickListener(this::openVideoPage);

    // Starts the asynchronous preview fetch; the progress bar stays until it finishes.
    loadBitmap(true);

    // Show the text
    ReaderSettingsValues settings = ReaderSettingsDialog.getValues(getContext());
    // Background color of the current display mode, applied to both the page and the scroll view
    // behind the long caption.
    int colorBackground = settings.getDisplayMode().getColor(DisplayMode.ColorType.backgroundColor, container.getContext());
    view.setBackgroundColor(colorBackground);
    initTextView(longTextView, settings);
    updateTextViewMargin(longTextView, container.getWidth(), settings);
    initTextView(shortTextView, settings);
    updateTextViewPadding(shortTextView, container.getWidth(), settings);

    textScroll.setBackgroundColor(colorBackground);

    // With no caption every caption view is hidden; otherwise the short and long views get the
    // same text.
    if (isCaptionEmpty()) {
        shortTextView.setVisibility(View.GONE);
        viewMoreTextView.setVisibility(View.GONE);
        viewMoreButton.setVisibility(View.GONE);
        textScroll.setVisibility(View.GONE);
    } else {
        longTextView.setText(captionString);
        shortTextView.setText(captionString);

        // With TTS on, each finger lift on the long caption toggles reading: it stops if reading,
        // else rewinds and starts. Every touch event returns true, so the text view handles none
        // itself.
        if (settings.isTtsEnabled()) {
            longTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action != MotionEvent.ACTION_UP) {
                        return true;
                    }

                    if (adapter.getReader().isReading()) {
                        adapter.getReader().stopReading();
                    } else {
                        adapter.getReader().resetPos();
                        adapter.getReader().startReading();
                    }
                    return true;
                }
            });
        }

        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShortCaptionVisible(false);
            }
        });
    }

    // Make sure the text visibility is set correctly
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A change of left or right edge resets to the short caption; changes in height alone
            // are ignored.
            if (oldLeft != left || oldRight != right) {
                setShortCaptionVisible(true);
            }
        }
    });

    // Views are ready now; if the page is already visible, the reader and caption are set up at
    // once.
    created = true;

    if (visible) {
        initReader();
        setShortCaptionVisible(true);
    }

    // Caption text follows the overlay: fully opaque when shown, transparent when hidden.
    float targetAlpha = adapter.isOverlayVisible() ? 1.0f : 0.0f;
    setTextAlpha(targetAlpha);

    return view;
}

private void openVideoPage(View view) {
    Uri uri = Uri.parse(video.getPageUrl());

    AppLinksKt.openAppOrBrowser(getContext(), uri);
}

/**
 * Any exception from init is logged and null is returned, so callers have to handle a null
 * fragment.
 */
public static LegacyVideoSlideshowFragment newInstance(SlideshowAdapter adapter, Video video, Spanned caption) {
    try {
        LegacyVideoSlideshowFragment t = new LegacyVideoSlideshowFragment();
        t.init(adapter, video, caption);
        return t;
    } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
        return null;
    }
}

public void init(SlideshowAdapter adapter, Video video, Spanned caption) {
    super.init(adapter, checksum, caption);
    // The video is stored after the base init, and loadBitmap reads it from here.
    this.video = video;
}

@Override
public synchronized void loadBitmap(boolean fit) {
    // synchronized covers only the posting; the fetch runs later on a background thread and
    // returns early while the video is null.
    Dispatch.async.bg(new Runnable() {
        @Override
        public void run() {
            if (getVideo(LegacyVideoSlideshowFragment.this) == null) {
                return;
            }
            Bitmap finalBitmap = BitmapUtils.getBitmapFromURL(getVideo(LegacyVideoSlideshowFragment.this).getImageUrl());
            Dispatch.async.main(new Runnable() {
                @Override
                public void run() {
                    // Image and progress bar are views, so they are updated back on the main
                    // thread.
                    imageView.setImageDrawable(CustomBitmapDrawable.create(finalBitmap));
                    imageViewProgressBar.setVisibility(View.GONE);
                }
            });
        }
    });
}
}
