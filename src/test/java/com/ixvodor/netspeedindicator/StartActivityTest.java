/*
 * Checks that the launcher registers itself in StartActivity.start_activity and that each button
 * starts the right screen. Each screen is then built from that intent to show that it inflates its
 * layout.
 */
package com.ixvodor.netspeedindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensAndLeadsToSettingsAndTheme() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // setupActivity runs onCreate, which sets the static field.
        assertEquals(start, StartActivity.start_activity);

        start.findViewById(R.id.start_btn_settings).performClick();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Building the started settings screen and finding its speed-unit row shows that the
        // screen opens with its layout.
        assertNotNull(Robolectric.buildActivity(AppSettingsActivity.class, settings).setup().get().findViewById(R.id.settings_rel_speed_unit));

        start.findViewById(R.id.start_btn_theme).performClick();
        Intent themes = shadowOf(start).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), themes.getComponent().getClassName());
        ActivityController<ThemesActivity> theme = Robolectric.buildActivity(ThemesActivity.class, themes).setup();
        // The themes screen likewise must contain its recycler view.
        assertNotNull(theme.get().findViewById(R.id.themes_recycler_view));
    }
}
