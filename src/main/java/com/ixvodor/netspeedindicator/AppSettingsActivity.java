/*
 * Settings screen for a network speed indicator: switches and three pick-list dialogs read and
 * write settings through StoredPreferencesValue, and NetworkSpeedHelper starts or stops the
 * indicator after changes, with an adaptive banner ad at the bottom. onCreate runs SetView, which
 * inflates the layout, looks up every view, restores stored state through SetDefaultValue and only
 * then registers the listeners, and then runs BannerAds. Turning the service on or off passes
 * three gates in order: the phone-state runtime permission, the usage-access app op (with a round
 * trip to system settings that returns through onActivityResult), and finally ChangeServiceStatus.
 * The dialogs map a row index to a stored string and keep the chosen index in static fields. Going
 * back finishes other screens and opens a fresh StartActivity.
 */
package com.ixvodor.netspeedindicator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixvodor.netspeedindicator.adapters.NotificationPriorityAdapter;
import com.ixvodor.netspeedindicator.adapters.SpeedToShowAdapter;
import com.ixvodor.netspeedindicator.adapters.SpeedUnitAdapter;
import com.ixvodor.netspeedindicator.services.NetworkSpeedHelper;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.rm.rmswitch.RMSwitch;

import java.util.List;

/**
 * Suppresses deprecation warnings for calls such as getDefaultDisplay, startActivityForResult and
 * onBackPressed that this class still uses.
 */
@SuppressWarnings("deprecation")
public final class AppSettingsActivity extends AppCompatActivity {

    /**
     * Static, so the last value restored by SetDefaultValue can be read without an instance; only
     * SetDefaultValue writes it here.
     */
    public static boolean is_show_settings_button = false;
    /**
     * Display names for the three dialogs, loaded once in SetView; each dialog's row positions
     * must line up with the order of its names array.
     */
    public String[] array_notify_priority_names, array_speed_to_show_names, array_speed_to_show_values, array_speed_unit_names, array_speed_unit_values;
    public RMSwitch switch_service_on_off, switch_hide_when_disconnected, switch_show_mobile_data_usage, switch_show_wifi_data_usage, switch_lock_screen_notify, switch_show_settings_button, switch_start_on_boot;
    public RelativeLayout rel_notification_settings, rel_notification_priority, rel_speed_to_show, rel_speed_units;
    public TextView txt_service_on_off, txt_speed_to_show, txt_notification_priority, txt_speed_units;
    public Animation push_animation;
    public boolean is_service_on = true, is_lock_screen_notify = false, is_hide_when_disconnected = false,
            is_show_mobile_data_usage = false, is_show_wifi_data_usage = false, is_start_on_boot = false;
    /**
     * Request code passed with the usage-access settings intent; onActivityResult acts only on
     * results carrying this value.
     */
    public int Usage_state_Code = 101;
    public String package_name = "";
    public String selected_notify_priority = "", selected_speed_to_show = "", selected_speed_unit = "";
    /**
     * Static row indexes highlighted by the dialog adapters; when a stored value matches no known
     * label, the index from the previous dialog or instance is kept, and it starts at 0.
     */
    public static int selected_notify_priority_item, selected_speed_to_show_item, selected_speed_unit_item;
    public LinearLayout adContainerView;
    public AdView adViewone;

    public AppSettingsActivity() {

    }

    /**
     * Must run after setContentView, because the container is looked up in the inflated layout;
     * the ad view is built in code and added before its size is set.
     */
    public void BannerAds() {
        // ================= GET ALL IDS =================
        adContainerView = findViewById(R.id.adsmultyViews);

        // ================= BANNER AD =================
        adViewone = new AdView(getApplicationContext());
        // The ad unit id is set before the view is attached and before BannerLoad runs, since a
        // load needs an id.
        adViewone.setAdUnitId(getString(R.string.AdMob_Banner));
        adContainerView.addView(adViewone);
        BannerLoad();

        // The listener is attached after loadAd has been called; its failure callback does
        // nothing, so a failed load leaves the container with no visible ad.
        adViewone.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    /**
     * Sets the adaptive size just before loading, because the size is worked out from the current
     * screen width in BannerGetSize.
     */
    public final void BannerLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = BannerGetSize();
        adViewone.setAdSize(adSize);
        adViewone.loadAd(adRequest);

    }

    /**
     * Converts the screen width from pixels to density-independent units, the width the adaptive
     * banner size expects. For example, 1080 px at density 2.75 gives 392.7, and the int cast
     * truncates it to 392.
     */
    public final AdSize BannerGetSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the custom enter transition before the content view is set.
        AppConstants.overridePendingTransitionEnter(this);
        // SetView must come before BannerAds, which looks up a view in the layout SetView
        // inflates.
        SetView();
        BannerAds();

    }

    public final void SetView() {
        setContentView(R.layout.activity_app_settings);
        // Loaded here for later use; nothing else in this class reads it.
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        package_name = getApplicationContext().getPackageName();

        // Done before the view lookups; it depends only on the toolbar views in the layout just
        // inflated.
        setUpActionBar();

        //SCREEN CONTROLS
        array_notify_priority_names = getResources().getStringArray(R.array.notification_priority_titles);
        array_speed_to_show_names = getResources().getStringArray(R.array.indicator_speeds_titles);
        array_speed_to_show_values = getResources().getStringArray(R.array.indicator_speeds_values);
        array_speed_unit_names = getResources().getStringArray(R.array.speed_units_titles);
        array_speed_unit_values = getResources().getStringArray(R.array.speed_units_values);

        switch_service_on_off = findViewById(R.id.settings_switch_service_on_off);
        txt_service_on_off = findViewById(R.id.settings_txt_service_on_off);
        switch_lock_screen_notify = findViewById(R.id.settings_switch_lock_screen_notify_on_off);
        switch_hide_when_disconnected = findViewById(R.id.settings_switch_hide_when_disconnected);
        switch_show_mobile_data_usage = findViewById(R.id.settings_switch_data_usage);
        switch_show_wifi_data_usage = findViewById(R.id.settings_switch_wifi_usage);
        switch_show_settings_button = findViewById(R.id.settings_switch_setting_button);
        switch_start_on_boot = findViewById(R.id.settings_switch_start_on_boot);
        rel_notification_settings = findViewById(R.id.settings_rel_notify_settings);
        rel_notification_priority = findViewById(R.id.settings_rel_notify_priority);
        rel_speed_to_show = findViewById(R.id.settings_rel_speed_to_show);
        rel_speed_units = findViewById(R.id.settings_rel_speed_unit);
        txt_notification_priority = findViewById(R.id.settings_txt_notify_priority);
        txt_speed_to_show = findViewById(R.id.settings_txt_speed_to_show);
        txt_speed_units = findViewById(R.id.settings_txt_speed_unit);

        //SETTING DEFAULT VALUE

        SetDefaultValue();

        //SWITCHES AND BUTTON CLICK
        switch_service_on_off.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                switch_service_on_off.setChecked(false);

                // On a grant, a second gate follows: usage access is a special app op that the
                // runtime permission does not cover. Without it, the explanation dialog sends the
                // user to system settings; with it, the stored service state is flipped.
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("Permission:", "Permission Granted!");
                        if (!checkIfGetPermission()) {
                            showPermissionRequestDialog();
                        } else {
                            ChangeServiceStatus();
                        }
                    }

                    // On denial nothing changes, so the switch stays off as set above;
                    // TedPermission shows its own denied message with a button to open app
                    // settings.
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Log.e("Permission:", "Permission Denied!");
                    }
                };

                TedPermission.create().setPermissions(Manifest.permission.READ_PHONE_STATE)
                        .setDeniedTitle(getResources().getString(R.string.lbl_permission_denied))
                        .setDeniedMessage(getResources().getString(R.string.lbl_permission_denied_message))
                        .setGotoSettingButtonText(getResources().getString(R.string.lbl_setting)).setPermissionListener(permissionlistener).check();
            }
        });
        // Each of these observers follows the same pattern: save the new value, then call the
        // start path again so the helper runs with the updated setting stored.
        switch_lock_screen_notify.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Lock Screen Notify: " + isChecked);
                StoredPreferencesValue.setShowNotificationOnLockScreen(isChecked, AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_hide_when_disconnected.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Hide When Disconnected: " + isChecked);
                StoredPreferencesValue.setHideNotificationWhenDisconnected(isChecked, AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_show_mobile_data_usage.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Show Mobile Data: " + isChecked);
                StoredPreferencesValue.setShowMobileDataUsageOnOff(isChecked, AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_show_wifi_data_usage.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Show WiFi Data: " + isChecked);
                StoredPreferencesValue.setShowWiFiDataUsageOnOff(isChecked, AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_show_settings_button.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Settings Button: " + isChecked);
                // This handler and the start-on-boot handler pass the application context to the
                // preference store, while the others pass the activity.
                StoredPreferencesValue.setShowSettingsButton(isChecked, getApplicationContext());
                StartNotifyIndicatorService();
            }
        });
        switch_start_on_boot.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :", "Start On Boot: " + isChecked);
                StoredPreferencesValue.setIndicatorStartOnBoot(isChecked, getApplicationContext());
                StartNotifyIndicatorService();
            }
        });

        // Opens the system notification settings. From Android O it opens the specific channel
        // named by AppConstants.channel_id; below that it uses the app-level screen with the
        // package name and uid as plain string extras.
        rel_notification_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, AppConstants.channel_id);
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }
                startActivity(intent);
            }
        });
        rel_notification_priority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationPriorityDialog("Notification Priority");
            }
        });
        rel_speed_to_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeedToShowDialog("Network Speed To Show");
            }
        });
        rel_speed_units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeedUnitsDialog("Network Speed Unit");
            }
        });

    }




    /**
     * Three dialogs share one list layout and one pattern: match the stored string against label
     * resources to find the highlighted row, then on a tap store the label for that row, update
     * the summary text and restart the indicator.
     */
    public void NotificationPriorityDialog(String header_name) {

        // A new dialog is built on each click; the adapter and listeners are local to it, and only
        // the static index field and the summary TextView outlive it.
        final Dialog dialog = new Dialog(AppSettingsActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_items_list);

        ListView list_items = dialog.findViewById(R.id.dialog_items_list);
        Button btn_done = dialog.findViewById(R.id.dialog_items_btn_done);
        TextView txt_header = dialog.findViewById(R.id.dialog_items_txt_header);
        txt_header.setText(header_name);

        //SET DEFAULT VALUE
        String notificationPriority = StoredPreferencesValue.getNotificationPriority(AppSettingsActivity.this);
        // Matching ignores case. For example, a stored value equal to the high-priority label
        // gives index 1, so the adapter highlights the second row.
        if (notificationPriority.equalsIgnoreCase(getResources().getString(R.string.lbl_notify_priority_max))) {
            selected_notify_priority_item = 0;
        } else if (notificationPriority.equalsIgnoreCase(getResources().getString(R.string.lbl_notify_priority_high))) {
            selected_notify_priority_item = 1;
        } else if (notificationPriority.equalsIgnoreCase(getResources().getString(R.string.lbl_notify_priority_default))) {
            selected_notify_priority_item = 2;
        } else if (notificationPriority.equalsIgnoreCase(getResources().getString(R.string.lbl_notify_priority_low))) {
            selected_notify_priority_item = 3;
        }

        final NotificationPriorityAdapter dataAdapter = new NotificationPriorityAdapter(this, array_notify_priority_names, selected_notify_priority_item);

        list_items.setAdapter(dataAdapter);
        list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is written before notifyDataSetChanged; the adapter was built with the
                // old index as an int argument, so whether the highlight moves depends on how the
                // adapter reads it.
                selected_notify_priority_item = position;

                // Position order must match the names array: 0 max, 1 high, 2 default, 3 low. A
                // position past 3 stores nothing but still sets the summary from the names array.
                if (position == 0) {
                    StoredPreferencesValue.setNotificationPriority(getResources().getString(R.string.lbl_notify_priority_max), AppSettingsActivity.this);
                } else if (position == 1) {
                    StoredPreferencesValue.setNotificationPriority(getResources().getString(R.string.lbl_notify_priority_high), AppSettingsActivity.this);
                } else if (position == 2) {
                    StoredPreferencesValue.setNotificationPriority(getResources().getString(R.string.lbl_notify_priority_default), AppSettingsActivity.this);
                } else if (position == 3) {
                    StoredPreferencesValue.setNotificationPriority(getResources().getString(R.string.lbl_notify_priority_low), AppSettingsActivity.this);
                }

                // The summary shows the trimmed display name, while SetDefaultValue shows the raw
                // stored priority string, so the two must read alike for the row to look unchanged
                // after a restart.
                txt_notification_priority.setText(array_notify_priority_names[position].trim());
                dataAdapter.notifyDataSetChanged();
                StartNotifyIndicatorService();
            }
        });


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void SpeedToShowDialog(String header_name) {
        final Dialog dialog = new Dialog(AppSettingsActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_items_list);

        ListView list_items = dialog.findViewById(R.id.dialog_items_list);
        Button btn_done = dialog.findViewById(R.id.dialog_items_btn_done);
        TextView txt_header = dialog.findViewById(R.id.dialog_items_txt_header);
        txt_header.setText(header_name);

        //SET DEFAULT VALUE
        String speedToShowValue = StoredPreferencesValue.getSpeedToShowValue(AppSettingsActivity.this);
        // Three choices: total at 0, down at 1, up at 2, matched without regard to case.
        if (speedToShowValue.equalsIgnoreCase(getResources().getString(R.string.lbl_total))) {
            selected_speed_to_show_item = 0;
        } else if (speedToShowValue.equalsIgnoreCase(getResources().getString(R.string.lbl_down))) {
            selected_speed_to_show_item = 1;
        } else if (speedToShowValue.equalsIgnoreCase(getResources().getString(R.string.lbl_up))) {
            selected_speed_to_show_item = 2;
        }

        final SpeedToShowAdapter dataAdapter = new SpeedToShowAdapter(this, array_speed_to_show_names, selected_speed_to_show_item);

        list_items.setAdapter(dataAdapter);
        list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_speed_to_show_item = position;

                // The stored value is the short label resource, not the display name;
                // SetDefaultValue later maps that short label to a longer summary label.
                if (position == 0) {
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_total), AppSettingsActivity.this);
                } else if (position == 1) {
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_down), AppSettingsActivity.this);
                } else if (position == 2) {
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_up), AppSettingsActivity.this);
                }

                txt_speed_to_show.setText(array_speed_to_show_names[position].trim());
                dataAdapter.notifyDataSetChanged();
                StartNotifyIndicatorService();
            }
        });


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void SpeedUnitsDialog(String header_name) {

        final Dialog dialog = new Dialog(AppSettingsActivity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_items_list);

        ListView list_items = dialog.findViewById(R.id.dialog_items_list);
        Button btn_done = dialog.findViewById(R.id.dialog_items_btn_done);
        TextView txt_header = dialog.findViewById(R.id.dialog_items_txt_header);
        txt_header.setText(header_name);

        //SET DEFAULT VALUE
        String speedUnit = StoredPreferencesValue.getSpeedUnit(AppSettingsActivity.this);
        // Matching here is case-sensitive, unlike the other two dialogs, because the two unit
        // labels may differ only in case.
        if (speedUnit.equals(getResources().getString(R.string.lbl_Bps))) {
            selected_speed_unit_item = 0;
        } else if (speedUnit.equals(getResources().getString(R.string.lbl_bps))) {
            selected_speed_unit_item = 1;
        }

        final SpeedUnitAdapter dataAdapter = new SpeedUnitAdapter(this, array_speed_unit_names, selected_speed_unit_item);

        list_items.setAdapter(dataAdapter);
        list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_speed_unit_item = position;

                // Row 0 stores the lbl_Bps label and row 1 the lbl_bps label; the order must match
                // the speed unit names array.
                if (position == 0) {
                    StoredPreferencesValue.setSpeedUnit(getResources().getString(R.string.lbl_Bps), AppSettingsActivity.this);
                } else if (position == 1) {
                    StoredPreferencesValue.setSpeedUnit(getResources().getString(R.string.lbl_bps), AppSettingsActivity.this);
                }

                txt_speed_units.setText(array_speed_unit_names[position].trim());
                dataAdapter.notifyDataSetChanged();
                StartNotifyIndicatorService();
            }
        });


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    //PERMISSIONS
    public void showPermissionRequestDialog() {
        // Not cancelable by tapping outside, so the user must pick Proceed or Cancel; Cancel only
        // closes it, leaving the service switch off.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingsActivity.this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("App with usage access")
                .setCancelable(false)
                .setMessage("Usage access allows an app to track usage of Mobile Data & WiFi Data.\nWiFi data & Mobile Data will calculate & display in notification.")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system usage-access list; the result comes back to
                        // onActivityResult under Usage_state_Code, whatever the user did there.
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, Usage_state_Code);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }


    /**
     * Only MODE_ALLOWED counts as granted; the default mode and the ignored and errored modes all
     * return false, and checkOpNoThrow reports them without throwing.
     */
    public boolean checkIfGetPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the usage-access screen, access is checked again. If it is still missing, the
        // dialog reopens, so the user loops until access is granted or Cancel is pressed.
        if (requestCode == Usage_state_Code) {
            if (!checkIfGetPermission()) {
                showPermissionRequestDialog();
                switch_service_on_off.setChecked(false);
            } else {
                // ChangeServiceStatus sets the switch from the stored state, and then this line
                // forces it on regardless of which way the stored state was flipped.
                ChangeServiceStatus();
                switch_service_on_off.setChecked(true);
            }
        }
    }

    //SERVICE START & STOP
    public void ChangeServiceStatus() {
        is_service_on = StoredPreferencesValue.getNotifyIndicatorOnOff(AppSettingsActivity.this);

        if (is_service_on) {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
            switch_service_on_off.setChecked(false);
            StopNotifyIndicatorService();
            StoredPreferencesValue.setNotifyIndicatorOnOff(false, AppSettingsActivity.this);
        } else {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
            switch_service_on_off.setChecked(true);
            // The start call comes before the flag is saved as true, and the stop call above comes
            // before it is saved as false.
            StartNotifyIndicatorService();
            StoredPreferencesValue.setNotifyIndicatorOnOff(true, AppSettingsActivity.this);
        }
    }

    //SETTING DEFAULT VALUE
    public final void SetDefaultValue() {
        is_service_on = StoredPreferencesValue.getNotifyIndicatorOnOff(AppSettingsActivity.this);
        if (is_service_on) {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
            switch_service_on_off.setChecked(true);
            StartNotifyIndicatorService();
        } else {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
            switch_service_on_off.setChecked(false);
            StopNotifyIndicatorService();
        }
        //Show Notification on Lock Screen
        is_lock_screen_notify = StoredPreferencesValue.getShowNotificationOnLockScreen(getApplicationContext());
        if (is_lock_screen_notify) {
            switch_lock_screen_notify.setChecked(true);
        } else {
            switch_lock_screen_notify.setChecked(false);
        }
        //Hide Notification When Disconnected
        is_hide_when_disconnected = StoredPreferencesValue.getHideNotificationWhenDisconnected(getApplicationContext());
        if (is_hide_when_disconnected) {
            switch_hide_when_disconnected.setChecked(true);
        } else {
            switch_hide_when_disconnected.setChecked(false);
        }
        //Show Mobile Data Usage ON/OFF
        is_show_mobile_data_usage = StoredPreferencesValue.getShowMobileDataUsageOnOff(getApplicationContext());
        if (is_show_mobile_data_usage) {
            switch_show_mobile_data_usage.setChecked(true);
        } else {
            switch_show_mobile_data_usage.setChecked(false);
        }
        //Show WIFI Data Usage ON/OFF
        is_show_wifi_data_usage = StoredPreferencesValue.getShowWiFiDataUsageOnOff(getApplicationContext());
        if (is_show_wifi_data_usage) {
            switch_show_wifi_data_usage.setChecked(true);
        } else {
            switch_show_wifi_data_usage.setChecked(false);
        }
        //Show Settings Button ON/OFF
        is_show_settings_button = StoredPreferencesValue.getShowSettingsButton(getApplicationContext());
        if (is_show_settings_button) {
            switch_show_settings_button.setChecked(true);
        } else {
            switch_show_settings_button.setChecked(false);
        }
        //Start On Boot ON/OFF
        is_start_on_boot = StoredPreferencesValue.getIndicatorStartOnBoot(getApplicationContext());
        if (is_start_on_boot) {
            switch_start_on_boot.setChecked(true);
        } else {
            switch_start_on_boot.setChecked(false);
        }

        // These three strings are read again for each dialog, so they only drive the summaries
        // shown when the screen opens.
        selected_notify_priority = StoredPreferencesValue.getNotificationPriority(getApplicationContext());
        selected_speed_to_show = StoredPreferencesValue.getSpeedToShowValue(getApplicationContext());
        selected_speed_unit = StoredPreferencesValue.getSpeedUnit(getApplicationContext());

        String speedShowLbl = "";
        String speedUnitLbl = "";
        // Turns the stored short label into a longer summary label. For example, a stored down
        // value shows the lbl_speed_down text, and an unrecognized value leaves the summary blank.
        if (selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_total))) {
            speedShowLbl = getResources().getString(R.string.lbl_speed_total);
        } else if (selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_down))) {
            speedShowLbl = getResources().getString(R.string.lbl_speed_down);
        } else if (selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_up))) {
            speedShowLbl = getResources().getString(R.string.lbl_speed_up);
        }
        // This maps the stored unit to a display label. Both lookups here start from an empty
        // label, so an unknown stored value shows a blank row instead of failing. The two units
        // differ only in case, so they are matched case-sensitively, as in SpeedUnitsDialog.
        if (selected_speed_unit.equals(getResources().getString(R.string.lbl_bps))) {
            speedUnitLbl = getResources().getString(R.string.lbl_speed_unit_bps);
        } else if (selected_speed_unit.equals(getResources().getString(R.string.lbl_Bps))) {
            speedUnitLbl = getResources().getString(R.string.lbl_speed_unit_Bps);
        }

        // The priority summary shows the stored string as is, with no mapping step like the one
        // used for speed and unit.
        txt_notification_priority.setText(selected_notify_priority);
        txt_speed_to_show.setText(speedShowLbl);
        txt_speed_units.setText(speedUnitLbl);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                   Start/Stop Indicator FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////
    public void StartNotifyIndicatorService() {
        // A new helper is created on each call, so no helper state carries between start and stop
        // calls from this screen.
        NetworkSpeedHelper nh = new NetworkSpeedHelper();
        nh.StartIndicatorService(AppSettingsActivity.this);

    }

    public final void StopNotifyIndicatorService() {
        NetworkSpeedHelper nh = new NetworkSpeedHelper();
        nh.StopIndicatorService(AppSettingsActivity.this);

    }
    ///////////////////////////////////////////////////////////////////////////
    //                   ACTION BAR & MENU FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////

    public final void setUpActionBar() {

        // The title is drawn by a separate TextView, so the action bar's own title is hidden below
        // to avoid showing it twice.
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_settings));
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        // Not null here, because setSupportActionBar has just installed the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);// set
        // false/true for
        // visibility of action
        // bar title
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an otherwise blank menu; the only item handled is the home/up arrow in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the system back action, including BackScreen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and BackScreen still runs after it, so back always ends
        // in a fresh StartActivity, not in whatever screen was below.
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Finishes any StartActivity and ThemesActivity instances held in their static fields,
     * checking each for null because they may not exist, then opens a new StartActivity and
     * finishes this screen.
     */
    public void BackScreen() {
        Activity act_start = StartActivity.start_activity;
        if (act_start != null) {
            act_start.finish();
        }
        Activity act_themes = ThemesActivity.notification_themes_activity;
        if (act_themes != null) {
            act_themes.finish();
        }

        Intent start = new Intent(this, StartActivity.class);
        startActivity(start);
        finish();
        // Clears the transition animation for this finish, so the switch back to the start screen
        // is immediate.
        overridePendingTransition(0, 0); // No animation
    }
}
