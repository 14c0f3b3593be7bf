/*
 * Fills a cover-image card's view holder from a teaser and an optional provisional item, then
 * wires its taps. The public entry point first fills the dates, headline and images, and then
 * attaches the click listeners. All images load through Glide. The large cover is drawn only when
 * a provisional item exists. Tapping the card shows the spinner and checks on an IO thread whether
 * the teaser's catalog is ready. If it is, the article screen starts; if not, the activity opens
 * the provisional item.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.utilities.DateHelper
import com.velrotor.reader.utilities.StringHelper
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.view.TopCropImageView
import com.velrotor.reader.view.images.GlideHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CoverImageCardHelper
 *
 *
 * Helper class for creating and updating contentviews
 */
class CoverImageCardHelper(private val activity: BaseActivity, private val provisional: ProvisionalKt.ProvisionalItem?) {
    
    private fun createContentForTextView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        // Intro
        holder.date.text = StringHelper.upperCaseFirstLetter(DateHelper.convertYYYYMMDD2Format(teaser.published, Application.getVR().getString(R.string.kiosk_date)))
        // INVISIBLE rather than GONE keeps the title's space, so cards for older teasers keep the
        // same layout.
        holder.title.visibility = if (DateHelper.getTodaysDate() == teaser.publishedDate) View.VISIBLE else View.INVISIBLE
        // Headline
        holder.headline.text = teaser.title
        // Image
        if (teaser.imageURL != null) {
            holder.imageView.visibility = View.VISIBLE
            // Square images are fitted whole. Otherwise a TopCropImageView gets MATRIX, which
            // places the image by the view's image matrix instead of a fixed scale rule.
            if (teaser.squareImages != null) {
                holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else if (holder.imageView is TopCropImageView) {
                holder.imageView.scaleType = ImageView.ScaleType.MATRIX
            }
            // The ratio is set before loading, so the view can size itself before the image
            // arrives.
            if (holder.imageView is AspectImageView) {
                (holder.imageView as AspectImageView).setAspectRatio(teaser.imageWidth, teaser.imageHeight)
            }
            fetchImageToImageView(teaser.imageURL ?: "", holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }
        if (provisional != null) {
            // If there is no largest front page, the ratio gets 0 by 0.
            holder.coverImageView.setAspectRatio(provisional.largestFrontPage?.width ?: 0,
                    provisional.largestFrontPage?.height ?: 0)
            // With two or more front pages, the first one's highest-resolution image URL is used.
            // With zero or one page, or when no image is found, coverImageUrl is used. The cast
            // assumes the first page is a ProvisionalSectionFrontPage.
            val frontPageCover = (if (provisional.frontPages.size > 1) {
                val frontPage = provisional.frontPages[0] as ProvisionalSectionFrontPage
                frontPage.findImageWithHighestResolution()?.url
            } else {
                null
            }) ?: provisional.coverImageUrl
            // Uses the application context, so the load is not tied to the activity. It loads at
            // original size with high priority and a 400 ms crossfade. On failure it shows the
            // placeholder and sends the error to the logging listener.
            Glide.with(Application.getAppContext())
                    .load(frontPageCover)
                    .apply(RequestOptions()
                            .error(R.drawable.card_front_page_placeholder)
                            .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                            .priority(Priority.HIGH))
                    .transition(withCrossFade(400))
                    .listener(GlideHelper.getExceptionLoggerListener())
                    .into(holder.coverImageView)
        }
    }
    
    private fun fetchImageToImageView(imageUrl: String, imageView: ImageView) {
        // With an empty URL no load is started, and the view keeps whatever it showed before.
        if (imageUrl.isNotEmpty()) {
            Glide.with(Application.getAppContext())
                    .load(imageUrl)
                    .into(imageView)
        }
    }
    
    private fun setupOnClickListeners(teaser: Teaser, holder: CoverImageCardViewHolder) {
        holder.rootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The spinner goes on before the lookup. This method turns it off only on the
                // ready branch.
                activity.setSpinnerState(true)
                // Runs on the main dispatcher, so the code after withContext touches UI and starts
                // activities on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    // Database lookup happens off the main thread
                    val isReady = withContext(Dispatchers.IO) {
                        val catalog = DatabaseHelper.getDatabaseHelper().getCatalog(teaser.customer, teaser.catalog)
                        // A missing catalog counts as not ready.
                        catalog?.isCatalogReady(teaser.refID) ?: false
                    }
                    if (isReady) {
                        val intent = getDynamicArticleIntent(teaser.customer, teaser.catalog, teaser.refID)
                        activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                        activity.setSpinnerState(false)
                    } else {
                        // When the catalog is not ready, the provisional item is opened at the
                        // teaser's article reference.
                        activity.open(provisional, teaser.refID, true, 0)
                    }
                }
            }
        })
        // Taps on the cover image go to the front-page listener, with null as its third argument.
        holder.coverImageView.setOnClickListener(FrontPageCardHelper.CoverClickListener(activity, provisional, null))
    }
    
    /**
     * Content comes first, then listeners. Both replace what a recycled holder showed or did
     * before.
     */
    fun setupCoverImageCardView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        createContentForTextView(teaser, holder)
        setupOnClickListeners(teaser, holder)
    }
    
    /**
     * Builds an explicit intent for the article screen. The type is fixed at 1, the tagging source
     * at "Frontpage", and both flags are true.
     */
    fun getDynamicArticleIntent(customer: String, catalog: Int, articleRef: String): Intent {
        val intent = Intent(activity, DynamicArticleActivity::class.java)
                .putExtra("extra_customer", customer)
                .putExtra("extra_catalog_id", catalog)
                .putExtra("extra_type", 1)
                .putExtra("extra_article_ref", articleRef)
                .putExtra("extra_from_teaser_or_library", true)
                .putExtra("extra_reorder_article_to_front", true)
                .putExtra("tagging_source", "Frontpage")
        return intent
    }
}
