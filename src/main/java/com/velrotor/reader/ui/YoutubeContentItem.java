/*
 * Turns one YouTube playlist item JSON object into a serializable video record. The record holds
 * the title, description, video id, a publish date formatted as yyyy-MM-dd, and the URL and size
 * of one thumbnail chosen by screen size. The constructor reads everything once and replaces each
 * missing value with an empty string or -1, so it leaves no string field null. getString and
 * getStringOrEmpty are path helpers for nested JSON lookups.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a single YouTube video item
 */
public class YoutubeContentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String TAG = YoutubeContentItem.class.getSimpleName();

    private String mTitle;
    private String mDate;
    private String mDescription;
    private String mVideoImageThumb;
    private final int mVideoImageHeight;
    private final int mVideoImageWidth;
    private String mVideoId;
    private String mEmpty;

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Constant names match the thumbnail keys in the JSON, because name() is used as the lookup
     * key.
     */
    public enum ThumbnailSize {
        medium, high, standard, maxres
    }

    public YoutubeContentItem(final JSONObject item) {
        String title = null;
        String description = null;
        String videoId = null;
        String date = null;
        JSONObject thumbObj = null;

        // Values read before a failure survive it: if the thumbnail lookup throws, title,
        // description, video id and date are kept, but a missing title key leaves all four null.
        try {
            final JSONObject snippet = item.getJSONObject("snippet");
            title = snippet.getString("title");
            description = snippet.getString("description");
            videoId = snippet.getJSONObject("resourceId").getString("videoId");
            // getStringOrEmpty does not throw on a missing path, so a missing date does not
            // discard the fields already read.
            final String dateString = getStringOrEmpty(item, "snippet", "publishedAt");
            date = getFormattedDate(dateString, "yyyy-MM-dd");

            thumbObj = getBestVideoThumbnail(snippet);
        } catch (JSONException e) {
            // ignoring, will use default values below
        }

        // Must be set before the ensureValue calls below, since ensureValue substitutes mEmpty and
        // would otherwise hand back null.
        mEmpty = "";
        mTitle = ensureValue(title);
        mDescription = ensureValue(description);
        // Without a thumbnail, optString gives an empty URL and both sizes become -1, which the
        // adapter treats as unknown and shows at 16:9.
        thumbObj = (thumbObj == null) ? new JSONObject() : thumbObj;
        mVideoImageThumb = thumbObj.optString("url");
        mVideoImageWidth = thumbObj.optInt("width", -1);
        mVideoImageHeight = thumbObj.optInt("height", -1);
        mVideoId = ensureValue(videoId);
        mDate = ensureValue(date);
    }

    private String ensureValue(String value) {
        return (value == null) ? mEmpty : value;
    }

    private JSONObject getBestVideoThumbnail(final JSONObject snippet) throws JSONException {
        final JSONObject thumbnails = snippet.getJSONObject("thumbnails");
        // Preference runs standard (only on big screens), then high, then medium, then default;
        // getJSONObject throws when even default is absent, and the constructor catches that.
        if (thumbnails.has(ThumbnailSize.standard.name()) && Screen.isBigScreen()) {
            return thumbnails.getJSONObject(ThumbnailSize.standard.name());
        } else if (thumbnails.has(ThumbnailSize.high.name())) {
            return thumbnails.getJSONObject(ThumbnailSize.high.name());
        } else if (thumbnails.has(ThumbnailSize.medium.name())) {
            return thumbnails.getJSONObject(ThumbnailSize.medium.name());
        } else {
            return thumbnails.getJSONObject("default");
        }
    }

    /**
     * Walks every key but the last as a nested object and reads the last as a string, so
     * ("snippet", "publishedAt") reads item.snippet.publishedAt. The path needs at least one key,
     * and any missing step throws JSONException.
     */
    public static String getString(final JSONObject item, final String... path) throws JSONException {
        final int lastIndex = path.length - 1;
        JSONObject parent = item;
        for (int i = 0; i < lastIndex; ++i) {
            parent = parent.getJSONObject(path[i]);
        }
        String val = parent.getString(path[lastIndex]);
        return val;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Parses rawDate as a UTC timestamp with fractional seconds, then reformats it in the device's
     * default time zone and locale; on a parse failure the current date is formatted instead.
     */
    public String getFormattedDate(String rawDate, String strFormat) {
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(rawDate);
        } catch (ParseException e) {
            L.d(TAG, "Could not parse to Date object", e);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strFormat, Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    /**
     * On failure, logs the searched path with a comma after each key and returns an empty string
     * instead of throwing.
     */
    public String getStringOrEmpty(final JSONObject object, final String... path) {
        try {
            return getString(object, path);
        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder(Application.getVR().getString(R.string.log_warning_json_error_search_path));
            for (final String part : path) {
                builder.append(part);
                builder.append(',');
            }
            L.d(TAG, builder.toString());

            return "";
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getVideoImageThumb() {
        return mVideoImageThumb;
    }

    public int getVideoImageThumbHeight() {
        return mVideoImageHeight;
    }

    public int getVideoImageThumbWidth() {
        return mVideoImageWidth;
    }
}
