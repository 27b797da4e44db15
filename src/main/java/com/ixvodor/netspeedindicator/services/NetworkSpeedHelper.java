/*
 * Thin wrapper that starts or stops NetworkSpeedService with an explicit intent.
 */
package com.ixvodor.netspeedindicator.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starts and stops the indicator. Whether it shows is for the service to decide from the stored
 * flag when it handles the start: the screens store the flag just after they call this.
 */
public class NetworkSpeedHelper {

    /**
     * Starting it again while it runs rebuilds the notification from the current settings.
     */
    public void StartIndicatorService(Context context) {
        // A foreground start obliges the service to call startForeground soon, which
        // onStartCommand does before anything else, even when it then stops.
        ContextCompat.startForegroundService(context, new Intent(context, NetworkSpeedService.class));
    }

    public void StopIndicatorService(Context context) {
        context.stopService(new Intent(context, NetworkSpeedService.class));
    }
}
