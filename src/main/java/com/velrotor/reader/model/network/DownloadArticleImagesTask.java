/*
 * Downloads in the background the small, medium and large image files of the given articles,
 * skipping any URL that is empty or already stored locally.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.os.AsyncTask;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class DownloadArticleImagesTask extends AsyncTask<List<Article>, Void, Void> {

    private static final String TAG = DownloadArticleImagesTask.class.toString();

    @Override
    protected Void doInBackground(List<Article>... articles) {
        Context context = Application.getAppContext();
        for (List<Article> articleList: articles) {
            // Sorts the caller's list in place, so images are fetched in the comparator's
            // page-and-priority order.
            Collections.sort(articleList, new Article.PageAndPriorityComparator());
            for (Article article : articleList) {
                List<Image> images = article.getImages();
                for (Image image : images) {
                    downloadUrl(context, image, image.getSmall());
                    downloadUrl(context, image, image.getMedium());
                    downloadUrl(context, image, image.getLarge());
                }
            }
        }
        L.v(TAG, "Done downloading images for articles");
        return null;
    }


    /**
     * A failure on one URL is logged and not rethrown, so the remaining sizes and images still
     * download.
     */
    private void downloadUrl(Context context, Image image, String url) {
        try {
            // The null check comes first, so the length check and the file lookup never see a null
            // URL.
            if ((url != null) && (url.length() > 0) && (!image.doesFileExists(context, url))) {
                long len = image.downloadLocalFile(context, url);
                L.v(TAG, context.getString(R.string.log_debug_written_bytes_to_stream, len));
            }
        } catch (IOException e) {
            L.e(TAG, "IOException: " + e.getMessage(), e);
        }
    }
}
