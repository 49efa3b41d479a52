/*
 * Checks start-up state: YahooClient's three service addresses all equal the weather.server
 * property, a place saved before PaddyApplication.onCreate runs again is still the favourite
 * afterwards, and SettingActivity's layout begins with the setting title.
 */
package com.braromex.weather.thoitiet;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.braromex.weather.thoitiet.ui.SettingActivity;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.utils.YahooClient;
import com.iweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void startUpCopiesTheDatabaseOnceAndSetsTheServiceAddresses() {
        String server = System.getProperty("weather.server");
        assertEquals(server, YahooClient.YAHOO_GEO_URL_EN);
        assertEquals(server, YahooClient.YAHOO_getUrlWeather_EN);
        assertEquals(server, YahooClient.YAHOO_WoeidFromLatLong_EN);

        // The place is saved before a second onCreate, so the check shows that start-up kept the
        // existing database.
        TestSupport.savePlace("44418", "London", "", 0, "Europe/London");
        // The subclass attaches the test application as its base context, so that onCreate can be
        // called by hand.
        new PaddyApplication() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
        }.onCreate();
        assertEquals("London", new WeatherDbHelper(RuntimeEnvironment.getApplication()).getFavoriteWeather().getLocal());
    }

    @Test
    public void settingScreenShowsItsLayout() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // The content root's first child is the inflated layout, and that layout's first child is
        // the title view.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.setting), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
