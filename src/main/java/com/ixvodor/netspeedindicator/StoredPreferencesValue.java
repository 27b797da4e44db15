/*
 * Initializes the FastSave key-value store when the application process starts, and exposes static
 * setters and getters that persist each indicator setting under a fixed string key. Each setter
 * and getter pair must use the same key literal, or saved values are not read back. Getters supply
 * a default when nothing is stored: false for most booleans, true for start_on_boot, 0 for the
 * theme position, and resource-based strings or a resource color for the rest.
 */
package com.ixvodor.netspeedindicator;

import android.app.Application;
import android.content.Context;

import com.appizona.yehiahd.fastsave.FastSave;

public class StoredPreferencesValue extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any accessor below calls FastSave.getInstance(); Application.onCreate
        // runs before the app's activities, services and receivers are created, so their calls see
        // an initialized store.
        FastSave.init(getApplicationContext());
    }

    public static void setNotifyIndicatorOnOff(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("is_indicator_show", is_on_off);
    }

    public static boolean getNotifyIndicatorOnOff(Context mContext) {
        return FastSave.getInstance().getBoolean("is_indicator_show", false);
    }

    public static void setShowNotificationOnLockScreen(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("notification_on_lock_screen", is_on_off);
    }

    public static boolean getShowNotificationOnLockScreen(Context mContext) {
        return FastSave.getInstance().getBoolean("notification_on_lock_screen", false);
    }

    public static void setHideNotificationWhenDisconnected(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("notification_hide_when_disconnected", is_on_off);
    }

    public static boolean getHideNotificationWhenDisconnected(Context mContext) {
        return FastSave.getInstance().getBoolean("notification_hide_when_disconnected", false);
    }

    public static void setShowMobileDataUsageOnOff(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("show_daily_data_usage", is_on_off);
    }

    public static boolean getShowMobileDataUsageOnOff(Context mContext) {
        return FastSave.getInstance().getBoolean("show_daily_data_usage", false);
    }

    public static void setShowWiFiDataUsageOnOff(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("show_daily_wifi_usage", is_on_off);
    }

    public static boolean getShowWiFiDataUsageOnOff(Context mContext) {
        return FastSave.getInstance().getBoolean("show_daily_wifi_usage", false);
    }

    public static void setShowSettingsButton(boolean is_on_off, Context mContext) {
        FastSave.getInstance().saveBoolean("show_settings_button", is_on_off);
    }

    public static boolean getShowSettingsButton(Context mContext) {
        return FastSave.getInstance().getBoolean("show_settings_button", false);
    }

    public static void setIndicatorStartOnBoot(boolean start_on_boot, Context mContext) {
        FastSave.getInstance().saveBoolean("start_on_boot", start_on_boot);
    }

    public static boolean getIndicatorStartOnBoot(Context mContext) {
        // Defaults to true, unlike the other boolean settings, so start-on-boot stays enabled
        // until it is explicitly saved as false.
        return FastSave.getInstance().getBoolean("start_on_boot", true);
    }

    public static void setSpeedToShowValue(String show_speed, Context mContext) {
        FastSave.getInstance().saveString("indicator_speed_to_show", show_speed);
    }

    public static String getSpeedToShowValue(Context mContext) {
        // The default is read from string resources on every call, so mContext must not be null
        // here, and the default follows the device locale when nothing is stored.
        return FastSave.getInstance().getString("indicator_speed_to_show", mContext.getResources().getString(R.string.lbl_total));
    }

    public static void setSpeedUnit(String speed_unit, Context mContext) {
        FastSave.getInstance().saveString("indicator_speed_unit", speed_unit);
    }

    public static String getSpeedUnit(Context mContext) {
        return FastSave.getInstance().getString("indicator_speed_unit", mContext.getResources().getString(R.string.lbl_Bps));
    }

    public static void setNotificationPriority(String notify_priority, Context mContext) {
        FastSave.getInstance().saveString("notification_priority", notify_priority);
    }

    public static String getNotificationPriority(Context mContext) {
        return FastSave.getInstance().getString("notification_priority", mContext.getResources().getString(R.string.lbl_notify_priority_max));
    }

    /**
     * Position and color are stored under separate keys and saved independently; nothing here
     * keeps the two consistent with each other.
     */
    public static void setSelectedThemePosition(int theme_position) {
        FastSave.getInstance().saveInt("theme_position", theme_position);
    }

    public static int getSelectedThemePosition() {
        return FastSave.getInstance().getInt("theme_position", 0);
    }

    public static void setSelectedThemeColor(int theme_color) {
        FastSave.getInstance().saveInt("theme_color", theme_color);
    }

    public static int getSelectedThemeColor(Context mContext) {
        // Falls back to the theme_color_1 resource value when no color has been saved, and needs a
        // non-null Context for that lookup.
        return FastSave.getInstance().getInt("theme_color", mContext.getResources().getColor(R.color.theme_color_1));
    }
}
