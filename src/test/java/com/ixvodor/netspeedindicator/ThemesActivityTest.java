/*
 * Tests the theme screen's list, the effect of a tap on stored settings and marks, and the Done,
 * back and up actions. Done is checked end to end: the stopped and started service intents are
 * read back, and the service is run to confirm that the notification takes the chosen colour.
 */
package com.ixvodor.netspeedindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodor.netspeedindicator.services.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets the RecyclerView lay out its rows; before that,
     * findViewHolderForAdapterPosition finds none.
     */
    private ThemesActivity open() {
        ThemesActivity themes = Robolectric.setupActivity(ThemesActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return themes;
    }

    private static CheckedTextView name(ThemesActivity themes, int position) {
        return themes.rv_themes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_theme_name);
    }

    @Test
    public void listsOneThemePerColourWithTheStoredChoiceMarked() {
        ThemesActivity themes = open();
        // Expects one row per entry of the theme_colors array, named Theme 1, Theme 2 and so on,
        // with position 0 marked on a fresh start.
        int[] colours = app.getResources().getIntArray(R.array.theme_colors);
        assertEquals(colours.length, themes.rv_themes.getAdapter().getItemCount());
        for (int i = 0; i < colours.length; i++) {
            RecyclerView.ViewHolder row = themes.rv_themes.findViewHolderForAdapterPosition(i);
            assertEquals("Theme " + (i + 1), name(themes, i).getText().toString());
            assertEquals(colours[i], ((ColorDrawable) row.itemView.findViewById(R.id.row_theme_color).getBackground()).getColor());
            assertEquals(i == 0, name(themes, i).isChecked());
        }
    }

    @Test
    public void tapStoresPositionAndColourAndMovesTheMark() {
        ThemesActivity themes = open();
        themes.rv_themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, StoredPreferencesValue.getSelectedThemePosition());
        assertEquals(app.getResources().getIntArray(R.array.theme_colors)[2], StoredPreferencesValue.getSelectedThemeColor(app));
        assertTrue(name(themes, 2).isChecked() && !name(themes, 0).isChecked());
        // A newly opened screen still marks position 2, since the mark comes from the stored
        // position.
        assertTrue(name(open(), 2).isChecked());
    }

    @Test
    public void doneRebuildsTheIndicatorInTheChosenColourAndCloses() {
        ThemesActivity themes = open();
        themes.rv_themes.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Done turns the indicator flag on, finishes the screen, and stops and then starts the
        // service.
        shadowOf(themes).clickMenuItem(R.id.theme_menu_done);

        assertTrue(StoredPreferencesValue.getNotifyIndicatorOnOff(app));
        assertTrue(themes.isFinishing());
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Runs the started service's create and start so that the notification is built with the
        // stored colour under NOTIFICATION_ID.
        Robolectric.buildService(NetworkSpeedService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(NetworkSpeedService.NOTIFICATION_ID);
        assertEquals(app.getResources().getIntArray(R.array.theme_colors)[3], notification.color);
    }

    @Test
    public void backAndUpClose() {
        // Back and up must each finish the screen; a fresh screen is opened for the second check.
        ThemesActivity themes = open();
        themes.onBackPressed();
        assertTrue(themes.isFinishing());
        themes = open();
        shadowOf(themes).clickMenuItem(android.R.id.home);
        assertTrue(themes.isFinishing());
    }
}
