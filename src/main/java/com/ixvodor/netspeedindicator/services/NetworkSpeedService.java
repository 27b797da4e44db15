/*
 * Runs a once-a-second loop on the main thread. Each tick reads the device's total traffic
 * counters, turns the change since the previous tick into bytes per second and republishes a
 * single foreground notification. onStartCommand resets the baseline and starts the loop; run
 * measures, shows and reposts itself. buildNotification reads every stored setting on each tick,
 * so a changed setting appears on the next tick.
 */
package com.ixvodor.netspeedindicator.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixvodor.netspeedindicator.AppConstants;
import com.ixvodor.netspeedindicator.AppSettingsActivity;
import com.ixvodor.netspeedindicator.R;
import com.ixvodor.netspeedindicator.StoredPreferencesValue;

import java.util.Calendar;
import java.util.Locale;

/**
 * The indicator: a foreground service whose notification shows the network speed, computed from the
 * traffic counters every second, and follows every stored setting. It shows only while the stored
 * indicator flag is on.
 */
@SuppressWarnings("deprecation")
public class NetworkSpeedService extends Service implements Runnable {
    /**
     * One id for every startForeground call, so each tick replaces the same notification.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final long REFRESH_MILLIS = 1000;

    /**
     * Bound to the main looper, so ticks run on the main thread one at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counter readings and elapsed-realtime time of the previous tick: the baseline for the next
     * rate.
     */
    private long last_rx, last_tx, last_time;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(AppConstants.channel_id, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.lbl_channel_name)).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any pending tick so that a repeated start does not leave two loops each posting
        // every second.
        handler.removeCallbacks(this);
        // Started as a foreground service, it must reach the foreground even when it then stops.
        startForeground(NOTIFICATION_ID, buildNotification(0, 0));
        // Read after the notification is up; when the flag is off, the service removes the
        // notification and ends without asking to be recreated.
        if (!StoredPreferencesValue.getNotifyIndicatorOnOff(this)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Resetting the baseline here makes the first tick measure from now, not from an earlier
        // run; that first interval is near zero because run follows at once.
        last_rx = TrafficStats.getTotalRxBytes();
        last_tx = TrafficStats.getTotalTxBytes();
        last_time = SystemClock.elapsedRealtime();
        run();
        return START_STICKY;
    }

    /**
     * One tick: the bytes received and sent since the last one, per second.
     */
    @Override
    public void run() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        // Worked example: 3000 bytes received over 1500 ms gives 3000 * 1000 / 1500 = 2000 bytes
        // per second; an interval of 0 ms counts as 1 ms, so the division never fails.
        long millis = Math.max(now - last_time, 1);
        // A counter that goes backwards would give a negative difference, which is clamped to 0.
        show(Math.max(rx - last_rx, 0) * 1000 / millis, Math.max(tx - last_tx, 0) * 1000 / millis);
        last_rx = rx;
        last_tx = tx;
        last_time = now;
        // The loop keeps itself alive by reposting; only removeCallbacks in onStartCommand or
        // onDestroy ends it.
        handler.postDelayed(this, REFRESH_MILLIS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void show(long rx_per_second, long tx_per_second) {
        // Hiding drops the notification but keeps the loop running, so the next tick with a
        // network brings it back through startForeground.
        if (StoredPreferencesValue.getHideNotificationWhenDisconnected(this) && !isConnected()) {
            stopForeground(true);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification(rx_per_second, tx_per_second));
        }
    }

    private Notification buildNotification(long rx_per_second, long tx_per_second) {
        String speed_to_show = StoredPreferencesValue.getSpeedToShowValue(this);
        // The stored choice is matched against the down and up labels; any other value, such as
        // the total label, shows the sum of both.
        long speed = speed_to_show.equals(getString(R.string.lbl_down)) ? rx_per_second
                : speed_to_show.equals(getString(R.string.lbl_up)) ? tx_per_second : rx_per_second + tx_per_second;
        String unit = StoredPreferencesValue.getSpeedUnit(this);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, AppConstants.channel_id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(speed_to_show + ": " + formatBytes(speed, unit.equals(getString(R.string.lbl_bps)), unit))
                .setColor(StoredPreferencesValue.getSelectedThemeColor(this))
                .setPriority(priority())
                .setVisibility(StoredPreferencesValue.getShowNotificationOnLockScreen(this)
                        ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_SECRET)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        StringBuilder usage = new StringBuilder();
        if (StoredPreferencesValue.getShowMobileDataUsageOnOff(this)) {
            // Usage totals are always shown in bytes, whatever the speed unit.
            usage.append(getString(R.string.lbl_mobile_usage, formatBytes(todayUsage(ConnectivityManager.TYPE_MOBILE), false, "B")));
        }
        if (StoredPreferencesValue.getShowWiFiDataUsageOnOff(this)) {
            // Two spaces separate the two totals only when the mobile total is already there.
            usage.append(usage.length() > 0 ? "  " : "")
                    .append(getString(R.string.lbl_wifi_usage_today, formatBytes(todayUsage(ConnectivityManager.TYPE_WIFI), false, "B")));
        }
        if (usage.length() > 0) {
            builder.setContentText(usage);
        }
        if (StoredPreferencesValue.getShowSettingsButton(this)) {
            builder.addAction(0, getString(R.string.lbl_settings), PendingIntent.getActivity(this, 0,
                    new Intent(this, AppSettingsActivity.class), PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    private int priority() {
        String priority = StoredPreferencesValue.getNotificationPriority(this);
        if (priority.equals(getString(R.string.lbl_notify_priority_high))) {
            return NotificationCompat.PRIORITY_HIGH;
        } else if (priority.equals(getString(R.string.lbl_notify_priority_default))) {
            return NotificationCompat.PRIORITY_DEFAULT;
        } else if (priority.equals(getString(R.string.lbl_notify_priority_low))) {
            return NotificationCompat.PRIORITY_LOW;
        }
        // Any other stored value gets maximum priority.
        return NotificationCompat.PRIORITY_MAX;
    }

    /**
     * A byte count (or rate) in the given unit: times 8 for bits, then scaled by 1024 to K and M.
     */
    public static String formatBytes(long bytes, boolean bits, String unit) {
        // Example: 1536 bytes in B is at least 1024, so it shows as 1.5 KB; with bits it becomes
        // 12288, shown as 12.0 K followed by the unit; 2,000,000 bytes shows as 1.9 MB. The
        // decimal separator follows the default locale.
        double value = bits ? bytes * 8.0 : bytes;
        if (value >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f M%s", value / (1024 * 1024), unit);
        } else if (value >= 1024) {
            return String.format(Locale.getDefault(), "%.1f K%s", value / 1024, unit);
        }
        return String.format(Locale.getDefault(), "%.0f %s", value, unit);
    }

    private boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Received and sent bytes of the network type since local midnight; 0 where the device keeps no
     * network stats or usage access is missing.
     */
    private long todayUsage(int network_type) {
        NetworkStatsManager stats = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
        if (stats == null) {
            return 0;
        }
        // Local midnight of today, in the default time zone, starts the window.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        try {
            // A null subscriber id is passed; any exception, such as missing usage access, yields
            // 0 rather than failing the tick.
            NetworkStats.Bucket bucket = stats.querySummaryForDevice(network_type, null, midnight.getTimeInMillis(), System.currentTimeMillis());
            return bucket.getRxBytes() + bucket.getTxBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
