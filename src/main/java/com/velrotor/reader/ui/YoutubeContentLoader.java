package com.velrotor.reader.ui;

import android.net.ConnectivityManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.utilities.android.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load the list of youtube videos using the "playlist" api.
 */
public class YoutubeContentLoader {

    private static final String TAG = YoutubeContentLoader.class.getSimpleName();

    private final VolatileResources mResources = Application.getVR();

    private final String mGoogleApiKey = mResources.getString(R.string.google_developer_api_key);

    // cache lifetime of the playlist response in milliseconds (same period as the kiosk xml)
    private final int mRedownloadPeriodMs = mResources.getInteger(R.integer.kiosk_xml_redownload_period);


    /**
     * Returns a list of YoutubeContentItem objects.
     *
     * @param playListId YouTube playlist id, the configured default is used when null or empty
     * @return list of YouTube content items
     */
    public ArrayList<YoutubeContentItem> getYouTubeItems(String playListId) {
        // A null or empty id falls back to the configured default playlist.
        if (playListId == null || playListId.length() == 0) {
            playListId = mResources.getString(R.string.youtube_playlist_id);
        }

        // Check that we have a google developer api key to use
        if (mGoogleApiKey.length() == 0) {
            L.w(TAG, "No Google Developer API key available");
            return new ArrayList<>();
        }

        // Check that the playlist id holds a value
        if (playListId.length() == 0) {
            L.w(TAG, "YouTube playlist id");
            return new ArrayList<>();
        }

        int amountOfItems;
        // Only mobile connections use the smaller mobile size. Wi-Fi, other types and no
        // connection use the Wi-Fi size.
        int connectionType = NetworksUtility.getConnectionType();
        if (connectionType == ConnectivityManager.TYPE_MOBILE) {
            amountOfItems = mResources.getInteger(R.integer.youtube_playlist_size_mobile);
        } else {
            amountOfItems = mResources.getInteger(R.integer.youtube_playlist_size_wifi);
        }

        // Assemble the URL to call
        final Replace urlTemplate = URLHelper.enrichUrl(Replace.in(mResources.getString(R.string.url_youtube_playlist_items)));

        final String url = urlTemplate
                .replaceOptional("ID", playListId)
                .replaceOptional("LIMIT", amountOfItems)
                .replaceOptional("API_KEY", mGoogleApiKey)
                .format().toString();

        L.d(TAG, "Loading youtube items for playlist: " + playListId);
        ArrayList<YoutubeContentItem> listOfYoutubeItems = new ArrayList<>();

        OkHttpClient client = (OkHttpFactory.INSTANCE.getClient());

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        // Enable response to be cached
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // Converts milliseconds to whole seconds by integer division. For example, 3,600,000 ms
        // gives 3600 s, and values under 1000 ms give 0.
        cacheBuilder.maxAge(mRedownloadPeriodMs / 1000, TimeUnit.SECONDS);
        // allow a stale response of a couple of hours in case there is no connection
        cacheBuilder.maxStale(60 * 60 * 2, TimeUnit.SECONDS);
        // attach the cache control to the request
        builder.cacheControl(cacheBuilder.build());

        Request request = builder.build();

        // Stays null if execute throws, and the finally block receives it that way.
        Response response = null;
        try {
            response = client.newCall(request).execute();

            // A non-2xx status is turned into an IOException, so it is logged like a network error
            // and the call returns what it has.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            final JSONObject resultObject = new JSONObject(response.body().string());
            final JSONArray items = resultObject.getJSONArray("items");

            // Items parsed before a JSONException stay in the list, so a partial result can be
            // returned.
            for (int i = 0; i < items.length(); ++i) {
                final JSONObject item = (JSONObject) items.get(i);
                listOfYoutubeItems.add(new YoutubeContentItem(item));
            }
        } catch (final IOException | JSONException e) {
            L.e(TAG, e.getMessage(), e);
        } finally {
            Utils.closeResponse(response);
        }

        // Never null; empty when the key or id is missing or the request fails early.
        return listOfYoutubeItems;
    }
}
