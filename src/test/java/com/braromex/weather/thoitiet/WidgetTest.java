/*
 * Drives the home-screen widget under Robolectric through its provider, MyWidgetProvider, and the
 * WeatherServiceWatchdog service. setUp saves a Tokyo place for each test, and addWidget creates a
 * widget through the shadow AppWidgetManager and waits for its photo before any view is read. The
 * tests check four things: enabling starts the watchdog and draws the reloaded place; time ticks
 * redraw only while the screen is on; a manual refresh is refused within two hours of the last
 * query; and deleting, disabling or destroying the watchdog ends the broadcast listening.
 */
package com.braromex.weather.thoitiet;

import static com.braromex.weather.thoitiet.TestSupport.STORED_WEATHER;
import static com.braromex.weather.thoitiet.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braromex.weather.thoitiet.service.WeatherServiceWatchdog;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.iweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * These are the broadcast actions the watchdog registers MyWidgetProvider for while it lives,
     * and watchdogListensWhileAlive checks each of them while the service is alive and after it is
     * destroyed.
     */
    private static final String[] ACTIONS = {Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, "upate_weather"};
    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A saved time of 0 makes the stored weather as old as it can be, so adding a widget leads
        // to a reload, which is why the enabled test expects a favourite row rewritten with temp
        // 73.
        TestSupport.savePlace("1118370", "Tokyo", STORED_WEATHER, 0, "Asia/Tokyo");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The host adds the first widget (the system's ACTION_APPWIDGET_ENABLED reaches the provider); waits for its photo. */
    private int addWidget() throws Exception {
        final int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ((ImageView) widgets.getViewFor(id).findViewById(R.id.image)).getDrawable() != null; }
        });
        return id;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Gives the main looper a short idle so the registered receivers have run before the test
        // reads the widget views.
        TestSupport.idleFor(10);
    }

    @Test
    @Config(qualifiers = "vi")
    public void enabledStartsTheWatchdogAndDrawsTheRefreshedFavourite() throws Exception {
        // With units_temp false the widget shows Fahrenheit, as the °F texts below expect, and the
        // vi qualifier selects the Vietnamese description.
        prefs.edit().putBoolean("units_temp", false).commit();
        View widget = widgets.getViewFor(addWidget());
        // Adding the first widget is expected to start the watchdog, and getNextStartedService
        // reads the oldest start not yet consumed.
        assertEquals(WeatherServiceWatchdog.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Tokyo", text(widget, R.id.location));
        assertEquals("73°F", text(widget, R.id.temp));
        assertEquals("mưa", text(widget, R.id.statusTemp));
        assertEquals("66°F / 75°F", text(widget, R.id.lowHightTemp));
        assertNotNull(((ImageView) widget.findViewById(R.id.imgStatus)).getDrawable());
        assertTrue(new WeatherDbHelper(app).getFavoriteWeather().getContent().contains("\"temp\":73"));
        widget.findViewById(R.id.home).performClick();
        assertEquals("com.braromex.weather.thoitiet.ui.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticksSetTheTimeWhileTheScreenIsOnAndRefreshWaitsTwoHours() throws Exception {
        int id = addWidget();
        View widget = widgets.getViewFor(id);
        PowerManager power = (PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE);
        ((TextView) widget.findViewById(R.id.date)).setText("");
        // The date was blanked just above, so after a tick with the screen off the text must still
        // be empty to show that nothing was drawn.
        shadowOf(power).setIsScreenOn(false);
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("", text(widget, R.id.date));
        shadowOf(power).setIsScreenOn(true);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // The time is formatted before the tick and again after it, so a minute that rolls over
        // during the broadcast still matches one of the two.
        String before = format.format(new Date());
        // A launcher's full update replaces the views: the photo has to come with the tick's.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The views are fetched again because the recreating update replaced the ones read
        // earlier.
        widget = widgets.getViewFor(id);
        String time = text(widget, R.id.date);
        assertTrue(time, time.equals(before) || time.equals(format.format(new Date())));
        assertNotNull(((ImageView) widget.findViewById(R.id.image)).getDrawable());

        Intent refresh = new Intent(app, MyWidgetProvider.class).setAction("upate_weather");
        // 3600 * 1000 is one hour in milliseconds, 3,600,000, so hourAgo is the clock minus one
        // hour.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000;
        prefs.edit().putLong("last_time_query_weather", hourAgo).commit();
        // With the last query one hour back, the refresh is expected to be refused with the
        // cannotquery toast and to leave the stored query time untouched.
        new MyWidgetProvider().onReceive(app, refresh);
        assertEquals(app.getString(R.string.cannotquery), ShadowToast.getTextOfLatestToast());
        assertEquals(hourAgo, prefs.getLong("last_time_query_weather", 0));
        // Moving the last query two hours back, to hourAgo - 3,600,000, lets the next refresh
        // through: it stamps a newer query time, and the favourite row's date then grows past the
        // saved one.
        prefs.edit().putLong("last_time_query_weather", hourAgo - 3600 * 1000).commit();
        final long saved = new WeatherDbHelper(app).getFavoriteWeather().getDate();
        new MyWidgetProvider().onReceive(app, refresh);
        assertTrue(prefs.getLong("last_time_query_weather", 0) > hourAgo);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return new WeatherDbHelper(app).getFavoriteWeather().getDate() > saved; }
        });
    }

    @Test
    public void disabledStopsTheWatchdogAndDeletedStopsListening() throws Exception {
        int id = addWidget();
        // Deleting the widget is expected to unregister the provider from time ticks, and
        // disabling the last widget then stops the watchdog, which is read as the next stopped
        // service.
        new MyWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        new MyWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherServiceWatchdog.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void watchdogListensWhileAlive() {
        ServiceController<WeatherServiceWatchdog> watchdog = Robolectric.buildService(WeatherServiceWatchdog.class).create();
        // START_STICKY tells the system to recreate the service if it kills it.
        assertEquals(android.app.Service.START_STICKY, watchdog.get().onStartCommand(new Intent(), 0, 1));
        for (String action : ACTIONS) {
            // While the service lives, the first receiver found for each action is a
            // MyWidgetProvider.
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).get(0) instanceof MyWidgetProvider);
        }
        watchdog.destroy();
        for (String action : ACTIONS) {
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
        }
    }
}
