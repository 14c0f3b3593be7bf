package com.velrotor.reader.utilities.video;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeUtilities {

  private static final String TAG = YouTubeUtilities.class.toString();

  /**
   * Converts YouTube duration (ISO 8601) into shorter formatted String mm:ss
   *
   * @param duration duration starting with "PT"
   * @return converted duration, or the input if it does not start with "PT"
   */
  public static String convertDuration(String duration) {

    // Durations with a day part ("P1DT...") and null are returned unchanged.
    if (duration != null && duration.startsWith("PT")) {

      int indexOfHour = duration.indexOf("H");
      int indexOfMinute = duration.indexOf("M");
      int indexOfSecond = duration.indexOf("S");
      StringBuilder convertedDuration = new StringBuilder();
      // Parsing starts after "PT". Since "PT" contains no H, M or S, a found index is always at
      // least 2.
      int beginIndex = 2;

      if (indexOfHour > 0) {
        convertedDuration.append(duration.substring(2, indexOfHour)).append(':');

        beginIndex = indexOfHour + 1;
      }
      if (indexOfMinute > 0) {
        convertedDuration.append(String.format("%s:", StringHelper.addLeading(duration.substring(beginIndex, indexOfMinute), 2, '0')));

        beginIndex = indexOfMinute + 1;
      } else if (indexOfHour > 0) {
        convertedDuration.append("00:");
      }
      if (indexOfSecond > 0) {
        convertedDuration.append(StringHelper.addLeading(duration.substring(beginIndex, indexOfSecond), 2, '0'));

        // Only a seconds-only value gets " s". "PT45S" gives "45 s", "PT5M" gives "05:00", and
        // "PT1H2M3S" gives "1:02:03", with minutes and seconds given two digits by addLeading.
        if (indexOfMinute <= 2 && indexOfHour < 0) {
          convertedDuration.append(" s");
        }
      } else if (indexOfHour > 0 || indexOfMinute > 0) {
        convertedDuration.append("00");
      }

      duration = convertedDuration.toString();
    }

    return duration;
  }


  /**
   * Format the string containing the date and time of a YouTube event.
   *
   * @param dateTime Date and time information to format
   * @param format   Output date format to use.
   * @return Formatted String, using the current date if dateTime cannot be parsed
   */
  public static String getFormattedDate(String dateTime, String format) {

    Date date = new Date();
    try {
      // The input must carry a fraction and a trailing Z, for example "2015-03-01T10:00:00.000Z".
      // Without them parsing fails and the current time is used.
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      date = dateFormat.parse(dateTime);
    } catch (ParseException e) {
      L.d(TAG, "Could not parse to Date object", e);
    }

    // A new formatter on each call, because SimpleDateFormat is not thread-safe. Output uses the
    // device's default time zone and locale.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    return simpleDateFormat.format(date);
  }


  public static String getString(JSONObject jsonObject, String... searchPath) throws JSONException {
    JSONObject json = jsonObject;
    String string;
    int i;

    // All keys but the last select nested objects; the last is read as a string. For example,
    // ("snippet", "title") reads jsonObject.snippet.title. searchPath needs at least one key.
    for (i = 0; i < searchPath.length -1; i++) {
      json = json.getJSONObject(searchPath[i]);
    }

    string = json.getString(searchPath[i]);
    return string;
  }


  public static String getStringOrEmpty(Context context, JSONObject jsonObject, String... searchPath) {

    String result;
    try {
      result = getString(jsonObject, searchPath);
    } catch (JSONException e) {
      // Any missing key or wrong type is logged with the whole path, comma separated, and
      // R.string.empty is returned instead of throwing.
      StringBuilder builder = new StringBuilder(context.getString(R.string.log_warning_json_error_search_path));
      for (String aSearchPath : searchPath) {
        builder.append(aSearchPath).append(',');
      }
      L.d(TAG, builder.toString());
      result = context.getString(R.string.empty);
    }

    return result;
  }
}
