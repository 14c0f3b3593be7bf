/*
 * Shares an article through an ACTION_SEND chooser. The HTML body is built by ArticleHelpers, the
 * page image path is attached as a stream, and the subject comes from a placeholder template. The
 * activity and article are held softly, so a click does nothing if either has been collected.
 * Subclasses reuse the references, track and getSubject.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.lang.ref.SoftReference;

public class ShareButtonListener implements View.OnClickListener {
    /**
     * Protected so subclasses read the same referents, which may be null by the time a click
     * arrives.
     */
    protected final SoftReference<Article> articleSoftReference;

    protected final SoftReference<Activity> activitySoftReference;

    public ShareButtonListener(Activity activity, Article article) {
        activitySoftReference = new SoftReference<>(activity);
        articleSoftReference = new SoftReference<>(article);
    }

    /**
     * Records the share with Action.Unknown; subclasses inherit it and may override it.
     */
    protected void track(Article article) {
        TrackingUtilities.getTracker().trackSharing(article, TrackingInterface.Action.Unknown);
    }

    public void onClick(View v) {
        Activity activity = activitySoftReference.get();
        Article article = articleSoftReference.get();

        if (activity != null && article != null) {

            Context context = activity.getApplicationContext();
            // The body is built as HTML and converted with Html.fromHtml before it goes into
            // EXTRA_TEXT.
            String sharedContent = ArticleHelpers.composeArticleSharingContent(article, context, null, "", "", "", "", "");
            String articleImagePath = ArticleHelpers.composePageImagePath(article, context);

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType(context.getString(R.string.text_html));
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSubject(context, article));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sharedContent));
            // The composed page image path is parsed into a Uri and attached as the stream extra.
            Uri parse = Uri.parse(articleImagePath);
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, parse);
            // Tracking happens before the chooser opens, so a share is counted even if the user
            // then cancels.
            track(article);
            // Call intent
            activity.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_article_this)));
        }
    }

    /**
     * Fills the [TITLE], [DATE] and [APP_NAME] placeholders of the share_subject_extended
     * template. String.replace replaces every occurrence of each one. The date is the published
     * value, converted with share_date_format.
     */
    protected String getSubject(Context context, Article article) {
        String stringDate = DateHelper.convertYYYYMMDD2Format(article.getCatalogID().getPublished(), context.getString(R.string.share_date_format));

        String subject = context.getString(R.string.share_subject_extended);
        subject = subject.replace("[TITLE]", article.getTitle());
        subject = subject.replace("[DATE]", stringDate);
        return subject.replace("[APP_NAME]", context.getString(R.string.app_name));
    }

}
