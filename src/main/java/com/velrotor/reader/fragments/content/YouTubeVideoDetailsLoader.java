/*
 * Fetches one YouTube video's details and fills text views under a given root view. run builds the
 * request URL from a string resource using the video ID and key, reads the whole response, and
 * takes the first entry of its items array. From that entry it pulls the title, description, view
 * count, duration and publish date. The view writes are posted to the handler, so they run on that
 * handler's thread, and setText fills each view by ID.
 */
package com.velrotor.reader.fragments.content;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.video.YouTubeUtilities;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideoDetailsLoader implements Runnable {

  private static final String TAG = YouTubeVideoDetailsLoader.class.toString();

  final Context context;
  final Handler handler;
  final View rootView;
  final String videoId;
  final String developerKey;

  public YouTubeVideoDetailsLoader(Context context, Handler handler, View rootView, String videoId, String developerKey) {
    this.context = context;
    this.handler = handler;
    this.rootView = rootView;
    this.videoId = videoId;
    this.developerKey = developerKey;

  }

  @Override
  public void run() {
    // The resource is a format string; the video ID and key fill its placeholders in that order.
    String url = context.getString(R.string.url_youtube_video_details, videoId, developerKey);
    try {
      InputStream is = URLHelper.getInputStream(url);
      String data = StreamHandling.getContent(is);

      JSONArray items = new JSONObject(data).getJSONArray("items");
      // An empty items array posts nothing, so the views keep their old text.
      if (items.length() >= 1) {
        JSONObject video = (JSONObject) items.get(0);
        final String title = YouTubeUtilities.getString(video, "snippet", "title");
        final String description = YouTubeUtilities.getString(video, "snippet", "description");
        final String numViews = context.getString(R.string.video_views,YouTubeUtilities.getStringOrEmpty(context, video, "statistics", "viewCount"));
        final String duration = YouTubeUtilities.convertDuration(YouTubeUtilities.getStringOrEmpty(context, video, "contentDetails", "duration"));
        final String date = YouTubeUtilities.getFormattedDate(YouTubeUtilities.getStringOrEmpty(context, video, "snippet", "publishedAt"), context.getString(R.string.youtube_date));

        // All values are computed before this point and captured as final locals, so only the view
        // updates run on the handler's thread.
        handler.post(new Runnable() {
          @Override
          public void run() {
            setText(R.id.title, title);
            setText(R.id.description, description);
            setText(R.id.num_views, numViews);
            setText(R.id.duration, duration);
            setText(R.id.date, date);
          }
        });
      }

    } catch (IOException e) {
      // Network and JSON failures are only logged; no view text is changed.
      L.e(TAG, context.getString(R.string.log_io_exception_caught_while_loading_data, url), e);
    } catch (JSONException e) {
      L.e(TAG, context.getString(R.string.log_error_json_exception, e.getMessage()));
    }

  }

  /**
   * Does nothing for null text, or when the ID finds no view or finds a view that is not a
   * TextView.
   */
  private void setText(int id, String text) {
    if (text != null) {
      View view = rootView.findViewById(id);
      if (view instanceof TextView) {
        ((TextView) view).setText(text);
      }
    }
  }

}
