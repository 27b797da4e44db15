/*
 * Restarts the indicator service when the device finishes booting and the stored start-on-boot
 * setting is on.
 */
package com.ixvodor.netspeedindicator.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvodor.netspeedindicator.StoredPreferencesValue;

/**
 * Brings the indicator back after boot when start-on-boot is on; the service still follows the
 * indicator flag.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and the service itself stops again if the indicator flag is
        // off.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && StoredPreferencesValue.getIndicatorStartOnBoot(context)) {
            new NetworkSpeedHelper().StartIndicatorService(context);
        }
    }
}
