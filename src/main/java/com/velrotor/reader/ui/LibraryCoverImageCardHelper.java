/*
 * Fills a library cover card holder from TopStoryCoverData and the Catalog given at construction.
 * It sets the HTML headline, picks the article image from cached files or remote URLs, and shows
 * the catalog's page-one thumbnail only if that file is stored locally. getDynamicArticleIntent
 * separately builds the intent that opens an article.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.view.TopCropImageView;

import java.io.File;

public class LibraryCoverImageCardHelper {

	public static final String TAG = "LibraryCoverImageCardHelper";

	private final Catalog mCatalog;

	public LibraryCoverImageCardHelper(Catalog catalog) {
		mCatalog = catalog;
	}

	private void fetchImageToImageView(String imageUrl, ImageView imageView) {
		// An empty URL skips the load, so the image view stays visible but is not filled.
		if (imageView != null && imageUrl != null && imageUrl.length() > 0) {
			Glide.with(Application.getAppContext()).load(imageUrl).into(imageView);
		}
	}

    /**
     * Unlike the search adapter, this intent carries no article list or highlights, and it adds
     * the reorder-to-front flag.
     */
    public static Intent getDynamicArticleIntent(Context context, String customerId, int catalogId, String articleRef) {
        final Intent intent = new Intent(context, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customerId);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("extra_reorder_article_to_front", true);
        intent.putExtra("tagging_source", "Library");
        return intent;
    }

	public void setupCoverImageCardView(TopStoryCoverData data, final LibraryItemAdapter.LibraryCoverImageViewHolder holder) {

		// A null data object leaves the holder exactly as it was.
		if(data != null) {
			holder.mHeadline.setText(Html.fromHtml(data.getTitle()));
			// Set image
			if (holder.mImage != null) {
				if (data.getImage() != null) {
					String url = "";
					final Image image = data.getImage();
					holder.mImage.setVisibility(View.VISIBLE);
					if (holder.mImage instanceof TopCropImageView) {
						TopCropImageView topCropImageView = (TopCropImageView) holder.mImage;
						topCropImageView.setScaleType(ImageView.ScaleType.MATRIX);
					}

					// Aspect ratio:
					if (holder.mImage instanceof AspectImageView) {
						((AspectImageView) holder.mImage).setAspectRatio(image.getWidth(), image.getHeight());
					}

					// Medium:
					if (image.getMedium() != null) {
						url = image.getMedium();
						final String imageSource = image.getMedium();
						final File file = Storage.getInstance().getFile(image.getImageLocation(imageSource));
						if (file.exists()){
							url = "file://" + file.getAbsolutePath();
						}
					}

					// Large:
					if (image.getLarge() != null) {
						final String imageSource = image.getLarge();
						final File file = Storage.getInstance().getFile(image.getImageLocation(imageSource));
						if (file.exists()){
							// The large image overrides medium only if cached or on Wi-Fi. For
							// example, with an uncached medium, an uncached large image and no
							// Wi-Fi, the remote medium URL is used. With neither size present, the
							// URL stays "", so nothing loads.
							url = "file://" + file.getAbsolutePath();
						} else if (NetworksUtility.isWifiConnected()) {
							// No cache exists. Load the large url only on a Wifi connection.
							url = imageSource;
						}
					}
					fetchImageToImageView(url, holder.mImage);
				} else {
					holder.mImage.setVisibility(View.GONE);
				}
			}
			// Set cover image
			if (holder.mCoverImage != null) {
				// The aspect ratio comes from the catalog dimensions and is set before the
				// thumbnail for page 1 is checked.
				holder.mCoverImage.setAspectRatio(mCatalog.getWidth(), mCatalog.getHeight());
				String thumbNailLocation = mCatalog.getThumbnailForPage(1);
				File file = Storage.getInstance().getFile(thumbNailLocation);
				if (file.exists()) {
					String filePath = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
					holder.mCoverImage.setVisibility(View.VISIBLE);
					// The request loads the file at full size instead of scaling to the view,
					// shows the placeholder drawable on error, and cross-fades in over 400 ms.
					Glide.with(Application.getAppContext())
							.load(filePath)
							.apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
									.error(R.drawable.card_front_page_placeholder))
							.transition(new DrawableTransitionOptions().crossFade(400))
							.into(holder.mCoverImage);
				} else {
					holder.mCoverImage.setVisibility(View.GONE);
				}
			}
		}
	}
}
