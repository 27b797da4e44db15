/*
 * Drives NetworkSpeedService under Robolectric the way the app does. Each test first writes
 * settings through StoredPreferencesValue and sets traffic counters and connectivity on
 * Robolectric shadows. It then starts the service from the intent that NetworkSpeedHelper sends
 * and advances the main looper one refresh period at a time. Each tick lets the service redraw its
 * notification, which the tests read back from the shadow NotificationManager. Settings and
 * traffic must be in place before start(), since the first tick's speed is measured from the
 * counters the service saw when it started.
 */
package com.ixvodor.netspeedindicator.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Looper;

import com.ixvodor.netspeedindicator.AppConstants;
import com.ixvodor.netspeedindicator.AppSettingsActivity;
import com.ixvodor.netspeedindicator.R;
import com.ixvodor.netspeedindicator.StoredPreferencesValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedServiceTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and shadow state set in one
     * test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the indicator as the screens do, then the service from the intent that the helper sent. */
    private ServiceController<NetworkSpeedService> start() {
        new NetworkSpeedHelper().StartIndicatorService(app);
        // getNextStartedService pops the intent the helper's start request recorded, so the
        // service runs with exactly the extras and component the app would send; startCommand(0,
        // 1) passes no flags and start id 1.
        return Robolectric.buildService(NetworkSpeedService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private Notification shown() {
        // The shadow returns null when nothing is posted under that id or it was cancelled, which
        // is what the assertNull checks rely on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NetworkSpeedService.NOTIFICATION_ID);
    }

    /**
     * These are the device-wide totals the service samples; it shows the change between samples,
     * not the totals themselves.
     */
    private static void traffic(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    private static void tick() {
        // Runs every main-looper task due within one refresh period, so each call lets exactly one
        // scheduled update fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkSpeedService.REFRESH_MILLIS));
    }

    /** Takes the active network away; returns it, to give back. */
    private NetworkInfo disconnect() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info the service sees the device as disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, String method, InvocationHandler answer) {
        // Every method other than the named one returns null, so only that method may be called on
        // the fake if its return type is primitive; Java's proxy throws NullPointerException when
        // a primitive result comes back null. Overloads share a name and are all answered.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, called, args) -> called.getName().equals(method) ? answer.invoke(proxy, called, args) : null);
    }

    @Test
    public void indicatorShowsTheCountersSpeedEverySecondAndGoesWhenStopped() {
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        // Set before start() so these become the baseline: the 1024 + 512 bytes added next make
        // 1536 bytes in one tick, shown as 1536 / 1024 = 1.5 KB/s.
        traffic(10_000, 5_000);
        ServiceController<NetworkSpeedService> service = start();
        assertEquals(AppConstants.channel_id, shown().getChannelId());

        traffic(10_000 + 1024, 5_000 + 512);
        tick();
        assertEquals("Total: 1.5 KB/s", shown().extras.getString(Notification.EXTRA_TITLE));
        // No new traffic since the last tick, so the next sample is zero.
        tick();
        assertEquals("Total: 0 B/s", shown().extras.getString(Notification.EXTRA_TITLE));

        new NetworkSpeedHelper().StopIndicatorService(app);
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so the test runs onDestroy itself; the
        // notification is gone only after that.
        service.destroy();
        assertNull(shown());
    }

    @Test
    public void withTheIndicatorFlagOffTheServiceStopsWithoutANotification() {
        // Sets no preference, so the indicator flag keeps its default, under which the service is
        // expected to stop itself at once.
        ServiceController<NetworkSpeedService> service = start();
        assertNull(shown());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void defaultsShowTotalBytesAtMaxPriorityHiddenOnLockScreenAndStayWhenDisconnected() {
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        start();
        // The hide-when-disconnected setting keeps its default here, so the notification must stay
        // and, with unchanged counters, show zero.
        disconnect();
        tick();
        Notification notification = shown();
        assertEquals("Total: 0 B/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.PRIORITY_MAX, notification.priority);
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        assertEquals(app.getColor(R.color.theme_color_1), notification.color);
        assertNull(notification.actions);
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void everySettingChangesTheNextNotification() {
        // The system's network stats: today's mobile use is 2 MB, Wi-Fi 3 KB.
        INetworkStatsSession session = fake(INetworkStatsSession.class, "getDeviceSummaryForNetwork", (proxy, method, args) -> {
            // Mobile gets 2 << 20 = 2,097,152 bytes (2.0 MB), every other template 3 << 10 = 3072
            // bytes (3.0 KB); the fake keys only on the template's match rule.
            long bytes = ((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_MOBILE ? 2 << 20 : 3 << 10;
            // The total is split evenly into received and sent halves, so the usage line shows the
            // whole figure only if the service adds the two together.
            return new NetworkStats(0, 1).insertEntry(null, bytes / 2, 1, bytes / 2, 1);
        });
        // Registers the fake as the binder behind the network stats system service, so the
        // service's usage query reaches the session above.
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                fake(INetworkStatsService.class, "openSessionForUsageStats", (proxy, method, args) -> session));
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        StoredPreferencesValue.setSpeedToShowValue(app.getString(R.string.lbl_down), app);
        StoredPreferencesValue.setSpeedUnit(app.getString(R.string.lbl_bps), app);
        StoredPreferencesValue.setNotificationPriority(app.getString(R.string.lbl_notify_priority_low), app);
        StoredPreferencesValue.setShowNotificationOnLockScreen(true, app);
        StoredPreferencesValue.setShowMobileDataUsageOnOff(true, app);
        StoredPreferencesValue.setShowWiFiDataUsageOnOff(true, app);
        StoredPreferencesValue.setShowSettingsButton(true, app);
        StoredPreferencesValue.setHideNotificationWhenDisconnected(true, app);
        StoredPreferencesValue.setSelectedThemeColor(0xFF00FF00);
        traffic(0, 0);
        start();
        // From the zero baseline, 1024 bytes received and 4096 sent; with Down chosen only the
        // 1024 count: 1024 × 8 = 8192 bits, 8192 / 1024 = 8.0 Kb/s.
        traffic(1024, 4096);
        tick();

        Notification notification = shown();
        assertEquals("Down: 8.0 Kb/s", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.PRIORITY_LOW, notification.priority);
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
        assertEquals(0xFF00FF00, notification.color);
        assertEquals("Mobile today: 2.0 MB  Wi-Fi today: 3.0 KB", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // actions[0] is the settings button turned on above; its PendingIntent's saved intent must
        // open AppSettingsActivity.
        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(AppSettingsActivity.class.getName(), button.getComponent().getClassName());

        NetworkInfo network = disconnect();
        // With hide-when-disconnected on, the next tick removes the notification, and the tick
        // after the network returns posts it again.
        tick();
        assertNull(shown());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        tick();
        assertNotNull(shown());
    }

    @Test
    public void speedIsScaledToKAndMAndBitsAreEightTimesTheBytes() {
        // 1023 stays below the 1024 step and prints as whole bytes with no decimal; 1536 × 1024 =
        // 1,572,864 bytes is 1.5 after dividing by 1024 twice.
        assertEquals("1023 B/s", NetworkSpeedService.formatBytes(1023, false, "B/s"));
        assertEquals("1.0 KB/s", NetworkSpeedService.formatBytes(1024, false, "B/s"));
        assertEquals("1.5 MB/s", NetworkSpeedService.formatBytes(1536 * 1024, false, "B/s"));
        // Bits multiply first: 128 × 1024 × 8 = 1,048,576, which is 1.0 in the M step.
        assertEquals("1.0 Mb/s", NetworkSpeedService.formatBytes(128 * 1024, true, "b/s"));
    }

    @Test
    public void bootBringsTheIndicatorBackOnlyWhenStartOnBootIsOn() {
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        // Sends the boot broadcast twice, first with start-on-boot off, then on; idle() delivers
        // each broadcast before the next setting is written.
        for (boolean on_boot : new boolean[]{false, true}) {
            StoredPreferencesValue.setIndicatorStartOnBoot(on_boot, app);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(app).getNextStartedService();
        // Only one start was recorded across both boots, so the pass with start-on-boot off
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(NetworkSpeedService.class, started).create().startCommand(0, 1);
        assertNotNull(shown());
    }
}
