/*
 * Binds FullRSS items onto card view holders and handles taps on those cards. setupCardView is the
 * entry point: it reads the dimming flag, fillCard then sets the headline, time, image and
 * description and calls updateRead, and finally a RssClickListener is attached to the root layout.
 * The mShouldDimArticles flag is shared between setupCardView and updateRead, so updateRead only
 * dims once setupCardView has run on this helper. A tap opens the item's link or a detail screen,
 * or first goes through user validation, and an opened link marks the item read and re-dims the
 * same holder.
 */
package com.velrotor.reader.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The type parameter is the holder type that getViewHolder returns and setupCardView accepts.
 */
public class RssCardHelper<viewHolder extends RssCardViewHolder> {

    public static final String TAG = RssCardHelper.class.getSimpleName();

    private final BaseActivity mActivity;
    /**
     * Greyscale filter built lazily by getColorFilter and reused for every read image.
     */
    private ColorMatrixColorFilter mColorMatrixColorFilter;
    /**
     * Refreshed from resources on every setupCardView call; until the first call it is false, so
     * updateRead does nothing.
     */
    private boolean mShouldDimArticles;

    public RssCardHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Converts HTML to styled text and caps its length: a description whose rendered text exceeds
     * 1200 characters keeps only its first 1199. For example, 1500 rendered characters become
     * 1199, while text of exactly 1200 is left whole.
     */
    private void convertAndSetText(TextView view, String textFromHtml) {
        Spanned htmlText = Html.fromHtml(textFromHtml);

        if (htmlText.length() > 1200) {
            htmlText = (Spanned) htmlText.subSequence(0, 1199);
        }

        view.setText(htmlText);
    }

    /**
     * Loads through Glide bound to the application context. A null view, or a null or empty URL,
     * leaves the view untouched, so it keeps whatever image it already showed.
     */
    private void fetchImageToImageView(String url, ImageView view) {
        if (view != null) {
            if (url != null && url.length() > 0) {
                Glide.with(Application.getAppContext()).load(url).into(view);
            }
        }
    }

    /**
     * A null item hides the whole card instead of filling it; this is what the adapter passes for
     * a position beyond its list.
     */
    private void fillCard(RssCardViewHolder viewHolder, final FullRSS fullRSS, final ProvisionalKt.ProvisionalItem provisional, boolean showCategory) {
        if (fullRSS != null) {
            // Show the whole stack.
            viewHolder.mRootLayout.setVisibility(View.VISIBLE);

            // Fill the card
            viewHolder.mRssHeadline.setText(fullRSS.getTitle());
            // The flag passed to getParsedTime works out as follows. With showCategory false it is
            // false, so the time shows only for today's items. With showCategory true and no
            // provisional it is true, so the time always shows. With both present, the time shows
            // only when the item's published date equals the provisional's publication date.
            String time = getParsedTime(fullRSS, showCategory && provisional != null ? fullRSS.getPublishedDate().equals(provisional.getPublicationDate()) : showCategory);
            viewHolder.mRssTime.setText(time);
            // The category view is only ever set to visible here, never hidden, so a recycled
            // holder keeps the visibility it had before.
            if (showCategory) {
                viewHolder.mRssCategory.setVisibility(View.VISIBLE);
            }
            if (viewHolder.mRssImage != null) {
                if (fullRSS.getImage() != null && fullRSS.getImage().length() > 0) {
                    // Only an AspectImageView gets the ratio, and both sides must be positive;
                    // otherwise a warning is logged and the view keeps its previous ratio.
                    if (viewHolder.mRssImage instanceof AspectImageView) {
                        FullRSS.ImageSize size = fullRSS.getImageSize();
                        if (size.width > 0 && size.height > 0) {
                            ((AspectImageView) viewHolder.mRssImage).setAspectRatio(size.width, size.height);
                        } else {
                            L.w(TAG, "Unknown RSS image size " + size.width + "x" + size.height + " on rss " + fullRSS.getTitle());
                        }
                    }
                    String imagename = fullRSS.getLocalImageName(fullRSS.getImage());
                    Storage storage = Storage.getInstance();
                    if (storage.doesFileExists(imagename)) {
                        String uri = "file://" + Storage.getInstance().getFile(imagename).getAbsolutePath();
                        fetchImageToImageView(uri, viewHolder.mRssImage);
                    } else {
                        fetchImageToImageView(fullRSS.getImage(), viewHolder.mRssImage);
                    }
                    viewHolder.mRssImage.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the drawable stops a recycled holder from keeping the previous
                    // item's picture while the view is gone.
                    viewHolder.mRssImage.setImageDrawable(null);
                    viewHolder.mRssImage.setVisibility(View.GONE);
                }
            }

            if (viewHolder.mRssContent != null) {
                String description = fullRSS.getDescription();
                if (description != null && description.length() > 0) {
                    viewHolder.mRssContent.setVisibility(View.VISIBLE);
                    convertAndSetText(viewHolder.mRssContent, description);
                } else {
                    viewHolder.mRssContent.setVisibility(View.GONE);
                }
            }

            // Runs after all views are filled, so dimming applies to the freshly set content; it
            // relies on mShouldDimArticles having been read in setupCardView.
            updateRead(fullRSS, viewHolder);
        } else {
            // Hide the whole stack if we have no more cards.
            viewHolder.mRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saturation 0 makes the image fully greyscale; the filter is created on first use and kept
     * for the helper's lifetime.
     */
    private ColorMatrixColorFilter getColorFilter() {
        if (mColorMatrixColorFilter == null) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            mColorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
        }
        return mColorMatrixColorFilter;
    }

    /**
     * Starts with getPublishedTime as the fallback and replaces it only when getPublished parses
     * with the yyyy-MM-dd HH:mm pattern. The result uses the rssTimeFormat resource when
     * alwaysShowTime is true or the item's date equals today's date from DateHelper, and
     * rssDateFormat otherwise. A parse failure is logged and the fallback is returned.
     */
    private String getParsedTime(FullRSS teaser, boolean alwaysShowTime) {
        String parsedTime = teaser.getPublishedTime();
        SimpleDateFormat inf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = inf.parse(teaser.getPublished());
            String todaysDate = DateHelper.getTodaysDate();
            String publishedDate = teaser.getPublishedDate();
            if (alwaysShowTime || todaysDate.equals(publishedDate)) {
                inf = new SimpleDateFormat(Application.getVR().getString(R.string.rssTimeFormat), Locale.getDefault());
                parsedTime = inf.format(date);
            } else {
                inf = new SimpleDateFormat(Application.getVR().getString(R.string.rssDateFormat), Locale.getDefault());
                parsedTime = inf.format(date);
            }
        } catch (ParseException e) {
            L.e(TAG, "ParseException: " + e.getMessage(), e);
        }
        return parsedTime;
    }

    /**
     * Read items get the shared greyscale filter; unread ones have any filter removed, which
     * resets a recycled view.
     */
    private void setColorFilter(ImageView imageView, boolean isRead) {
        if (isRead) {
            imageView.setColorFilter(getColorFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    public viewHolder getViewHolder(View v){
        return (viewHolder) new RssCardViewHolder(v);
    }

    /**
     * The dim flag must be read before fillCard, since fillCard ends in updateRead. Each bind
     * replaces the previous click listener, so the listener always refers to the item now shown.
     */
    public void setupCardView(final FullRSS rss, final List<FullRSS> rssItemList, ProvisionalKt.ProvisionalItem provisional, viewHolder viewHolder, boolean showCategory) {
        mShouldDimArticles = Application.getVR().getBoolean(R.bool.should_dim_read_articles);
        fillCard(viewHolder, rss, provisional, showCategory);
        viewHolder.mRootLayout.setOnClickListener(new RssClickListener(mActivity, rss, rssItemList, viewHolder));
    }

    /**
     * Read items are drawn at half opacity and unread ones fully opaque; nothing changes when
     * dimming is off or rss is null. The image and content views are optional and checked for
     * null, while headline, time and category are used directly.
     */
    public void updateRead(FullRSS rss, RssCardViewHolder viewHolder) {
        if (rss != null) {
            boolean isRead = rss.isRead();

            if (mShouldDimArticles) {
                viewHolder.mRssHeadline.setAlpha(isRead ? 0.5f : 1.0f);
                viewHolder.mRssTime.setAlpha(isRead ? 0.5f : 1.0f);
                viewHolder.mRssCategory.setAlpha(isRead ? 0.5f : 1.0f);

                if (viewHolder.mRssImage != null) {
                    setColorFilter(viewHolder.mRssImage, isRead);
                }

                if (viewHolder.mRssContent != null) {
                    viewHolder.mRssContent.setAlpha(isRead ? 0.5f : 1.0f);
                }
            }
        }
    }

    /**
     * Handles a tap on one card. It keeps the item, the full list and the holder, so the detail
     * screen gets the whole list and the card can be re-dimmed after opening.
     */
    public class RssClickListener implements View.OnClickListener {
        private final RssCardViewHolder mHolder;
        private final BaseActivity mActivity;
        private final FullRSS mRssItem;
        private final List<FullRSS> mRssItems;

        public RssClickListener(BaseActivity activity, FullRSS rssItem, List<FullRSS> rssItems, RssCardViewHolder holder) {
            mActivity = activity;
            mRssItem = rssItem;
            mRssItems = rssItems;
            mHolder = holder;
        }


        /**
         * Shown when validation denies access: a dialog that cannot be cancelled, whose only
         * button starts LoginBuyActivity for a result and passes the item's GUID and the list. The
         * Serializable cast succeeds only if the runtime list implements Serializable.
         */
        protected void handleValidationNoAccess() {
            new AlertDialog.Builder(mActivity)
                    .setIcon(R.drawable.ic_error_24dp)
                    .setTitle(R.string.login_message_title)
                    .setMessage(R.string.you_are_not_logged_in)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(mActivity, LoginBuyActivity.class);
                                    i.putExtra("extra_rss_guid", mRssItem.getGUID());
                                    i.putExtra("extra_rss_list", (Serializable) mRssItems);
                                    mActivity.startActivityForResult(i, LoginBuyActivity.REQUEST_CODE);
                                }
                            })
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void onClick(View v) {
            // A null item ignores the tap. With rss_should_validate set, the spinner is shown and
            // the check is handed to OpenRssCardValidateUser together with this listener; without
            // it, the item opens at once.
            if (mRssItem != null) {
                if (Application.getVR().getBoolean(R.bool.rss_should_validate)) {
                    mActivity.setSpinnerState(true);

                    AuthenticateManager authenticateManager = GenericComponentWrapper.Companion
                            .getGenericComponent(mActivity.getApplication())
                            .authenticateManager();

                    OpenRssCardValidateUser.Companion.validateUserRssCard(authenticateManager, this, mActivity);
                } else {
                    openRssItem();
                }
            }
        }

        /**
         * The tracking source tells the detail screen which host opened it: the kiosk front page,
         * the RSS menu, or plain RSS for any other activity. The request code is
         * KioskActivity.RC_VIEW_RSS whichever activity starts it.
         */
        protected void openRssDetailActivity() {
            Intent intent = new Intent(mActivity, RssDetailActivity.class);

            if (mActivity instanceof KioskActivity) {
                intent.putExtra("tracking_source", "RSS Frontpage");
            } else if (mActivity instanceof RssActivity) {
                intent.putExtra("tracking_source", "RSS Menu");
            } else {
                intent.putExtra("tracking_source", "RSS");
            }

            intent.putExtra("extra_rss_guid", mRssItem.getGUID());
            intent.putExtra("extra_rss_list", (Serializable) mRssItems);

            // FLAG_ACTIVITY_SINGLE_TOP           : If set, the activity will not be launched if it is already running at the top of the history stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_ACTIVITY_CLEAR_TOP            : If set, and the activity being launched is already running in the current task, then instead of launching a new instance of that activity, all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top) old activity as a new Intent. For example, consider a task consisting of the activities: A, B, C, D.
            //                                       If D calls startActivity() with an Intent that resolves to the component of activity B, then C and D will be finished and B receive the given Intent, leaving the task now reading: A, B.
            //                                       The currently running instance of activity B in the above example will either receive the new intent you are starting here in its onNewIntent() method, or be itself finished and restarted with the new intent. If it has declared its launch mode to be "multiple" (the default) and you have not set FLAG_ACTIVITY_SINGLE_TOP in the same intent, then it will be finished and re- created; for all other launch modes or if FLAG_ACTIVITY_SINGLE_TOP is set then this Intent will be delivered to the current instance's onNewIntent().
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_RSS);
        }

        /**
         * Opens the item's URL only when the link flag is set and the URL is a valid HTTP URL; the
         * internal-link flag then chooses WebActivity over an external ACTION_VIEW intent.
         * Otherwise the detail screen opens, but only if the item is found in the list by equals;
         * if it is not found, the tap does nothing.
         */
        protected void openRssItem() {

            if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(mRssItem.getUrl())) {
                try {
                    TrackingUtilities.INSTANCE.trackRSS(mRssItem);
                    if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)){
                        WebActivity.openWebActivity(mActivity, mRssItem.getUrl(), Application.getVR().getString(R.string.rss));
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRssItem.getUrl()));
                        mActivity.startActivity(browserIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the view intent, the detail screen opens instead;
                    // tracking has already been recorded by then.
                    openRssDetailActivity();
                }
                // In both link cases the item is marked read and the same holder is re-dimmed at
                // once, without waiting for the adapter to rebind.
                mRssItem.hasBeenRead();
                updateRead(mRssItem, mHolder);

            } else {
                for (int i = 0; i < mRssItems.size(); i++) {
                    if (mRssItems.get(i).equals(mRssItem)) {
                        openRssDetailActivity();
                        break;
                    }
                }
            }
        }
    }
}
