/*
 * Schedules and performs a daily automatic download. Constructing with a context reads the
 * auto-download preference and, if it is on, arms an RTC_WAKEUP alarm that broadcasts
 * AUTO_DOWNLOAD to ReaderReceiver. ReaderReceiver then creates this class through the no-argument
 * constructor and calls onReceive. onReceive holds a partial wake lock while a background task
 * checks for Wi-Fi and a current provisional and starts the download service. onPostExecute then
 * re-arms the alarm and releases the lock, so each completed run schedules the next until
 * cancelAlarms is called.
 */
package com.velrotor.reader.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutoDownloadReceiver extends BroadcastReceiver {

    /* Constants -------------------------------------------------------------------------------*/
    public static final String AUTO_DOWNLOAD = "com.velrotor.reader.AUTO_DOWNLOAD";
    /**
     * Added to the alarm time to move it to the following day.
     */
    public static final int SECONDS_IN_A_DAY = 86400;
    /**
     * Candidate hours on the 24-hour clock, in ascending order, because the search takes the first
     * hour after the current one; HOURS[0] also serves as the next-day start.
     */
    public static final int[] HOURS = { 0, 1, 2, 3, 4, 5, 6 };

    /* Private Static Variables ----------------------------------------------------------------*/
    private static final String TAG = AutoDownloadReceiver.class.toString();

    /* Constructors ----------------------------------------------------------------------------*/

    public AutoDownloadReceiver() {
    }

    /**
     * Only arms the first alarm when the preference is on; later alarms are handled by instances
     * made through the no-argument constructor.
     */
    public AutoDownloadReceiver(final Context context) {
        boolean useAutoDownload = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download", context.getResources().getBoolean(R.bool.auto_download_default_value));
        if (useAutoDownload) {
            startAlarm(context, false);
        }
    }


    /* Overridden Methods ----------------------------------------------------------------------*/

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The application context is used because the task's callbacks run after onReceive has
        // returned.
        final Context context = receiverContext.getApplicationContext();

        L.d(TAG, context.getString(R.string.log_debug_started));

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until onPostExecute releases it.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoDownloadWakeLock");
        wakeLock.acquire();

        TrackingUtilities.getTracker().setupTracker(context);

        @SuppressWarnings("deprecation")
        AsyncTask<Void, Void, Boolean> startDownloadTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean issueDownloading = false;
                // Without Wi-Fi the task returns false, so the next alarm goes to the next listed
                // hour.
                if (NetworksUtility.getConnectionType(context) == ConnectivityManager.TYPE_WIFI) {
                    try {
                        final Provisional provisional = Provisional.getProvisionals(context).get(0);
                        if (isProvisionalFromToDay(provisional)) {
                            // Returning true makes the next alarm skip to the next day.
                            DownloadUtilities.startBackgroundDownloadService(context, provisional);
                            issueDownloading = true;
                        }
                    } catch (IOException e) {
                        L.w(TAG, context.getString(R.string.log_debug_io_exception_caught));
                    }
                }
                return issueDownloading;
            }

            @Override
            protected void onPostExecute(Boolean issueDownloading) {
                // The alarm is re-armed before the lock is released, while the CPU is still held
                // awake.
                startAlarm(context, issueDownloading);

                // The isHeld check avoids releasing a lock that is not held, which throws.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        };
        startDownloadTask.execute();
    }

    /* Methods ---------------------------------------------------------------------------------*/

    private boolean isProvisionalFromToDay(Provisional provisional) {
        // Returns true while now is before the published day's cutoff. On a lenient Calendar with
        // an AM time, HOUR 23 resolves to 23:00, so the cutoff is 23:01. Example: for published
        // day D, 05:00 on D gives true, any time on D+1 gives false, and a future date gives true.
        java.util.Date published = DateHelper.convertYYYYMMDD2Date(provisional.getPublished());
        // A date that does not parse never triggers a download.
        if (published == null) {
            return false;
        }
        Calendar publishedDate = Calendar.getInstance();
        publishedDate.setTime(published);
        publishedDate.set(Calendar.HOUR, 23);
        publishedDate.set(Calendar.MINUTE, 1);
        publishedDate.set(Calendar.SECOND, 0);
        publishedDate.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        return today.before(publishedDate);
    }

    private void startAlarm(final Context context, final boolean issuedDownloaded) {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long time = calculateNextTimeToStartAlarm(context, issuedDownloaded);

        // set() schedules a single alarm, so each run must schedule the next. The matching
        // PendingIntent replaces any alarm still pending.
        manager.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context));
    }

    /*
     *  Finds the next hour in HOURS after the current hour. If none is left today, or a download
     *  has been started, the alarm is set to the first hour of the next day.
     */
    private long calculateNextTimeToStartAlarm(final Context context, final boolean issueStartedDownloading) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
        int nextHour = HOURS[0];

        // Example: at 03:40, hourNow is 3 and nextHour becomes 4, giving 04:00 today. At 06:00 or
        // later no hour is greater, so nextHour stays HOURS[0].
        for (int hour : HOURS){
            if (hourNow < hour) {
                nextHour = hour;
                break;
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, nextHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Sets 00:00 and adds 86400 seconds. At 14:20, or at 02:10 when a download was started,
        // the next alarm is 00:00 tomorrow instead of a later hour today.
        if (nextHour == HOURS[0] || issueStartedDownloading) {
            calendar.set(Calendar.HOUR_OF_DAY, HOURS[0]);
            calendar.add(Calendar.SECOND, SECONDS_IN_A_DAY);
        }

        // The formatter only serves the debug log line.
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.datetime));
        L.d(TAG, context.getString(R.string.log_debug_auto_download_alarm_time, formatter.format(calendar.getTime())));
        return calendar.getTimeInMillis();
    }

    /**
     * The same component, action and request code 0 make every call yield a matching
     * PendingIntent, which lets startAlarm replace the alarm and cancelAlarms cancel it.
     */
    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, ReaderReceiver.class);
        intent.setAction(AUTO_DOWNLOAD);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only the pending alarm is cancelled; a download service that has already started is not
     * touched.
     */
    public static void cancelAlarms(Context context) {
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(createPendingIntent(context));
    }
}
