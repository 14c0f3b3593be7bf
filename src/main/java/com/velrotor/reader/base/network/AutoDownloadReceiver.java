/*
 * Schedules and handles a nightly automatic download. configureAlarm and startAlarm compute a
 * wake-up time with calculateNextTimeToStartAlarm and register a one-shot alarm, whose broadcast
 * returns to onReceive through the PendingIntent from createPendingIntent. onReceive injects its
 * two dependencies and holds a partial wake lock and a WiFi lock while it waits for a suitable
 * network. It then fetches provisional items on an I/O thread and starts a download for the first
 * item when that item's catalog is missing or incomplete. Both locks are released in doFinally,
 * whether the chain succeeds or fails.
 */
package com.velrotor.reader.base.network;

import android.accounts.NetworkErrorException;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AutoDownloadReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AutoDownloadReceiver.class.getSimpleName();
    public static final int SECONDS_IN_A_DAY = 60 * 60 * 24;
    /**
     * Candidate alarm hours in ascending order; the search in calculateNextTimeToStartAlarm relies
     * on that order, and HOURS[0] is also the hour used when the alarm rolls over to the next day.
     */
    public static final int[] HOURS = {0, 1, 2, 3, 4, 5, 6};
    public static final String AUTO_DOWNLOAD_MINUTES = "com.velrotor.reader.AUTO_DOWNLOAD_MINUTES";
    public static final String AUTO_DOWNLOAD = "com.velrotor.reader.AUTO_DOWNLOAD";

    @Inject
    KioskRepository kioskRepository;

    @Inject
    AuthenticateManager authenticateManager;

    /**
     * Request code 0 and the AUTO_DOWNLOAD action are the same on every call, so the result
     * matches the PendingIntent an earlier alarm used; that match lets cancelAlarms remove the
     * alarm and lets a new set replace it.
     */
    private static PendingIntent createPendingIntent(final Context context) {
        Intent intent = new Intent(context, AutoDownloadReceiver.class);
        intent.setAction(AUTO_DOWNLOAD);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAlarms(final Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(createPendingIntent(context));
    }

    /**
     * Returns early when the user has turned auto download off, with the default taken from a
     * boolean resource; on Lollipop and later it schedules nothing.
     */
    public static void configureAlarm(final Context context) {
        final boolean useAutoDownload = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download", ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.auto_download_default_value));
        if (!useAutoDownload) {
            return;
        }
        // Alarms are only used before Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startAlarm(context, false);
        }
    }

    /**
     * Returns epoch milliseconds, computed in a fixed named time zone that is set before the time
     * so the hour fields use that zone. With the frenzy resource on, the result is two minutes
     * from now. Otherwise it takes the first entry of HOURS above the current hour: at 03:50 with
     * stored minute 17 it gives 04:17:00 today. From 06:00 on no entry is larger, so the time
     * becomes 00:17:00 tomorrow. startNext forces that next-day time.
     */
    static long calculateNextTimeToStartAlarm(Context context, boolean startNext) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        AppResources appResources = ContextHolder.Companion.getInstance().appResources;
        if (appResources.getBoolean(R.bool.auto_download_frenzy)) {
            calendar.add(Calendar.MINUTE, 2);
        } else {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nextAlarmHour = HOURS[0];
            for (int hour : HOURS) {
                if (currentHour < hour) {
                    nextAlarmHour = hour;
                    break;
                }
            }
            // -1 means no minute is stored yet; a random minute from 0 to 29 is then saved so
            // every later alarm fires at that same minute past the hour.
            int minutes = ReaderPreferenceUtilities.getPreferencesInt(AUTO_DOWNLOAD_MINUTES, -1);
            if (minutes < 0) {
                final int randomMinutes = new Random().nextInt(30);
                ReaderPreferenceUtilities.applyPreferenceValue(AUTO_DOWNLOAD_MINUTES, randomMinutes);
                minutes = randomMinutes;
                L.d(TAG, "Auto download minutes set to " + minutes);
            }

            calendar.set(Calendar.HOUR_OF_DAY, nextAlarmHour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);

            // nextAlarmHour can only equal HOURS[0] here when no later slot remains today, because
            // 0 is never above the current hour; adding one day's seconds moves the reset time to
            // tomorrow.
            if (nextAlarmHour == HOURS[0] || startNext) {
                // set the alarm to next day if the first time is tomorrow
                calendar.set(Calendar.HOUR_OF_DAY, HOURS[0]);
                calendar.set(Calendar.MINUTE, minutes);
                calendar.add(Calendar.SECOND, SECONDS_IN_A_DAY);
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(appResources.getString(R.string.datetime), Locale.getDefault());
        L.d(
                TAG,
                appResources.getString(
                        R.string.log_debug_auto_download_alarm_time,
                        dateFormat.format(calendar.getTime())));
        return calendar.getTimeInMillis();
    }

    /**
     * RTC_WAKEUP means the time is read as wall-clock time and the alarm wakes the device; because
     * the PendingIntent is shared, this replaces an earlier alarm from this receiver instead of
     * adding one.
     */
    public static void startAlarm(final Context context, boolean startNext) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent alarmIntent = createPendingIntent(context);

        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                calculateNextTimeToStartAlarm(context, startNext),
                alarmIntent
        );
    }

    public static WakeLock createPartialWakeLock(final Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    /**
     * WIFI_MODE_FULL_HIGH_PERF exists only from HONEYCOMB_MR1, so older releases use
     * WIFI_MODE_FULL.
     */
    public static WifiLock createWifiLock(final Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        }
        return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Context applicationContext = context.getApplicationContext();
        final WakeLock wakeLock = createPartialWakeLock(context);
        final WifiLock wifiLock = createWifiLock(context);
        Application application = (Application) applicationContext.getApplicationContext();

        // Inject kioskRepository and authenticateManager
        CoreComponentWrapper.Companion.getCoreComponent(application).inject(this);

        // The injection above must come first, because andThen calls
        // kioskRepository.getProvisionals() while this chain is assembled, not when it runs.
        Completable.create(new CompletableOnSubscribe() {
            public void subscribe(CompletableEmitter e) throws Exception {
                L.d(TAG, "onReceive with intent " + intent.toString());
                // The one-hour timeout lets the wake lock lapse on its own if the chain never
                // ends; both locks are taken on the I/O thread chosen by subscribeOn.
                wakeLock.acquire(TimeUnit.HOURS.toMillis(1));
                wifiLock.acquire();
                final boolean hasNetwork = NetworksUtility.isNetworkAvailable();
                final int networkType = NetworksUtility.getConnectionType();
                // && binds tighter than ||, so this is true when a WiFi or Ethernet connection is
                // up, or when the WiFi check alone reports a connection.
                final boolean isWifiAvailable = hasNetwork && (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_ETHERNET) || NetworksUtility.isWifiConnected();
                if (!isWifiAvailable) {
                    L.d(TAG, "Waiting for WiFi.");
                    // A short wait comes first, and waitForWifiWithFullWakeLock is tried only when
                    // WiFi has still not arrived.
                    if (!NetworksUtility.waitForWifi(5000)) {
                        L.d(TAG, "No WiFi connection, trying with full wake lock!");
                        NetworksUtility.waitForWifiWithFullWakeLock(applicationContext);
                    }
                }
                // The network is checked again after the wait. With no network, or on mobile data
                // without the download_on_mobile_network preference, NetworkErrorException skips
                // getProvisionals and goes to the error consumer.
                if (!NetworksUtility.isNetworkAvailable() || (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE && !ReaderPreferenceUtilities.getPreferenceBoolean("download_on_mobile_network"))) {
                    e.onError(new NetworkErrorException());
                } else {
                    e.onComplete();
                }
            }
        })
        .andThen(kioskRepository.getProvisionals())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .doFinally(new Action() {
            public void run() throws Exception {
                // Runs after both success and error; the isHeld checks avoid releasing a lock that
                // the chain never acquired.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        })
        .subscribe(new Consumer<ProvisionalKt>() {
            public void accept(ProvisionalKt provisional) throws Exception {
                final List<ProvisionalKt.ProvisionalItem> provisionalItems = provisional.getProvisionalItems();
                // Only the first item counts. It is downloaded when it is later than now or may
                // replace a catalog, and only if that catalog is not stored or lacks files, so a
                // complete copy is left alone.
                if (!provisionalItems.isEmpty()) {
                    final ProvisionalKt.ProvisionalItem provisionalItem = provisionalItems.get(0);
                    if (DownloadUtil.isLaterThanNow(provisionalItem)
                            || provisionalItem.getCanThisReplaceAnExistingCatalog()) {
                        final AbstractCatalogData catalogData = DatabaseHelper.getDatabaseHelper().getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                        if (catalogData == null || !catalogData.checkAllFilesExist()) {
                            AutoDownloadStarter.Companion.startDownload(authenticateManager,provisionalItem, applicationContext);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            public void accept(Throwable e) throws Exception {
                L.e(TAG, e.getMessage(), e);
            }
        });

    }

}
