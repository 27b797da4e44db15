/*
 * Shared constants and helpers: the notification channel id used by the indicator service and the
 * settings screen, and two calls that set an activity's enter and exit transition animations.
 */
package com.ixvodor.netspeedindicator;

import android.app.Activity;

public final class AppConstants {

    /**
     * The notification channel that the indicator posts on; the settings screen opens its system
     * screen by this id.
     */
    public static final String channel_id = "network_speed_indicator";

    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
