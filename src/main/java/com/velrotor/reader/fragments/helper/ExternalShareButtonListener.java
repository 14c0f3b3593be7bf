package com.velrotor.reader.fragments.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;

import java.io.IOException;

/**
 * Share button that first fetches a shareable link from the server and then opens the system share
 * chooser.
 */
public class ExternalShareButtonListener extends ShareButtonListener {

  private final static String TAG = ExternalShareButtonListener.class.toString();

  public ExternalShareButtonListener(Activity activity, Article article) {
    super(activity, article);
  }

  @Override
  public void onClick(View v) {
    Activity activity = activitySoftReference.get();
    Article article = articleSoftReference.get();
    if (activity != null && article != null) {
      final Context context = activity.getApplicationContext();
      // The first "/" segment of the reference id is used as the publication id. For example,
      // "12/345" gives "12", and an id without "/" is used whole.
      String[] pubid = article.getRefID().split("/");
      final String externalLink = activity.getString(R.string.url_social_sharing_external, pubid[0], article.getRefID());
      // Final copies for the Runnable. The thread holds them strongly until it finishes.
      final Activity finalActivity = activity;
      final Article finalArticle = article;
      // The network fetch runs on a new thread, off the UI thread.
      new Thread(new Runnable() {
        @Override
        public void run() {
          String url = null;
          // On IOException the url stays null, and the share still proceeds with that null link.
          try {
            url = StreamHandling.getContent(URLHelper.getInputStream(externalLink));
          } catch (IOException e) {
            L.e(TAG, context.getString(R.string.log_error_fetching_sharing_external_url, externalLink));
          }

          track(finalArticle);
          String title = finalArticle.getTitle();
          activateSharingExternal(url, title, context, finalActivity);
        }
      }).start();
    }
  }

  /**
   * Method used to initiate the vendor specific sharing
   *
   * @param link          The link that will be shared
   * @param articleName   A string with the name of the article (used to notify the receiver of what was shared)
   * @param context       The application context
   * @param mainActivity  The main activity running
   */
  private void activateSharingExternal(String link, String articleName, Context context, Activity mainActivity) {
    // A chooser is used so the user picks the target app every time.
    Intent sharingIntent = getSharingIntent(link, context, articleName);
    mainActivity.startActivity(Intent.createChooser(sharingIntent,context.getString(R.string.share_article_this)));
  }

  /**
   * Method that generates the intent
   *
   * @param link        The link to share
   * @param context     The application context
   * @param articleName The article text
   * @return            The newly created intent
   */
  private Intent getSharingIntent(String link, Context context, String articleName) {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType(context.getString(R.string.text_plain));
    //subject
    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_article_subject, articleName));
    //body
    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_article_link,link));
    return shareIntent;
  }
}
