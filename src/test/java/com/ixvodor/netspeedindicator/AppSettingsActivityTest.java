/*
 * Robolectric tests that drive the settings screen through its real views. They check what it
 * stores in StoredPreferencesValue, which service intents it sends and which screens it opens.
 * Helpers set the usage-stats app op, walk the TedPermission request for READ_PHONE_STATE and read
 * a dialog row's mark. The tests cover the indicator switch with and without usage access or
 * permission, the other switches, the choice dialogs, the channel settings row, back and up
 * navigation, and the banner.
 */
package com.ixvodor.netspeedindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.ixvodor.netspeedindicator.services.NetworkSpeedService;
import com.rm.rmswitch.RMSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume and makes the activity visible, so click listeners are
     * in place.
     */
    private AppSettingsActivity open() {
        return Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    /**
     * Sets this app's mode for the usage-stats operation, which the indicator switch is expected
     * to check before turning on.
     */
    private void usageAccess(int mode) {
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Taps the indicator switch and answers TedPermission's request for READ_PHONE_STATE. */
    private void tapIndicatorAndAnswerPermission(AppSettingsActivity settings, boolean grant) {
        // Registers the library's provider under this app's authority so that TedPermission can
        // run inside the test.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.ixvodor.netspeedindicator.tedpermissionprovider");
        if (grant) {
            // Set before the tap so that the permission state is in place when the request runs.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        settings.switch_service_on_off.performClick();
        // The tap only starts TedPermissionActivity; building it from that started intent lets the
        // request actually run.
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        if (!grant) {
            // On denial, the result is fed in by hand and the library's follow-up dialog is
            // dismissed with its negative button, which ends the request.
            ted.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Runs posted main-thread work so that the screen's reaction to the answer has happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean marked(ListView list, int position) {
        // Passing no recycled view makes getView build a fresh row, so the mark reflects the
        // selection at this moment.
        return ((CheckedTextView) list.getAdapter().getView(position, null, list)).isChecked();
    }

    @Test
    public void indicatorSwitchAsksForUsageAccessThenTurnsOnAndOff() {
        // Usage access is ignored at first, so the tap, with permission granted, must ask for it.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AppSettingsActivity settings = open();
        tapIndicatorAndAnswerPermission(settings, true);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App with usage access", shadowOf(dialog).getTitle().toString());
        // Confirming opens the system usage-access screen; the flag stays off until that screen
        // comes back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent usageSettings = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usageSettings.getAction());
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(app));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted and the usage-access screen's result delivered; the screen rechecks
        // and only then stores the flag, checks the switch and starts the service.
        shadowOf(settings).receiveResult(usageSettings, 0, null);
        assertTrue(StoredPreferencesValue.getNotifyIndicatorOnOff(app));
        assertTrue(settings.switch_service_on_off.isChecked());
        assertEquals(app.getString(R.string.lbl_service_on), settings.txt_service_on_off.getText().toString());
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With access already there, a tap goes straight through: this one turns it off.
        tapIndicatorAndAnswerPermission(settings, true);
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(app));
        assertFalse(settings.switch_service_on_off.isChecked());
        assertEquals(app.getString(R.string.lbl_service_off), settings.txt_service_on_off.getText().toString());
        // Turning off stops the service rather than starting it.
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionLeavesTheIndicatorOff() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        AppSettingsActivity settings = open();
        // Usage access is allowed, so only the denied permission can keep the indicator off.
        tapIndicatorAndAnswerPermission(settings, false);

        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(app));
        assertFalse(settings.switch_service_on_off.isChecked());
        // No service intent at all is sent.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachSwitchStoresItsValueRestartsTheIndicatorAndReopensAsStored() {
        AppSettingsActivity settings = open();
        RMSwitch[] switches = {settings.switch_lock_screen_notify, settings.switch_hide_when_disconnected,
                settings.switch_show_mobile_data_usage, settings.switch_show_wifi_data_usage,
                settings.switch_show_settings_button, settings.switch_start_on_boot};
        for (RMSwitch toggle : switches) {
            // Every switch tap restarts the service so that the notification picks up the new
            // value.
            toggle.performClick();
            assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        assertTrue(StoredPreferencesValue.getShowNotificationOnLockScreen(app));
        assertTrue(StoredPreferencesValue.getHideNotificationWhenDisconnected(app));
        assertTrue(StoredPreferencesValue.getShowMobileDataUsageOnOff(app));
        assertTrue(StoredPreferencesValue.getShowWiFiDataUsageOnOff(app));
        assertTrue(StoredPreferencesValue.getShowSettingsButton(app));
        // After one tap the first five read true and start-on-boot reads false, so the test
        // expects start-on-boot to begin on and the others to begin off.
        assertFalse(StoredPreferencesValue.getIndicatorStartOnBoot(app));

        // A new screen must show each switch as stored, matching the first screen's states.
        AppSettingsActivity reopened = open();
        RMSwitch[] shown = {reopened.switch_lock_screen_notify, reopened.switch_hide_when_disconnected,
                reopened.switch_show_mobile_data_usage, reopened.switch_show_wifi_data_usage,
                reopened.switch_show_settings_button, reopened.switch_start_on_boot};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(switches[i].isChecked(), shown[i].isChecked());
        }
    }

    @Test
    public void notificationSettingsRowOpensTheIndicatorChannel() {
        AppSettingsActivity settings = open();
        settings.rel_notification_settings.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The row opens the system screen for this app's indicator channel, found by package and
        // channel id.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(AppConstants.channel_id, intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void dialogsStoreTheTappedChoiceMoveTheMarkAndShowItOnTheRow() {
        AppSettingsActivity settings = open();
        // Defaults shown on the rows are Max priority, total speed and the Bps unit, each the
        // first item of its dialog.
        assertEquals("Max", settings.txt_notification_priority.getText().toString());
        assertEquals(app.getString(R.string.lbl_speed_total), settings.txt_speed_to_show.getText().toString());
        assertEquals(app.getString(R.string.lbl_speed_unit_Bps), settings.txt_speed_units.getText().toString());

        View[] rows = {settings.rel_notification_priority, settings.rel_speed_to_show, settings.rel_speed_units};
        TextView[] texts = {settings.txt_notification_priority, settings.txt_speed_to_show, settings.txt_speed_units};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.dialog_items_list);
            // Item 0 starts marked; a tap on item 1 moves the mark and writes item 1's name to the
            // row at once.
            assertTrue(marked(list, 0));
            shadowOf(list).performItemClick(1);
            assertTrue(marked(list, 1));
            assertFalse(marked(list, 0));
            assertEquals(list.getAdapter().getItem(1), texts[i].getText().toString());
            dialog.findViewById(R.id.dialog_items_btn_done).performClick();
            assertFalse(dialog.isShowing());
        }
        // For two settings the stored value differs from the row text: speed-to-show stores the
        // down label and the unit stores the bps label, which are the values the service compares
        // against.
        assertEquals("High", StoredPreferencesValue.getNotificationPriority(app));
        assertEquals(app.getString(R.string.lbl_down), StoredPreferencesValue.getSpeedToShowValue(app));
        assertEquals(app.getString(R.string.lbl_bps), StoredPreferencesValue.getSpeedUnit(app));

        AppSettingsActivity reopened = open();
        assertEquals("High", reopened.txt_notification_priority.getText().toString());
        assertEquals(app.getString(R.string.lbl_speed_down), reopened.txt_speed_to_show.getText().toString());
        assertEquals(app.getString(R.string.lbl_speed_unit_bps), reopened.txt_speed_units.getText().toString());
        reopened.rel_speed_units.performClick();
        // The reopened dialog marks the stored unit, item 1.
        assertTrue(marked(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_list), 1));
    }

    @Test
    public void backAndUpFinishTheScreensAndOpenAFreshStart() {
        // Runs once with the back key and once with the up button, which must act the same.
        for (boolean up : new boolean[]{false, true}) {
            StartActivity start = Robolectric.setupActivity(StartActivity.class);
            ThemesActivity themes = Robolectric.setupActivity(ThemesActivity.class);
            AppSettingsActivity settings = open();
            if (up) {
                shadowOf(settings).clickMenuItem(android.R.id.home);
            } else {
                settings.onBackPressed();
            }
            // Leaving settings finishes the start and themes screens too, and opens a fresh start
            // screen.
            assertTrue(settings.isFinishing() && start.isFinishing() && themes.isFinishing());
            assertEquals(StartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bannerStandInSitsInItsContainer() {
        AppSettingsActivity settings = open();
        // The banner view is the first child of its container.
        assertTrue(settings.adContainerView.getChildAt(0) instanceof AdView);
    }
}
