package com.braromex.weather.thoitiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.braromex.weather.thoitiet.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void startUpCopiesTheDatabaseOnce() {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("weather.sqlite");
        assertTrue(db.exists());
    }

    @Test
    public void settingScreenShowsItsLayout() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        LinearLayout content = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, content.getChildCount());
    }
}
