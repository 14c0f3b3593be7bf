package com.velrotor.reader.utilities;

import android.content.res.Resources;
import android.text.TextUtils;

import com.velrotor.reader.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them (publication dates "yyyyMMdd" or "yyyy-MM-dd", MySQL times) and
 * as the screens show them.
 */
public final class DateHelper {

    private static final String TAG = DateHelper.class.toString();

    private static final String YYYYMMDD = "yyyyMMdd";

    private static final String MYSQL_DATE = "yyyy-MM-dd HH:mm:ss";

    private DateHelper() {
    }

    /** The publication date (digits yyyyMMdd, separators allowed), or null when it is no date. */
    public static Date convertYYYYMMDD2Date(String date) {
        if (date == null) {
            return null;
        }
        // Both "yyyy-MM-dd" and "yyyyMMdd" reduce to eight digits. Digits past the eighth, such as
        // a time, are ignored.
        String digits = date.replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            return null;
        }
        try {
            // A new format is made on each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(YYYYMMDD, Locale.US);
            // Strict parsing rejects month 13 or day 32 instead of rolling them into the next
            // month.
            format.setLenient(false);
            return format.parse(digits.substring(0, 8));
        } catch (ParseException e) {
            L.w(TAG, "Not a publication date: " + date);
            return null;
        }
    }

    /** The publication date written in the given pattern; the date as it is when it is no date. */
    public static String convertYYYYMMDD2Format(String date, String format) {
        return convertYYYYMMDD2Format(date, format, null);
    }

    /** The publication date written in the given pattern and locale (language or language_COUNTRY). */
    public static String convertYYYYMMDD2Format(String date, String format, String locale) {
        Date parsed = convertYYYYMMDD2Date(date);
        if (parsed == null) {
            // Unparseable input comes back unchanged, and null stays null.
            return date;
        }
        return new SimpleDateFormat(format, toLocale(locale)).format(parsed);
    }

    public static Date convertMySQLDate2Date(String date) {
        try {
            // This parse is lenient, unlike the publication date parse.
            return new SimpleDateFormat(MYSQL_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            L.w(TAG, "Not a MySQL date: " + date);
            return null;
        }
    }

    /** The date from one pattern to another; the date as it is when it does not match. */
    public static String formatDate(String date, String fromFormat, String toFormat) {
        try {
            // Both patterns use the device locale, so month names are in the device language.
            Date parsed = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            L.w(TAG, "Date " + date + " does not match " + fromFormat);
            return date;
        }
    }

    /** A time stamp for file names. */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The first day of the archive, from the date picker's start year, month (1-12) and day. */
    public static Calendar createFirstArchiveCalendar(Resources resources) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time of day, which getInstance() would set to now.
        calendar.clear();
        calendar.set(resources.getInteger(R.integer.date_picker_start_year),
                resources.getInteger(R.integer.date_picker_start_month) - 1,
                resources.getInteger(R.integer.date_picker_start_date));
        return calendar;
    }

    /** The day so many days before the date, as "yyyy-MM-dd". */
    public static String subtractDays(Date date, Integer days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative count moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static Locale toLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return Locale.getDefault();
        }
        // "de_AT" and "de-AT" both give language "de" with country "AT". "de" gives language only.
        // Any further parts are ignored.
        String[] parts = locale.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The date format of publication dates (yyyy-MM-dd), as the server writes them. */
    public static final String PUBLICATION_DATE = "yyyy-MM-dd";

    /** Today as a publication date. */
    public static String getTodaysDate() {
        return publicationDateOffset(0);
    }

    /** Tomorrow as a publication date (tomorrow's issue may already be out). */
    public static String getTomorrowsDate() {
        return publicationDateOffset(1);
    }

    /** Yesterday as a publication date. */
    public static String getYesterdaysDate() {
        return publicationDateOffset(-1);
    }

    private static String publicationDateOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_YEAR addition carries across year ends. Locale.US keeps the digits ASCII.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(PUBLICATION_DATE, Locale.US).format(calendar.getTime());
    }

    /** A date-time formatter of this pattern and locale (feeds: "EE, d MMM y H:m:s Z"). */
    public static org.threeten.bp.format.DateTimeFormatter formatter(String pattern, Locale locale) {
        // A new formatter is built on each call.
        return org.threeten.bp.format.DateTimeFormatter.ofPattern(pattern, locale);
    }
}
