/*
 * Marks the speed-to-show choice in its settings dialog by reading the settings screen's static
 * selected index each time a row is drawn.
 */
package com.ixvodor.netspeedindicator.adapters;

import android.content.Context;

import com.ixvodor.netspeedindicator.AppSettingsActivity;

public class SpeedToShowAdapter extends SelectableItemsAdapter {

    /**
     * selected is the screen's selected_speed_to_show_item at this moment; the mark goes on following that field.
     */
    public SpeedToShowAdapter(Context context, String[] names, int selected) {
        super(context, names);
    }

    @Override
    int selectedItem() {
        return AppSettingsActivity.selected_speed_to_show_item;
    }
}
