/*
 * Fills a kiosk teaser card's views from a Teaser and sets up what a tap does.
 * setupArticleCardView first binds the text, the image and the layout weights, then dims read
 * items, then sets a click listener. The listener looks up the catalog off the main thread and
 * either opens the article screen directly or passes the provisional item to the activity. Blurb
 * HTML is parsed on a thread pool. A per-TextView token in a weak map lets a reused view drop a
 * result meant for an earlier teaser. One greyscale filter is built once and shared by every read
 * image.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

import java.util.Map;
import java.util.WeakHashMap;

public class ArticleTeaserCardHelper {
    public static final String TAG = "ArticleTeaserCardHelper";


    private final BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    /**
     * Height in pixels of the text column, or MATCH_PARENT when the dimension resource is 0. Both
     * the image and the no-image layout params use it.
     */
    private final int mTeaserCardTextLayoutHeight;
    /**
     * The constructor replaces this true with the resource value, and setShowCategories can change
     * it later.
     */
    private boolean mShowCategories = true;
    private ColorMatrixColorFilter mColorMatrixColorFilter;
    /**
     * Weak keys let views that are no longer referenced drop out without explicit removal. Each
     * value is the token of the latest blurb request for that view.
     */
    private final Map<TextView, Object> mPendingBlurbs = new WeakHashMap<>();

    public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
        int height = Application.getVR().getDimensionPixelSize(R.dimen.teaser_card_text_layout_height);
        // If dimension is 0dp - then the height is match_parent
        mTeaserCardTextLayoutHeight = height > 0 ? height : LinearLayout.LayoutParams.MATCH_PARENT;
        mShowCategories = Application.getVR().getBoolean(R.bool.show_kiosk_teaser_category);
    }

    private void convertAndSetText(final TextView textview, final String htmlContent) {
        // Each call makes a fresh token. A later call for the same view replaces it, so when the
        // earlier task finishes its result is discarded.
        final Object token = new Object();
        mPendingBlurbs.put(textview, token);
        new AsyncTask<Void,Void,Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(htmlContent);
            }

            @Override
            protected void onPostExecute(Spanned content) {
                // Compares by identity. The result is also discarded when createContentForTextView
                // removed the entry, because get then yields null.
                if (mPendingBlurbs.get(textview) != token) {
                    return;
                }
                // Long text is cut to its first 1199 characters. For example, a 1500-character
                // blurb ends up 1199 long.
                if (content.length() > 1200) {
                    content = (Spanned)content.subSequence(0, 1199);
                }
                // Markup with no visible text parses to an empty result, and the view is hidden.
                if (content.length() > 0) {
                    textview.setVisibility(View.VISIBLE);
                    try {
                        textview.setText(content);
                    } catch (Exception ignored) {
                    }
                } else {
                    textview.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null teaser skips all binding, but updateReadStatus is still called and returns at once.
     */
    private void createContentForTextView(Teaser teaser, TeaserCardViewHolder holder) {
        if (teaser != null) {
            if (holder.mArticleCategory != null) {
                holder.mArticleCategory.setVisibility(mShowCategories ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(teaser.getCategory())) {
                    holder.mArticleCategory.setText(teaser.getCategory());
                } else {
                    // Falls back to the generic article string when the teaser has no category.
                    holder.mArticleCategory.setText(Application.getVR().getString(R.string.article));
                }
            }

            // The headline view is used without a null check, unlike the optional views, so every
            // holder must have one.
            holder.mArticleHeadline.setText(Html.fromHtml(teaser.getTitle()));

            if(holder.mArticlePageNumber != null) {
                holder.mArticlePageNumber.setText(Application.getVR().getString(R.string.page, teaser.getPage()));
            }
            if (holder.mArticleImage != null) {
                if (null != teaser.getImageURL() && teaser.getImageURL().length() > 0) {
                    holder.mArticleImage.setVisibility(View.VISIBLE);
                    if (holder.mArticleTextLayout != null) {
                        // Width 0 lets weights alone split the row. The text column gets weight 6
                        // beside an image and weight 10 in the no-image branch below.
                        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, mTeaserCardTextLayoutHeight, 6);
                        holder.mArticleTextLayout.setLayoutParams(lp);
                    }

                    // Square images are fitted whole. Otherwise only a TopCropImageView is
                    // switched to MATRIX scaling, and other image views keep their current scale
                    // type.
                    if (null != teaser.getSquareImages()) {
                        holder.mArticleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (holder.mArticleImage instanceof TopCropImageView) {
                        holder.mArticleImage.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    if (holder.mArticleImage instanceof AspectImageView) {
                        ((AspectImageView) holder.mArticleImage).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
                    }
                    fetchImageToImageView(teaser.getImageURL(), holder.mArticleImage);
                }
                else {
                    holder.mArticleImage.setVisibility(View.GONE);
                    if (holder.mArticleTextLayout != null) {
                        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, mTeaserCardTextLayoutHeight, 10);
                        holder.mArticleTextLayout.setLayoutParams(lp);
                    }
                }
            }
            if (holder.mArticleSubTitle != null){
                holder.mArticleSubTitle.setVisibility(View.GONE);
            }
            if (null != holder.mArticleContent) {
                String teaserBlurb = teaser.getBlurb();
                // The literal string "null" counts as a missing blurb.
                if (null != teaserBlurb && teaserBlurb.length() > 0 && !teaserBlurb.equals("null")) {
                    holder.mArticleContent.setVisibility(View.VISIBLE);
                    convertAndSetText(holder.mArticleContent, teaserBlurb);
                } else {
                    // Dropping the token makes any parse still running for this reused view
                    // discard its result.
                    mPendingBlurbs.remove(holder.mArticleContent);
                    holder.mArticleContent.setVisibility(View.GONE);
                }
            }
        }
        updateReadStatus(teaser,holder);
    }

    private void fetchImageToImageView(String imageURL, ImageView imageView) {
        if (null == imageView || null == imageURL || imageURL.length() == 0) {
            return;
        }
        // Uses the application context, so the request is not tied to the activity's lifecycle. A
        // failed load shows the missing-image drawable, and a successful one cross-fades in over
        // 400 ms.
        Glide.with(Application.getAppContext()).load(imageURL).apply(
                new RequestOptions().error(R.drawable.missing_image_landscape))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getExceptionLoggerListener()).into(imageView);
    }

    /**
     * Built on first use with saturation 0, which renders images in greyscale, then reused on
     * later calls.
     */
    private ColorMatrixColorFilter getColorFilter() {
        if (mColorMatrixColorFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return mColorMatrixColorFilter;
    }

    /**
     * The extra keys and values must match what DynamicArticleActivity reads. They mark the
     * request as coming from a frontpage teaser.
     */
    private Intent getDynamicArticleIntent(String customer, int catalogId, String articleRefId) {
        Intent intent = new Intent(mActivity, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRefId);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("tagging_source", "Frontpage");
        return intent;
    }

    /* grey out the image of a read article
     */
    private void setColorFilter(ImageView imageView, boolean isRead) {
        if (isRead) {
            imageView.setColorFilter(getColorFilter());
        } else {
            // Null clears a filter left on a reused view by an earlier, read teaser.
            imageView.setColorFilter(null);
        }
    }

    /**
     * Takes effect on the next bind. Cards already bound keep their current visibility.
     */
    public void setShowCategories(boolean showCategories) {
        mShowCategories = showCategories;
    }

    /**
     * Binds the views before the listener, so each call refreshes the card and points the tap at
     * this teaser.
     */
    public void setupArticleCardView(Teaser teaser, TeaserCardViewHolder holder) {
        createContentForTextView(teaser, holder);
        setupOnClickListener(teaser, holder);
    }

    private void setupOnClickListener(final Teaser teaser, TeaserCardViewHolder holder){
        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != teaser) {
                    // The spinner is shown before the database lookup and is cleared here only on
                    // the direct-open path.
                    mActivity.setSpinnerState(true);
                    // Plain execute() uses AsyncTask's default serial executor, so lookups from
                    // quick repeated taps queue one after another.
                    new AsyncTask<Void, Void, Catalog>() {
                        // Written in doInBackground and read in onPostExecute. AsyncTask makes the
                        // background write visible on the main thread.
                        public boolean mCatalogReady = false;

                        @Override
                        protected Catalog doInBackground(Void... params) {
                            Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(teaser.getCustomer(), teaser.getCatalog());
                            // Ready only when the catalog exists and reports this article ready. A
                            // missing catalog counts as not ready.
                            mCatalogReady = (null != catalog) && catalog.isCatalogReady(teaser.getRefID());
                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog){
                            if (mCatalogReady) {
                                Intent intent = getDynamicArticleIntent(teaser.getCustomer(), teaser.getCatalog(), teaser.getRefID());
                                mActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE);
                                mActivity.setSpinnerState(false);
                            } else {
                                // Otherwise the activity opens the provisional item at this
                                // teaser's article reference.
                                mActivity.open(mProvisional, teaser.getRefID(), false, 0);
                            }
                        }

                    }.execute();
                }
            }
        });
    }

    public void updateReadStatus(Teaser teaser, TeaserCardViewHolder holder){
        // Returns with the views unchanged for a null teaser or when the resource turns dimming
        // off.
        if(!(null != teaser && Application.getVR().getBoolean(R.bool.should_dim_read_articles))) {
            return;
        }
        final boolean isRead = teaser.isRead();
        if (holder.mArticleCategory != null) {
            // Read items drop to half opacity, and unread items go back to full opacity.
            holder.mArticleCategory.setAlpha( isRead ? 0.5f : 1.0f );
        }
        if(holder.mArticleHeadline != null) {
            holder.mArticleHeadline.setAlpha( isRead ? 0.5f : 1.0f );
        }
        if(holder.mArticlePageNumber != null) {
            holder.mArticlePageNumber.setAlpha( isRead ? 0.5f : 1.0f );
        }
        // The filter is changed only when the teaser has an image URL, the same test that makes
        // the image visible during binding.
        if ((holder.mArticleImage != null) && (null != teaser.getImageURL() && teaser.getImageURL().length() > 0)) {
            setColorFilter(holder.mArticleImage, isRead);
        }
        if(holder.mArticleContent != null) {
            holder.mArticleContent.setAlpha(isRead ? 0.5f : 1.0f );
        }
    }
}
