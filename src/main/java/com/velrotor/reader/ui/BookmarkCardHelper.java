/*
 * Fills one bookmark list row from an Article: headline, catalog title, optional subtitle, first
 * available image and a shortened HTML blurb. setupCardView stores the row's holder in a field
 * that the private methods read, so it must run before they do, and each call moves the helper to
 * that row. Images load from local storage when a saved file exists. Otherwise they load from the
 * remote URL while a download task fetches them in the background.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.network.DownloadArticleImagesTask;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;

import java.io.File;
import java.util.ArrayList;

public class BookmarkCardHelper {
    public static final String TAG = "BookmarkCardHelper";

    /**
     * Holder of the row being bound. setupCardView sets it and overwrites it on each call.
     */
    private BookmarksContentAdapter.ViewHolder mHolder;


    private void convertAndSetText(final TextView textview, final String htmlContent) {
        // The serial executor parses blurbs one at a time, in the order they were requested.
        new AsyncTask<Void,Void,Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(htmlContent);
            }

            @Override
            protected void onPostExecute(Spanned content) {
                // Text is capped so that a longer result keeps only its first 399 characters.
                if (content.length() > 400) {
                    content = (Spanned)content.subSequence(0, 399);
                }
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
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void createContentForTextView(Article article) {
        if (article != null) {
            mHolder.mHeadlineTextView.setText(article.getTitle());
            mHolder.mCatalogTitleTextView.setText(article.getCatalogID().getFormattedTitle());
            if (mHolder.mImageView != null) {
                // This test uses getImages, but getImage picks from the landscape, square and
                // portrait lists. If those yield nothing, fetchImageToImageView hides the view
                // again.
                if (article.getImages().size() > 0) {
                    fetchImageToImageView(article, mHolder.mImageView);
                    mHolder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mImageView.setVisibility(View.GONE);
                }
            }
            if (mHolder.mSubTitleTextView != null) {
                String subtitle = article.getSubtitle();
                if (subtitle != null && subtitle.length() > 0) {
                    mHolder.mSubTitleTextView.setText(article.getSubtitle());
                    mHolder.mSubTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mSubTitleTextView.setVisibility(View.GONE);
                }
            }
            if (null != mHolder.mContentTextView) {
                // convertAndSetText hides the view when the parsed content has no text.
                convertAndSetText(mHolder.mContentTextView, article.getRawContent());
            }
        }
    }

    private void fetchImageToImageView(Article article, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Image imageObject = this.getImage(article);
        if (null != imageObject) {
            String url = imageObject.getImageURL(false);

            Storage storage = Storage.getInstance();
            File imageFile = storage.getFile(imageObject.getImageLocation(url));
            // When the saved file exists, the URL becomes a local-file string built from its
            // absolute path.
            if (imageFile.exists()) {
                url = Application.getVR().getString(R.string.file_absolute_path, imageFile.getAbsolutePath());
            }

            // Otherwise a download task for this one article runs on the thread pool, and
            // meanwhile Glide loads the remote URL.
            if (!imageFile.exists()) {
                DownloadArticleImagesTask dlTask = new DownloadArticleImagesTask();
                ArrayList<Article> artList = new ArrayList<Article>(1);
                artList.add(article);
                dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, artList);
            }
            imageView.setVisibility(View.VISIBLE);
            if (imageView instanceof AspectImageView) {
                ((AspectImageView) imageView).setAspectRatio(imageObject.getWidth(), imageObject.getHeight());
            }
            Glide.with(Application.getAppContext()).load(url).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the first landscape image, else the first square, else the first portrait. Null and
     * empty lists are skipped alike, and null means the article has no image.
     */
    private Image getImage(Article article) {
        Image ai = null;
        if (null != article.getLandscapeImages() && article.getLandscapeImages().size() > 0) {
            ai = article.getLandscapeImages().get(0);
        }
        if (null == ai) {
            if (null != article.getSquareImages() && article.getSquareImages().size() > 0) {
                ai = article.getSquareImages().get(0);
            }
        }
        if (null == ai) {
            if (null != article.getPortraitImages() && article.getPortraitImages().size() > 0) {
                ai = article.getPortraitImages().get(0);
            }
        }
        return ai;
    }

    /**
     * Must be called for each row before any binding, because the other methods read mHolder.
     */
    public void setupCardView(Article article, BookmarksContentAdapter.ViewHolder holder) {
        mHolder = holder;
        createContentForTextView(article);
    }
}
