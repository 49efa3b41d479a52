/*
 * A single Robolectric test drives StartActivity as a settings screen. It opens the screen with
 * the "setting" extra over a stored London place, changes the language, notification and
 * temperature-unit settings, and then presses the start button. Each step is checked both in the
 * default SharedPreferences and in its visible effect: the app locale and label, the notification
 * count, MainActivity being started and the activity finishing.
 */
package com.braromex.weather.thoitiet.ui;

import static com.braromex.weather.thoitiet.TestSupport.STORED_WEATHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.braromex.weather.thoitiet.TestSupport;
import com.iweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void settingsAreSavedAndStartOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.savePlace("44418", "London", STORED_WEATHER, System.currentTimeMillis(), "Europe/London");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("setting", true)).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(app.getString(R.string.dialog_ok), ((Button) activity.findViewById(R.id.btnStart)).getText().toString());

        activity.findViewById(R.id.language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, dialog.getListView().getCount());
        // The picker lists six languages, and position 2 is Spanish. The choice is stored both as
        // the code "es" and as its index, applied to the app locale and shown as "España", and
        // choosing it closes the dialog.
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals("es", prefs.getString("language", null));
        assertEquals(2, prefs.getInt("language_pos", -1));
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("España", ((TextView) activity.findViewById(R.id.tvLanguage)).getText().toString());
        assertFalse(dialog.isShowing());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is showing before cbNotification is unchecked and none after, so
        // turning notifications off also removes the notification already shown.
        assertEquals(1, shadowOf(notifications).size());
        activity.findViewById(R.id.cbNotification).performClick();
        assertFalse(prefs.getBoolean("notification", true));
        assertEquals(0, shadowOf(notifications).size());

        activity.findViewById(R.id.cbTemp).performClick();
        // The getBoolean defaults are the opposite of the expected values, so a key that was never
        // written fails the check. Two clicks of cbTemp store true, then false.
        assertTrue(prefs.getBoolean("units_temp", false));
        activity.findViewById(R.id.cbTemp).performClick();
        assertFalse(prefs.getBoolean("units_temp", true));

        activity.findViewById(R.id.btnStart).performClick();
        // Start clears is_first, opens MainActivity and finishes the activity.
        assertFalse(prefs.getBoolean("is_first", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
