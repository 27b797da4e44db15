/*
 * Marks the notification-priority choice in its settings dialog by reading the settings screen's
 * static selected index each time a row is drawn.
 */
package com.ixvodor.netspeedindicator.adapters;

import android.content.Context;

import com.ixvodor.netspeedindicator.AppSettingsActivity;

public class NotificationPriorityAdapter extends SelectableItemsAdapter {

    /**
     * selected is the screen's selected_notify_priority_item at this moment; the mark goes on following that field.
     */
    public NotificationPriorityAdapter(Context context, String[] names, int selected) {
        super(context, names);
    }

    @Override
    int selectedItem() {
        return AppSettingsActivity.selected_notify_priority_item;
    }
}
