/*
 * Shares an article as a link that carries a server-issued token. A click builds a token request
 * URL from the article and the stored unique id, and a new thread fetches the token text. That
 * thread then builds the share URL with the token and opens a plain-text share chooser from that
 * thread. The activity and article come from the parent's soft references, and nothing happens if
 * either is gone.
 */
package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.IOException;
import java.io.InputStream;

public class TokenShareButtonListener extends ShareButtonListener {

    private static final String TAG = TokenShareButtonListener.class.toString();
    private static final String SUBSTITUTE_DATE = "[DATE]";

    public TokenShareButtonListener(Activity activity, Article article) {
        super(activity, article);
    }

    @Override
    public void onClick(View v) {
        final Activity activity = activitySoftReference.get();
        final Article article = articleSoftReference.get();

        if (activity != null && article != null) {

            final Context context = activity.getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
            // The unique id is read from private preferences; it is null when none is stored.
            String uniqueID = preferences.getString("preference_unique_id", null);

            // The resource template gets its CUSTOMER, ARTICLE_REF and UDID placeholders filled,
            // and is then enriched and formatted into a string.
            final String tokenLink = URLHelper.enrichUrl(Replace.in(activity.getString(R.string.url_social_sharing_generate_token))).replaceOptional("CUSTOMER", article.getCustomer()).replaceOptional("ARTICLE_REF", article.getRefID()).replaceOptional("UDID", uniqueID).format().toString();

            Thread generatingToken = new Thread(new Runnable() {
                @Override
                public void run() {

                    // If the request fails, the error is logged, the token stays null, and sharing
                    // still goes on with that null TOKEN value.
                    String sharingToken = null;
                    try {
                        InputStream content = URLHelper.getInputStream(tokenLink);
                        // The whole response body is taken as the token.
                        sharingToken = StreamHandling.getContent(content);
                    } catch (IOException e) {
                        L.e(TAG, context.getString(R.string.log_error_fetching_sharing_token, tokenLink));
                    }

                    // Tracked after the token request, whether or not it succeeded.
                    track(article);
                    // A second template, filled with the hostname, customer, catalog, article ref,
                    // external id and the fetched token.
                    final String sharingUrl = URLHelper.enrichUrl(Replace.in(activity.getString(R.string.url_social_sharing_send_token))).replaceOptional("HOSTNAME", activity.getString(R.string.share_hostname)).replaceOptional("CUSTOMER", article.getCustomer()).replaceOptional("CATALOG", article.getCatalog()).replaceOptional("ARTICLE_REF", article.getRefID()).replaceOptional("EXTERNAL_ID", article.getExternalId()).replaceOptional("TOKEN", sharingToken).format().toString();
                    activateSharingToken(sharingUrl, article, context, activity);
                }
            });

            generatingToken.start();

        }
    }

    /**
     * Wraps the share URL in an intent and shows the chooser with the share_article_this title.
     */
    private void activateSharingToken(String sharingUrl, Article article, Context context, Activity activity) {
        Intent sharingIntent = getSharingIntent(sharingUrl, context, article);

        activity.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_article_this)));
    }

    private Intent getSharingIntent(String sharingUrl, Context context, Article article) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Plain text with the URL as EXTRA_TEXT and the inherited subject; unlike the parent, no
        // image stream is attached.
        sharingIntent.setType(context.getString(R.string.text_plain));
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSubject(context, article));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingUrl);
        return sharingIntent;
    }

}
